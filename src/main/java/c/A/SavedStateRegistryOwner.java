package c.A;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

/**
 * Lifecycle owner that provides a saved state registry.
 */
public interface SavedStateRegistryOwner extends LifecycleOwner {
    /**
     * @return the saved state registry attached to this owner.
     */
    @NonNull
    SavedStateRegistry getSavedStateRegistry();
}
