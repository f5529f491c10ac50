/*
 * Models a task that repeats on chosen weekdays. A map from the ScheduledTask day keys to Boolean
 * records each day. formatDates turns the map into a digit string, with 1 for Sunday through 7 for
 * Saturday. writeToMacro builds the task's macros.dat line from the name, day digits, time and
 * enabled flag. MacroReader creates these tasks from lines whose day-of-month field is 0.
 */
package com.qualara.utils.schedule;

import java.util.HashMap;

/**
 * @description This class is used to represent a task in Macro Scheduler
 */
public class DailyTask extends ScheduledTask {

    /**
     * Maps each day key to a Boolean; a missing key counts as not scheduled.
     */
    private HashMap days;


    public DailyTask() {
    }

    /**
     * The task starts disabled, because super(n, m) sets enabled to false, and with no days
     * selected.
     */
    public DailyTask(String n, String m, String t) {
        super(n, m);

        time = t;
        days = getDefaultSchedMap();
    }
    public DailyTask(String n, String m, String t, HashMap d) {
        super(n,m,true, t);
        time = t;
        days = d;
    }
    public DailyTask(String n, String m, String t, HashMap d, boolean e) {
        super(n,m,e, t);
        time = t;
        days = d;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
        super.setDirty(true);

    }
    private HashMap getDefaultSchedMap() {

        HashMap h = new HashMap();
        h.put(ScheduledTask.KEY_SUNDAY,new Boolean(false));
        h.put(ScheduledTask.KEY_MONDAY,new Boolean(false));
        h.put(ScheduledTask.KEY_TUESDAY,new Boolean(false));
        h.put(ScheduledTask.KEY_WEDNESDAY,new Boolean(false));
        h.put(ScheduledTask.KEY_THURSDAY,new Boolean(false));
        h.put(ScheduledTask.KEY_FRIDAY,new Boolean(false));
        h.put(ScheduledTask.KEY_SATURDAY,new Boolean(false));
        return h;
    }

    /**
     * Keys that fail isValidKey are ignored. A key is stored as given, but formatDates looks up
     * the exact KEY_ constants, so only keys spelled like those constants change the written line.
     */
    public void setDaySchedule(String key, boolean value) {
        if (isValidKey(key)) {
            days.remove(key);
            days.put(key, new Boolean(value));
        }
        else return;
    }

    public boolean isScheduledOnDay(String day) {
        Boolean b = (Boolean) days.get(day);
        if (b==null) return false;
        else {
            return b.booleanValue();
        }
    }

    public String toString() {
        String ret = super.toString();
        ret += ", days=" + formatDates();
        return ret;
    }

    /**
     * Writes this task as a line of the macros.dat file
     */
    public String writeToMacro() {
        // With name BUILD, Monday only, time 02:30:00 and enabled, the line is
        // BUILD:2:02:30:00:0:0:0:"":0:::nn:nn:0:::00:00:1::H:I. The time string fills three
        // colon-separated fields, and the 0 after it is the field MacroReader reads as day of
        // month, so the line reads back as a daily task.
        String ret = taskname+":"+formatDates()+":"+time+":";
        ret += "0:";
        ret += "0:0:\"\":0:::nn:nn:0:";
        ret += "::00:00";
        if (enabled) ret += ":1";
        else ret += ":0";
        ret += "::H:I";
        return ret;
    }

    /**
     * This method formats the days they're scheduled for according to Macro conventions
     */
    protected String formatDates() {
        // Digits always come out in day order whatever the map order, so Friday and Monday give
        // "26"; no days gives an empty string.
        String ret = "";
        if (isScheduledOnDay(ScheduledTask.KEY_SUNDAY)) ret += "1";
        if (isScheduledOnDay(ScheduledTask.KEY_MONDAY)) ret += "2";
        if (isScheduledOnDay(ScheduledTask.KEY_TUESDAY)) ret += "3";
        if (isScheduledOnDay(ScheduledTask.KEY_WEDNESDAY)) ret += "4";
        if (isScheduledOnDay(ScheduledTask.KEY_THURSDAY)) ret += "5";
        if (isScheduledOnDay(ScheduledTask.KEY_FRIDAY)) ret += "6";
        if (isScheduledOnDay(ScheduledTask.KEY_SATURDAY)) ret += "7";
        return ret;
    }

}
