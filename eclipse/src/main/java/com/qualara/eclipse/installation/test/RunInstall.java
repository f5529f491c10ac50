/*
 * Command-line entry point that runs an EclipseInstaller from a component source location to a
 * target install location, printing each listener report to standard output and the stack trace of
 * any exception the run throws.
 */
package com.qualara.eclipse.installation.test;

import com.qualara.eclipse.installation.client.EclipseInstaller;
import com.qualara.eclipse.installation.client.IProgressListener;

import java.io.File;

public class RunInstall {

	/**
	 * Only error, progress and log print anything; log adds the stack trace when a throwable is
	 * given.
	 */
	private static class SimpleProgressListener implements IProgressListener {
		public void beginInstallation() {

		}

		public void endInstallation() {

		}

		public void error(int i_errorNumber, String i_message) {
			System.out.println("Error " + i_errorNumber + " with text " + i_message);
		}

		public void progress(String i_message, int i_percentComplete) {
			System.out.println("PROGRESS: " + i_percentComplete + "% complete \"" + i_message + "\"");
		}

		public void log(String i_message, Throwable i_e) {
			System.out.println("LOG: " + i_message);
			if (i_e != null) {
				i_e.printStackTrace();
			}
		}

	}

	public static void main(String[] args) {
		// Exactly two arguments are required; any other count prints the usage line and returns
		// without installing.
		if (args.length != 2) {
			System.out.println("Usage: RunInstall <Component Source Location> <Target Install Location>");
			return;
		}

		File source = new File(args[0]);
		File target = new File(args[1]);
		IProgressListener progressListener = new SimpleProgressListener();
		EclipseInstaller installer = new EclipseInstaller(source, target, progressListener);

		try {
			installer.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
