package c.A;

import android.os.Bundle;


import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

/**
 * Controller for the saved state registry {@link SavedStateRegistry} of a {@link SavedStateRegistryOwner}.
 */
public final class SavedStateRegistryController {
    /**
     * Each controller owns exactly one registry, tied to this owner.
     */
    public final SavedStateRegistryOwner owner;
    public final SavedStateRegistry registry;

    public SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        // Each controller creates its own registry, which getSavedStateRegistry() always returns.
        this.registry = new SavedStateRegistry();

    }

    /**
     * @return the saved state registry managed by this controller.
     */
    @NonNull
    public SavedStateRegistry getSavedStateRegistry() {
        return registry;
    }

    /**
     * Saves the registry's state into outBundle.
     *
     * @param outBundle the bundle the state is saved in.
     */
    @MainThread
    public void performSave(@NonNull Bundle outBundle) {
        // Writes all component state under SavedStateRegistry.SAVED_COMPONENTS_KEY in outBundle.
        registry.performSave(outBundle);
    }

    /**
     * Attaches the registry to the owner's lifecycle and passes it the previously saved state.
     * Must be called while the owner's lifecycle is still initializing.
     *
     * @param savedState the previous saved state.
     * @throws IllegalStateException when lifecycle was initialized.
     */
    @MainThread
    public void performRestore(@Nullable Bundle savedState) {
        Lifecycle lifecycle = owner.getLifecycle();
        // Checked before anything is attached, so a late call throws without registering the
        // Recreator or restoring state.
        if (lifecycle.getCurrentState()
                != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during "
                    + "owner's initialization stage");
        }

        // Added while still INITIALIZED, so the Recreator's first event is ON_CREATE. The restore
        // below runs first, so the Recreator can consume its state then without an exception.
        lifecycle.addObserver(new Recreator(owner));

        // The registry gets the owner's lifecycle with the saved state.
        registry.performRestore(lifecycle, savedState);
    }

    @NonNull
    public static SavedStateRegistryController create(@NonNull SavedStateRegistryOwner owner) {
        // Each call makes a new controller and registry, so an owner should create one and keep
        // it.
        return new SavedStateRegistryController(owner);
    }

}
