package c.A;

import android.os.Bundle;


import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

/**
 * Controller for the saved state registry {@link b_2} of a {@link d_2}.
 */
public final class c_2 {
    public final d_2 a;
    public final b_2 b;

    public c_2(d_2 owner) {
        this.a = owner;
        // Each controller creates its own registry; a() always returns this same instance.
        this.b = new b_2();

    }

    /**
     * @return the saved state registry managed by this controller.
     */
    @NonNull
    public b_2 a() {
        return b;
    }

    /**
     * Passes a previously saved state to the registry.
     *
     * @param savedState the previously saved state.
     */
    @MainThread
    public void b(@NonNull Bundle savedState) {
        b.a(savedState);
    }

    /**
     * Attaches the registry to the owner's lifecycle and passes it the previously saved state.
     * Must be called while the owner's lifecycle is still initializing.
     *
     * @param savedState the previous saved state.
     * @throws IllegalStateException when lifecycle was initialized.
     */
    @MainThread
    public void a(@Nullable Bundle savedState) {
        Lifecycle lifecycle = a.getLifecycle();
        // Checked before anything is attached, so a late call throws without registering the
        // Recreator or restoring state.
        if (lifecycle.getCurrentState()
                != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during "
                    + "owner's initialization stage");
        }

        lifecycle.addObserver(new a_2(a));

        // Unlike b(Bundle), this call also hands the registry the owner's lifecycle.
        b.a(lifecycle, savedState);
    }

    @NonNull
    public static c_2 a(@NonNull d_2 owner) {
        return new c_2(owner);
    }

}
