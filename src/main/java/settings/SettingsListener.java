package settings;

/**
 * Marks a part that follows the settings screen's changes.
 */
public interface SettingsListener {
}
