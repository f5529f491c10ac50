/*
 * Loads one computer's scheduled tasks by reading the macros.dat file on its shared drive.
 * getAllTasks reads the file line by line, and parseTask turns each colon-separated line into a
 * task. A line whose day-of-month field is above 0 becomes a OneTimeTask; any other line becomes a
 * DailyTask with a weekday map. getTask looks up one task by name over a fresh read of the whole
 * file.
 */
package com.qualara.utils.schedule;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class handles reading from the macros.dat file
 *
 */

public class MacroReader {
    BufferedReader reader = null;

    public MacroReader() {
    }

    /**
     * The match ignores case and returns the first hit. Null means either no match or an
     * unreadable file, and callers cannot tell which.
     */
    public ScheduledTask getTask(String name, String computer) {
        Vector allTasks = getAllTasks(computer);
        if (allTasks == null) return null;
        for (int i=0; i<allTasks.size(); i++) {
            ScheduledTask curTask = (ScheduledTask) allTasks.elementAt(i);
            if (name.equalsIgnoreCase(curTask.getTaskname())) return curTask;
        }
        return null;
    }

    /**
     * Returns null when the file can't be read or a line can't be parsed, so that no caller takes
     * a partial list for the whole file.
     */
    public Vector getAllTasks(String computer) {
        Vector tasks = new Vector();
        // This is a UNC path, so computer PC1 gives \\PC1\CDRIVE\... followed by the scheduler's
        // install folder.
        String filename = "\\\\"+computer+"\\CDRIVE\\Program Files\\MJT Net Ltd\\Macro Scheduler\\macros.dat";
        try {
            reader = new BufferedReader(new FileReader(filename));
            String curline = reader.readLine();
            while (curline != null) {
                ScheduledTask thisTask = parseTask(curline, computer);
                if (thisTask != null) tasks.add(thisTask);
                curline = reader.readLine();
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            return null;
        }
        return tasks;
    }

    /**
     * Fields are read by position: 0 is the name, 1 the day digits, 2 to 4 hour, minute and
     * second, and 5 the day of month. A line with fewer than 19 fields, or with a non-numeric
     * flag, day of month or day digit, throws, and getAllTasks then returns null.
     */
    protected ScheduledTask parseTask(String line, String computer) {

        String[] tokens = line.split(":");
        if (tokens[0] == null) return null;
        String name = tokens[0];
        String dates = tokens[1];
        String hour = tokens[2];
        String min = tokens[3];
        String sec = tokens[4];
        String dom = tokens[5];
        // A line written by writeToMacro holds "00" at index 18 and its flag at index 19, so this
        // fallback is what reads the flag for those lines. Only an exact value of 1 means enabled.
        String enab = tokens[18];
        if (enab.equals("00")) enab = tokens[19];
        boolean enabled = false;
        if (Integer.parseInt(enab) == 1) {
            enabled = true;
        }
        String time = hour + ":" + min + ":" + sec;
        if (Integer.parseInt(dom) > 0) {
            // some day in particular, means it's a one-time one

            return new OneTimeTask(name, computer, enabled, time, dom);
        }
        else {
            // Day digits 1 to 7 map to Sunday through Saturday, so "246" marks Monday, Wednesday
            // and Friday. Other digits are skipped, and unmarked days are simply absent from the
            // map.
            HashMap map = new HashMap();
            for (int i = 0; i < dates.length(); i++) {
                int c = Integer.parseInt(dates.substring(i, i + 1));
                switch (c) {
                    case 1:
                        // sunday
                        map.put(ScheduledTask.KEY_SUNDAY, new Boolean(true));
                        break;
                    case 2:
                        // monday
                        map.put(ScheduledTask.KEY_MONDAY, new Boolean(true));
                        break;
                    case 3:
                        // tuesday
                        map.put(ScheduledTask.KEY_TUESDAY, new Boolean(true));
                        break;
                    case 4:
                        // wednesday
                        map.put(ScheduledTask.KEY_WEDNESDAY, new Boolean(true));
                        break;
                    case 5:
                        // thursday
                        map.put(ScheduledTask.KEY_THURSDAY, new Boolean(true));
                        break;
                    case 6:
                        // friday
                        map.put(ScheduledTask.KEY_FRIDAY, new Boolean(true));
                        break;
                    case 7:
                        // saturday
                        map.put(ScheduledTask.KEY_SATURDAY, new Boolean(true));
                        break;
                    default:
                        // do nothing

                }
            }
            return new DailyTask(name, computer, time, map, enabled);
        }
    }

    /**
     * Prints every task on one host, or nothing if the host's file can't be read.
     */
    public static void main(String[] args) {
        MacroReader r = new MacroReader();
        Vector v = r.getAllTasks("buildhost.example");
        if (v == null) return;
        for (int i = 0; i < v.size(); i++) {
            System.out.println(v.elementAt(i));
        }
    }
}
