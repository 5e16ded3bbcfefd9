/*
 * Computes the time left to a target instant from the wall clock on each update, filling the four
 * count fields and the three flags; the constructor aims at midnight.
 */
package wallpaper;

import android.text.format.Time;

/**
 * Counts the days, hours, minutes and seconds left to midnight of a target date.
 */
public class CountdownClock {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public int days = 0;
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;

    /** The target has come. */
    public boolean reached = false;
    /** Set from the update after the one that found the target reached. */
    public boolean alerted = false;
    /** The target's day is over. */
    public boolean expired = false;

    private long target;

    /** Months are 0-based, as in Time and Calendar. */
    public CountdownClock(int day, int month, int year) {
        setTarget(0, 0, 0, day, month, year);
    }

    /** Moves the target, its numbers in Time.set's order, and clears the three flags. */
    public void setTarget(int second, int minute, int hour, int day, int month, int year) {
        Time time = new Time();
        time.set(second, minute, hour, day, month, year);
        target = time.toMillis(false);

        reached = false;
        alerted = false;
        expired = false;
    }

    /** Works out the time left from now. */
    public void update() {
        Time now = new Time();
        now.setToNow();
        long left = target - now.toMillis(false);

        if (left <= 0) {
            // The first update at or past the target sets reached while alerted copies its old
            // false; the next update copies true.
            alerted = reached;
            reached = true;
            // Expired once a full day has passed, when left is -86,400,000 ms or less.
            expired = left <= -DAY;
            // Clamped so the count fields all read 0 once the target is reached.
            left = 0;
        }

        // Example: 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second.
        days = (int) (left / DAY);
        hours = (int) (left % DAY / HOUR);
        minutes = (int) (left % HOUR / MINUTE);
        seconds = (int) (left % MINUTE / SECOND);
    }
}
