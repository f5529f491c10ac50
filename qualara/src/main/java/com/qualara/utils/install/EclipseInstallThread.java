package com.qualara.utils.install;

import com.qualara.eclipse.installation.client.EclipseInstaller;
import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;
import com.qualara.eclipse.installation.common.IInstallationErrors;

import java.io.File;

/**
 * Runs the Eclipse install from the source into the target folder, reporting to the listener.
 */
public class EclipseInstallThread extends Thread {

	private IProgressListener listener;
	private File source;
	private File target;

	/**
	 * @param log the log directory, which the listener already writes into
	 */
	public EclipseInstallThread(IProgressListener listener, File source, File target, File log) {
		this.listener = listener;
		this.source = source;
		this.target = target;
	}

	public void run() {
		try {
			new EclipseInstaller(source, target, listener).execute();
		} catch (InstallationException e) {
			listener.log(e.getMessage(), e);
			listener.error(IInstallationErrors.ERROR_INTERNAL_ERROR, e.getMessage());
		}
	}
}
