package c.A;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

/**
 * Lifecycle owner that provides a saved state registry.
 */
public interface d_2 extends LifecycleOwner {
    /**
     * @return the saved state registry attached to this owner.
     */
    @NonNull
    b_2 getSavedStateRegistry();
}
