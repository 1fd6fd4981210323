/**
 * A date: year from 2010, stage the month 1 to 12, stock the day and day the tick within the day.
 * A save summary uses stock 100 for an empty slot.
 */
public final class SaveInfo {

    public int year;
    public int stage;
    public int stock;
    public int day;
}
