package prefs;

import java.util.prefs.Preferences;

/** The app's stored strings, kept in java.util.prefs under the user node com/melnotro/forum. */
public class PrefsHelper {

    private static final PrefsHelper INSTANCE = new PrefsHelper();

    /**
     * A path relative to the user root. The tests read the same node.
     */
    private final Preferences preferences = Preferences.userRoot().node("com/melnotro/forum");

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defValue) {
        // Gives defValue when the key is absent.
        return preferences.get(key, defValue);
    }

    public void putString(String key, String value) {
        // Preferences.put throws on a null key or value.
        preferences.put(key, value);
    }
}
