/*
 * Runs once when the owner is created again: reads class names stored in its restored saved state,
 * builds each class with its no-argument constructor and calls onRecreated with the owner. It must
 * be registered so that its first event is ON_CREATE, because any other event throws, and it
 * removes itself on that event.
 */
package c.A;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

/**
 * The recreator (androidx Recreator, package-private there): when the owner is created again,
 * recreates the components that asked for it in the saved state.
 */
public final class Recreator implements LifecycleEventObserver {

    public static final String COMPONENT_KEY = "androidx.savedstate.Restarter";
    public static final String CLASSES_KEY = "classes_to_restore";

    private final SavedStateRegistryOwner owner;

    public Recreator(SavedStateRegistryOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_CREATE) {
            throw new AssertionError("Next event must be ON_CREATE");
        }
        source.getLifecycle().removeObserver(this);
        Bundle bundle = owner.getSavedStateRegistry().consumeRestoredStateForKey(COMPONENT_KEY);
        ArrayList<String> classes = bundle == null ? null : bundle.getStringArrayList(CLASSES_KEY);
        // A missing bundle or missing list means there is nothing to recreate.
        if (classes == null) {
            return;
        }
        for (String name : classes) {
            try {
                // The class is loaded without initialization; asSubclass throws ClassCastException
                // for a class that is not AutoRecreated, which is not caught here, while
                // reflective failures such as a missing constructor are rethrown naming the class.
                Class<? extends SavedStateRegistry.AutoRecreated> type = Class.forName(name, false, Recreator.class.getClassLoader())
                        .asSubclass(SavedStateRegistry.AutoRecreated.class);
                java.lang.reflect.Constructor<? extends SavedStateRegistry.AutoRecreated> constructor = type.getDeclaredConstructor();
                // Allows a private no-argument constructor to be used.
                constructor.setAccessible(true);
                constructor.newInstance().onRecreated(owner);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Failed to recreate " + name, e);
            }
        }
    }
}
