/*
 * Edits a computer's macros.dat by rewriting the whole file. Each change reads all tasks through a
 * MacroReader, adds or removes entries in memory and passes the list to writeMacros. writeMacros
 * renames the current file to a .backup, writes each task's writeToMacro line to a new file, then
 * deletes the backup. changeTask is removeTask followed by addTask, so a changed task is matched
 * by name and machine and ends up at the end of the file.
 */
package com.qualara.utils.schedule;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

/**
 * This class handles writing to the macros.dat file
 *
 */
public class MacroWriter {

    protected MacroReader reader;

    public MacroWriter() {
        reader = new MacroReader();
    }

    /**
     * Returns true when no task of that name exists, which includes the case of an unreadable
     * file. Otherwise the file is read again, and the first entry that isEqualTo matches by name
     * and machine, ignoring case, is dropped before the rewrite.
     */
    public boolean removeTask(ScheduledTask task) {
        ScheduledTask t = reader.getTask(task.getTaskname(), task.getMachine());
        if (t == null) return true;
        Vector allTasks = reader.getAllTasks(task.getMachine());
        if (allTasks == null) return false;

        // remove the task from vector
        for (int i = 0; i < allTasks.size(); i++) {
            ScheduledTask cur = (ScheduledTask) allTasks.elementAt(i);
            if (task.isEqualTo(cur)) {
                allTasks.removeElementAt(i);
                break;
            }
        }
        allTasks.remove(task);

        // now update the macros
        return writeMacros(task.getMachine(), allTasks);

    }

    public boolean changeTask(ScheduledTask task) {
        // If the add fails after a successful remove, the task is gone from the file.
        if (!removeTask(task)) return false;
        else {
            return addTask(task);
        }
    }

    public boolean addTask(ScheduledTask task) {
        ScheduledTask t = reader.getTask(task.getTaskname(), task.getMachine());
        // Names are compared ignoring case, so an existing "Build" blocks adding "BUILD".
        if (t != null) return false; // a task with that name already exists

        Vector allTasks = reader.getAllTasks(task.getMachine());
        if (allTasks == null) return false;
        allTasks.add(task);
        return writeMacros(task.getMachine(), allTasks);
    }

    /**
     * Performs a (very) cursory backup of the macros file
     */
    protected boolean backupFile(String filename) {
        File f = new File(filename);
        if (f.exists() && f.isFile()) {
            // The rename moves the original aside, so no macros.dat exists at the original path
            // until writeMacros finishes.
            return f.renameTo(new File(filename + ".backup"));
        } else {
            System.out.println("ERROR: File doesn't exist!");
            return false;
        }
    }

    /**
     * Performs a (very) cursory attempt to delete a backed up macros file
     */
    protected boolean deleteBackupFile(String filename) {
        File f = new File(filename + ".backup");
        if (f.exists() && f.isFile()) {
            return f.delete();
        } else {
            return true; // this is obviously the case if it doesn't exist to begin with
        }
    }

    protected boolean writeMacros(String computer, Vector macros) {

        String filename = "\\\\" + computer + "\\CDRIVE\\Program Files\\MJT Net Ltd\\Macro Scheduler\\macros.dat";
        // A failed rename stops the method before anything is written, leaving the original file
        // where it was.
        if (!backupFile(filename)) {
            System.out.println("ERROR: Couldn't backup schedule!");
            return false;
        }
        File f = new File(filename);
        try {
            f.createNewFile();
            // createNewFile leaves an empty file, so appending to it writes the list fresh. Each
            // line ends with the platform's line separator.
            FileWriter writer = new FileWriter(f, true);
            for (int i = 0; i < macros.size(); i++) {
                ScheduledTask t = (ScheduledTask) macros.elementAt(i);
                writer.write(t.writeToMacro());
                writer.write(System.getProperty("line.separator"));
            }
            writer.close();
            // The result of the delete is ignored, so a leftover backup still reports success. If
            // writing throws, the backup file stays behind.
            deleteBackupFile(filename);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * Runs remove, add, read-back, disable and change in order against one host. The first remove
     * succeeds even when the task isn't there yet.
     */
    public static void main(String[] args) {
        // test it
        MacroWriter writer = new MacroWriter();
        MacroReader myreader = new MacroReader();
        String systemname = "buildhost.example";
        ScheduledTask myTask = new OneTimeTask("TESTTASK", systemname, true, "01:02:03", "31");
        if (!writer.removeTask(myTask)) System.out.println("ERROR: Couldn't remove task!");
        if (!writer.addTask(myTask)) System.out.println("ERROR: Couldn't add task!");
        ScheduledTask t = myreader.getTask(myTask.getTaskname(), myTask.getMachine());
        if (t == null) return;
        t.setEnabled(false);
        if (!writer.changeTask(t)) System.out.println("ERROR: Couldn't change task!");
    }

}
