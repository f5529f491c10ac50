package com.qualara.eclipse.installaton.client.eclipse;

import com.qualara.eclipse.installation.client.IProgressListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the standard error stream of the install application line by line and
 * reports each line to the progress listener as an error.
 */
public class StandardErrorPump extends Thread {

	private IProgressListener i_progressListener;
	private BufferedReader i_reader;

	public StandardErrorPump(InputStream i_in, IProgressListener i_progressListener) {
		i_reader = new BufferedReader(new InputStreamReader(i_in));
		this.i_progressListener = i_progressListener;
		// Just below normal priority, so reading stderr yields to other work.
		setPriority(Thread.NORM_PRIORITY - 1);
	}

	@Override
	public void run() {
		String line = null;

		try {
			// Runs until the child closes its error stream.
			while ((line = i_reader.readLine()) != null) {
				// Every stderr line is reported as an error with code -999, whatever its content.
				i_progressListener.error(-999, line);
			}
		} catch (IOException ex) {
			i_progressListener.log(ex.getMessage(), ex);
			i_progressListener.error(-999, ex.getMessage());
		}
	}
}
