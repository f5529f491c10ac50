package com.qualara.utils.install;

import com.qualara.eclipse.installation.client.IProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Progress listener of the Eclipse plug-in install. It keeps the current step, its percentage and
 * the number of errors for the installer to poll, and writes every message into
 * EclipseInstall.log in the log directory.
 */
public class EclipseInstallListener implements IProgressListener {

	private static final String LOG_FILE = "EclipseInstall.log";

	private PrintWriter logWriter;
	private volatile int percent_complete;
	private volatile String current_step = "";
	private volatile int error_count;

	public EclipseInstallListener(String logDirectory) throws IOException {
		File dir = new File(logDirectory);
		dir.mkdirs();
		logWriter = new PrintWriter(new FileWriter(new File(dir, LOG_FILE), true), true);
	}

	public void beginInstallation() {
		log("Installation started", null);
	}

	public void endInstallation() {
		log("Installation ended", null);
	}

	public synchronized void error(int errorCode, String message) {
		error_count++;
		logWriter.println("ERROR " + errorCode + ": " + message);
	}

	public void progress(String message, int percentComplete) {
		current_step = message;
		percent_complete = percentComplete;
		log(percentComplete + "% " + message, null);
	}

	public synchronized void log(String message, Throwable t) {
		logWriter.println(message);
		if (t != null) {
			t.printStackTrace(logWriter);
		}
	}

	public int getPercent_complete() {
		return percent_complete;
	}

	public String getCurrent_step() {
		return current_step;
	}

	public int getError_count() {
		return error_count;
	}
}
