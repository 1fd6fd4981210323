/**
 * A date: year from 2010, month 1 to 12, day, and hour the tick within the day (0 to 23). A save
 * summary uses day 100 for an empty slot.
 */
public final class SaveInfo {

    public int year;
    public int month;
    /**
     * Day 100 marks an empty save slot, so it is never a real day.
     */
    public int day;
    public int hour;
}
