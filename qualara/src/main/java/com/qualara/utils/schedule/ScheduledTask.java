/*
 * Holds the state shared by every schedule entry: name, target machine, time string and enabled
 * flag, with setters that mark the task dirty. Subclasses supply the time accessors and
 * writeToMacro, the line format that MacroWriter writes and MacroReader parses back. isEqualTo
 * identifies tasks by name and machine. The day-key constants name the weekdays used by the daily
 * schedule map.
 */
package com.qualara.utils.schedule;

/**
 * @description This class is used to represent a task in Macro Scheduler
 */
public abstract class ScheduledTask {

    // these constants are used to represent the day of the week
    public static String KEY_SUNDAY = "SUNDAY";
    public static String KEY_MONDAY = "MONDAY";
    public static String KEY_TUESDAY = "TUESDAY";
    public static String KEY_WEDNESDAY = "WEDNESDAY";
    public static String KEY_THURSDAY = "THURSDAY";
    public static String KEY_FRIDAY = "FRIDAY";
    public static String KEY_SATURDAY = "SATURDAY";

    protected String taskname;
    protected String machine;

    /**
     * As built by MacroReader, this is "hour:minute:second", which writeToMacro writes back as
     * three colon-separated fields.
     */
    protected String time;
    protected boolean enabled;
    /**
     * Every setter here sets this flag; it is cleared only by an explicit setDirty(false).
     */
    protected boolean dirty = false;

    public ScheduledTask() {
        enabled = false;
        taskname = "";
        machine = "";
        time = "";
    }

    /**
     * The task starts disabled with an empty time.
     */
    public ScheduledTask(String n, String m) {
        enabled = false;
        taskname = n;
        machine = m;
        time = "";
    }

    public ScheduledTask(String n, String m, boolean e, String t) {
        enabled = e;
        taskname = n;
        machine = m;
        time = t;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        dirty = true;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
        dirty = true;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
        dirty = true;
    }

    public abstract String getTime();

    public abstract void setTime(String time);

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Null gives false. The comparison ignores case, so "monday" passes even though the KEY_
     * constants are upper case.
     */
    protected boolean isValidKey(String key) {
        if (key == null) return false;
        else {
            if (key.equalsIgnoreCase(ScheduledTask.KEY_SUNDAY) ||
                    key.equalsIgnoreCase(ScheduledTask.KEY_MONDAY) ||
                    key.equalsIgnoreCase(ScheduledTask.KEY_TUESDAY) ||
                    key.equalsIgnoreCase(ScheduledTask.KEY_WEDNESDAY) ||
                    key.equalsIgnoreCase(ScheduledTask.KEY_THURSDAY) ||
                    key.equalsIgnoreCase(ScheduledTask.KEY_FRIDAY) ||
                    key.equalsIgnoreCase(ScheduledTask.KEY_SATURDAY)
                    ) return true;
            else return false;
        }
    }

    public String toString() {
        String ret = "taskname=" + taskname;
        ret += ", machine=" + machine;
        ret += ", time=" + time;
        ret += ", enabled=" + enabled;
        return ret;
    }

    /**
     * Two tasks count as equal when their name and machine match, ignoring case. Time, schedule
     * and enabled state are ignored, which lets MacroWriter find the stored entry from an edited
     * copy.
     */
    public boolean isEqualTo(ScheduledTask t) {
        if (taskname.equalsIgnoreCase(t.getTaskname()) && machine.equalsIgnoreCase(t.getMachine())) return true;
        else return false;
    }

    /**
     * Writes this task as a line of the macros.dat file
     */
    public abstract String writeToMacro();
}
