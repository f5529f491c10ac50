package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;

import java.io.File;

/**
 * Base class of the installation commands.
 */
public abstract class AbstractCommand implements ICommand {

	/**
	 * A command without a phase two of its own does nothing here.
	 * 
	 * @return false, as nothing was done.
	 */
	public boolean executePhaseTwo() throws InstallationException {
		return false;
	}

	/**
	 * Deletes the file or directory with all its contents, logging each folder.
	 */
	protected void deleteRecursively(File location, IProgressListener a_progressListener) {
		PostEclipseInstallation.deleteRecursively(location, a_progressListener);
	}
}
