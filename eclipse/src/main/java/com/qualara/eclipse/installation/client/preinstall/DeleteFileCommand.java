package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;

import java.io.File;

/**
 * Command that deletes a file.
 */
public class DeleteFileCommand extends AbstractCommand {

	private File i_fileToDelete;
	private IProgressListener i_progressListener;
	private boolean i_executed;

	/**
	 * Creates a command that deletes the specified file.
	 */
	public DeleteFileCommand(File a_fileToDelete, IProgressListener a_progressListener) {
		i_fileToDelete = a_fileToDelete;
		i_progressListener = a_progressListener;
	}

	/**
	 * Executes this AbstractCommand. Deletes the specified file.
	 */
	public boolean executePhaseOne() throws InstallationException {
		i_progressListener.log("Executing command to delete " + i_fileToDelete, null);
		// A missing file or a non-empty directory makes delete return false. That result is
		// returned, not thrown.
		i_executed = i_fileToDelete.delete();
		i_progressListener.log("Deleting " + i_fileToDelete + " returned " + i_executed, null);

		return i_executed;
	}
}
