package com.qualara.utils.schedule;

/**
 * @description This class is used to represent a task in Macro Scheduler
 */
public class OneTimeTask extends ScheduledTask {

    /**
     * Written into the day-of-month field; MacroReader treats any value above 0 there as a
     * one-time task.
     */
    private String date; // day of month

    public OneTimeTask() {
        time = "";
        date = "";
    }

    /**
     * Time and date start empty whatever ti holds.
     */
    public OneTimeTask(String n, String m, String ti) {
        super(n, m);

        time = "";
        date = "";
    }

    public OneTimeTask(String n, String m, boolean e, String t, String d) {
        super(n, m, e, t);
        date = d;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
        super.setDirty(true);

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String toString() {
        String ret = super.toString();
        ret += ", date=" + date;
        return ret;
    }

    /**
     * Writes this task as a line of the macros.dat file
     */
    public String writeToMacro() {
        // The day field is left empty and date fills the day-of-month field. ("TESTTASK", enabled,
        // "01:02:03", "31") gives TESTTASK::01:02:03:31:0:0:"":0:::nn:nn:0:::00:00:1::H:I, with
        // the flag in field 19. The time needs exactly two colons to keep these positions.
        String ret = taskname + "::" + time + ":";
        ret += date + ":";
        ret += "0:0:\"\":0:::nn:nn:0:";
        ret += "::00:00";
        if (enabled) ret += ":1";
        else ret += ":0";
        ret += "::H:I";
        return ret;
    }
}
