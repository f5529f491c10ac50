/*
 * Redirects System.out to a buffer while a command thread runs, then checks the buffer for the
 * command's text. output restores the original stream in finally, so later tests still print
 * normally.
 */
package com.qualara.build.tools;

import static org.junit.Assert.assertTrue;

import com.qualara.utils.jobq.JobThread;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * SysComThread and JobThread copy a command's output and errors to standard output.
 */
public class CommandThreadsTest {

	private static String output(Thread thread, String... expected) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			thread.start();
			// Waits at most 10 seconds; a thread that is still running afterwards is left running.
			thread.join(10000);
			// The copying threads may still be writing when the command's thread ends.
			for (int i = 0; i < 100 && !Arrays.stream(expected).allMatch(captured.toString()::contains); i++) {
				// There are up to 100 waits of 50 ms, about 5 seconds in all. The buffer is
				// returned even if an expected string never appears, so the assertion message
				// shows what was captured.
				Thread.sleep(50);
			}
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	public void sysComThreadCopiesOutputAndErrors() throws Exception {
		SysComThread thread = new SysComThread();
		// One folder exists and one doesn't, so ls writes to both its output and its error stream.
		thread.setCommand(" ls -d / /missing-folder ");

		String output = output(thread, "/\n", "missing-folder");

		assertTrue(output, output.contains("/\n"));
		assertTrue(output, output.contains("missing-folder"));
	}

	@Test
	public void jobThreadCopiesOutput() throws Exception {
		JobThread thread = new JobThread();
		thread.setCommand("echo job done");

		assertTrue(output(thread, "job done").contains("job done"));
	}
}
