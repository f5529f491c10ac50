package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;

import java.io.File;

/**
 * Moves a file from one location to another. The executePhaseTwo() command
 * deletes the file at the new location.
 */
public class MoveFileCommand extends AbstractCommand {

	private File i_currentFile;
	private File i_newFile;
	private boolean i_executed;
	private IProgressListener i_progressListener;

	/**
	 * Creates a new command that moves the specified file.
	 */
	public MoveFileCommand(File a_currentFile, File a_newFile, IProgressListener a_progressListener) {
		i_currentFile = a_currentFile;
		i_newFile = a_newFile;
		i_progressListener = a_progressListener;
	}

	/**
	 * Executes phase one of this command; it moves the file to its new
	 * location.
	 * 
	 * @return True if successful, otherwise false.
	 */
	public boolean executePhaseOne() {
		i_progressListener.log("Executing command to move " + i_currentFile + " to " + i_newFile, null);

		// renameTo reports failure as false, for example when the source is missing, and nothing
		// is thrown.
		i_executed = i_currentFile.renameTo(i_newFile);

		i_progressListener.log("Moving " + i_currentFile + " to " + i_newFile + " returned " + i_executed, null);

		return i_executed;
	}

	/**
	 * If phase one moved the file, deletes it at its new location.
	 * 
	 * @return True if successful, otherwise false.
	 * @throws InstallationException
	 */
	public boolean executePhaseTwo() throws InstallationException {
		boolean result = false;

		// Removes the moved copy and does not move it back. Nothing happens if phase one did not
		// move it.
		if (i_executed) {
			i_progressListener.log("Deleting previously created file " + i_newFile, null);

			// File.delete fails on a non-empty directory, so a moved directory is removed
			// recursively.
			if (i_newFile.isDirectory()) {
				deleteRecursively(i_newFile, i_progressListener);
				result = true;
			} else {
				result = i_newFile.delete();
			}
		}

		return result;
	}

	/**
	 * Converts this command to a string.
	 * 
	 * @return A string representation of this command.
	 */
	public String toString() {
		return "Move " + i_currentFile + " to " + i_newFile;
	}
}
