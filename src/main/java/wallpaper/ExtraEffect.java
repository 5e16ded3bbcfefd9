package wallpaper;

/**
 * An extra effect of the scene; the engine keeps a field of this type and adds none yet.
 */
public class ExtraEffect {
}
