/*
 * Coordinates task changes across build computers. Reads go through a MacroReader and writes
 * through a MacroWriter, which rewrites a computer's whole macros.dat file on each change.
 * Replicating and moving look up a task by name on one machine and write it to another, and moving
 * also removes the original. The enabled-task queries filter what the reader returns, and
 * disableAllOnPC rewrites each enabled task as disabled.
 */
package com.qualara.utils.schedule;

import java.util.Vector;

/**
 * @description This class encapsulates all of the required methods for interacting with Macro Scheduler, especially in handling
 * "disable all" on a PC
 */
public class MacroScheduler {

    private MacroWriter mwriter;
    private MacroReader mreader;
    /**
     * Computer names stored as Strings; only getAllEnabledTasks walks this list.
     */
    private Vector buildPCs;

    public MacroScheduler(Vector pcs) {
        mwriter = new MacroWriter();
        mreader = new MacroReader();
        buildPCs = pcs;
    }

    public boolean createTask(ScheduledTask task) {
        return mwriter.addTask(task);
    }

    public boolean removeTask(ScheduledTask task) {
        return mwriter.removeTask(task);
    }

    /**
     * The caller's task ends up pointing at new_machine; only the target file differs from the
     * original.
     */
    public boolean replicateTask(ScheduledTask task, String new_machine) {
        task.setMachine(new_machine);
        return createTask(task);
    }

    public boolean replicateTask(String name, String machine, String new_machine) {
        ScheduledTask t = mreader.getTask(name, machine);
        if (t == null) return false;
        else {
            return replicateTask(t, new_machine);
        }
    }

    /**
     * Creates the task on the new machine before removing it from the old one, so a failed create
     * leaves the old entry intact. If the removal fails, the task exists on both machines and
     * false is returned. Either way the task ends up pointing at new_machine.
     */
    public boolean moveTask(ScheduledTask task, String new_machine) {
        String old_machine = task.getMachine();
        task.setMachine(new_machine);
        if (!createTask(task)) {
            return false;
        } else {
            // remove the entry from the machine it came from
            task.setMachine(old_machine);
            boolean removed = removeTask(task);
            task.setMachine(new_machine);
            return removed;
        }
    }

    public boolean moveTask(String name, String machine, String new_machine) {
        ScheduledTask t = mreader.getTask(name, machine);
        if (t == null) return false;
        else {
            return moveTask(t, new_machine);
        }
    }

    public Vector getTasksByPC(String computername) {
        return mreader.getAllTasks(computername);
    }


    /**
     * Computers whose file can't be read are skipped, so the result may cover only part of the
     * list.
     */
    public Vector getAllEnabledTasks() {
        Vector tasks = new Vector();
        for (int i = 0; i < buildPCs.size(); i++) {
            String comp = (String) buildPCs.elementAt(i);
            Vector curtasks = getEnabledTasksByPC(comp);
            if (curtasks != null) tasks.addAll(curtasks);
        }
        return tasks;
    }

    public Vector getEnabledTasksByPC(String computername) {
        Vector enabledTasks = new Vector();
        Vector tasks = getTasksByPC(computername);
        // Null, rather than an empty list, signals an unreadable file.
        if (tasks == null) return null;
        for (int i = 0; i < tasks.size(); i++) {
            ScheduledTask t = (ScheduledTask) tasks.elementAt(i);
            if (t.isEnabled()) {
                enabledTasks.add(t);
            }
        }
        return enabledTasks;
    }

    /**
     * An unreadable file counts as success. Each task goes through changeTask, which removes it
     * and appends it again, so disabled tasks move to the end of the file. The first failed write
     * stops the loop, and tasks handled before it stay disabled.
     */
    public boolean disableAllOnPC(String computername) {
        Vector curtasks = getEnabledTasksByPC(computername);
        if (curtasks == null) return true;
        for (int i=0; i< curtasks.size(); i++) {
            ScheduledTask task = (ScheduledTask) curtasks.elementAt(i);
            task.setEnabled(false);
            if (!mwriter.changeTask(task)) {
                return false;
            }
        }
        return true;
    }

    public Vector getBuildPCs() {
        return buildPCs;
    }

    public void setBuildPCs(Vector buildPCs) {
        this.buildPCs = buildPCs;
    }
}
