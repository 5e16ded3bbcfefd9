/*
 * value is from plus the span times time over duration; update advances time and, at the end,
 * either wraps it and swaps the ends or clamps it.
 */
package wallpaper;

/**
 * A value that moves evenly from one end of its range to the other over a duration in seconds.
 * Looping, it then turns and moves back; otherwise it stays at the end.
 */
public class Fade {

    private float from;
    private float to;
    private final float duration;
    private final boolean loop;
    private float time = 0;

    public Fade(float from, float to, float duration, boolean loop) {
        this.from = from;
        this.to = to;
        this.duration = duration;
        this.loop = loop;
    }

    public void update(float delta) {
        time += delta;
        if (time >= duration) {
            if (loop) {
                // Example: 0 to 1 over 2 s, a time of 2.5 becomes 0.5 with the ends swapped, so
                // value is 0.75.
                time %= duration;
                float end = to;
                to = from;
                from = end;
            } else {
                time = duration;
            }
        }
    }

    public float value() {
        // duration must be above zero, since it divides here.
        return from + (to - from) * (time / duration);
    }
}
