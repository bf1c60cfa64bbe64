package c.A;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved-state registry (androidx SavedStateRegistry, whose save and restore are
 * package-private there): components' state goes out through their providers on save, and comes
 * back, once, on restore, for each component to consume under its key.
 */
public final class SavedStateRegistry {

    /**
     * All component bundles are nested under this one key in the owner's saved state.
     */
    public static final String SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

    public interface SavedStateProvider {
        Bundle saveState();
    }

    /** A component that the registry creates again after the owner is recreated. */
    public interface AutoRecreated {
        void onRecreated(SavedStateRegistryOwner owner);
    }

    /**
     * Insertion order is kept, so providers are saved in registration order.
     */
    private final Map<String, SavedStateProvider> providers = new LinkedHashMap<>();
    private Bundle restoredState;
    private boolean restored;

    /**
     * Each key can be registered once only.
     */
    public void registerSavedStateProvider(String key, SavedStateProvider provider) {
        if (providers.containsKey(key)) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
        providers.put(key, provider);
    }

    /** The state restored for key, once; null when there is none or before the restore. */
    public Bundle consumeRestoredStateForKey(String key) {
        if (!restored) {
            throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
        }
        // Null when nothing was saved, or once every restored key has been consumed.
        if (restoredState == null) {
            return null;
        }
        Bundle result = restoredState.getBundle(key);
        // Removed so a second call with the same key returns null. An emptied bundle is dropped,
        // so later calls short-circuit.
        restoredState.remove(key);
        if (restoredState.isEmpty()) {
            restoredState = null;
        }
        return result;
    }

    /** Saves: the state not yet consumed, then every provider's. */
    void performSave(Bundle outBundle) {
        Bundle components = new Bundle();
        if (restoredState != null) {
            // Restored state not yet consumed is carried into the next save. Provider entries come
            // after it and replace any restored entry with the same key.
            components.putAll(restoredState);
        }
        for (Map.Entry<String, SavedStateProvider> entry : providers.entrySet()) {
            components.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outBundle.putBundle(SAVED_COMPONENTS_KEY, components);
    }

    /** Restores, once. */
    void performRestore(Lifecycle lifecycle, Bundle savedState) {
        if (restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null savedState (first creation) leaves nothing to restore, but the registry still
        // counts as restored, so consume returns null instead of throwing.
        if (savedState != null) {
            restoredState = savedState.getBundle(SAVED_COMPONENTS_KEY);
        }
        restored = true;
    }
}
