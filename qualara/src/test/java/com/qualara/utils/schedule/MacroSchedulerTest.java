/*
 * Drives MacroScheduler over two machines whose macros.dat files use UNC-style paths, which a
 * non-Windows host treats as one file name. Each test starts with empty files for both machines
 * and deletes them afterwards. Results are read back through the scheduler or a fresh MacroReader,
 * so each assertion sees what reached the files.
 */
package com.qualara.utils.schedule;

import static com.qualara.TestFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tasks in the macros.dat of two build PCs. The file lies at the path that MacroReader names, in
 * the working directory, which the test build gives the tests.
 */
public class MacroSchedulerTest {

	private static final String[] PCS = {"testpc1", "testpc2"};

	private MacroScheduler scheduler;

	private static File macros(String pc) {
		return new File("\\\\" + pc + "\\CDRIVE\\Program Files\\MJT Net Ltd\\Macro Scheduler\\macros.dat");
	}

	@Before
	public void emptyMacros() throws Exception {
		Vector<String> pcs = new Vector<String>();
		for (String pc : PCS) {
			// Deleting and then recreating the file gives each test an empty file, even if an
			// earlier run left one behind.
			macros(pc).delete();
			macros(pc).createNewFile();
			pcs.add(pc);
		}
		// The scheduler gets the machine list once, at construction.
		scheduler = new MacroScheduler(pcs);
	}

	@After
	public void removeMacros() {
		for (String pc : PCS) {
			macros(pc).delete();
		}
	}

	private static DailyTask nightly(String name) {
		HashMap<String, Boolean> days = new HashMap<String, Boolean>();
		days.put(ScheduledTask.KEY_MONDAY, true);
		days.put(ScheduledTask.KEY_FRIDAY, true);
		return new DailyTask(name, "testpc1", "23:15:00", days, true);
	}

	@Test
	public void anAddedTaskKeepsItsTimeAndDays() {
		assertTrue(scheduler.createTask(nightly("NIGHTLY")));
		assertTrue(scheduler.createTask(new OneTimeTask("ONCE", "testpc1", true, "01:02:03", "31")));

		Vector tasks = scheduler.getTasksByPC("testpc1");

		// Tasks come back in the order they were added.
		DailyTask daily = (DailyTask) tasks.get(0);
		assertEquals("23:15:00", daily.getTime());
		assertTrue(daily.isScheduledOnDay(ScheduledTask.KEY_MONDAY));
		assertTrue(daily.isScheduledOnDay(ScheduledTask.KEY_FRIDAY));
		assertFalse(daily.isScheduledOnDay(ScheduledTask.KEY_SUNDAY));
		OneTimeTask once = (OneTimeTask) tasks.get(1);
		assertEquals("01:02:03", once.getTime());
		assertEquals("31", once.getDate());
		// Names clash regardless of case: "nightly" is refused because "NIGHTLY" exists.
		assertFalse(scheduler.createTask(nightly("nightly")));
	}

	@Test
	public void disableAllOnPCKeepsTheTimes() {
		scheduler.createTask(nightly("NIGHTLY"));
		scheduler.createTask(new OneTimeTask("ONCE", "testpc1", true, "01:02:03", "31"));

		// Both tasks stay with their times; only the enabled count drops to zero.
		assertTrue(scheduler.disableAllOnPC("testpc1"));

		assertEquals(0, scheduler.getAllEnabledTasks().size());
		Vector tasks = scheduler.getTasksByPC("testpc1");
		assertEquals(2, tasks.size());
		for (Object task : tasks) {
			assertTrue(((ScheduledTask) task).getTime().equals("23:15:00") || ((ScheduledTask) task).getTime().equals("01:02:03"));
		}
	}

	@Test
	public void moveTaskLeavesTheTaskOnTheNewMachineOnly() {
		scheduler.createTask(nightly("NIGHTLY"));

		// After the move, testpc1 holds no task, and a fresh reader finds the task on testpc2 with
		// the same time.
		assertTrue(scheduler.moveTask("NIGHTLY", "testpc1", "testpc2"));

		assertEquals(0, scheduler.getTasksByPC("testpc1").size());
		assertEquals("23:15:00", new MacroReader().getTask("NIGHTLY", "testpc2").getTime());
		assertNull(new MacroReader().getTask("NIGHTLY", "testpc1"));
	}

	@Test
	public void aFileWithALineThatCannotBeReadIsNeitherRewrittenNorCounted() throws Exception {
		// One readable line for NIGHTLY followed by the line BROKEN.
		String text = "NIGHTLY:26:23:15:00:0:0:0:\"\":0:::nn:nn:0:::00:00:1::H:I\nBROKEN\n";
		Files.write(macros("testpc1").toPath(), text.getBytes());
		// The task on testpc2 is the only one expected in the enabled count.
		scheduler.createTask(new OneTimeTask("ONCE", "testpc2", true, "01:02:03", "31"));

		// Adding a task on testpc1 fails and leaves its file exactly as written. None of testpc1's
		// tasks, NIGHTLY included, is counted, so the enabled count is 1.
		assertFalse(scheduler.createTask(new OneTimeTask("ONCE", "testpc1", true, "01:02:03", "31")));
		assertEquals(text, read(macros("testpc1")));
		assertEquals(1, scheduler.getAllEnabledTasks().size());
	}
}
