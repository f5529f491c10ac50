package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;

import java.io.File;

/**
 * Command that creates a directory. A phase 2 call deletes the directory and
 * its contents again if phase 1 created it.
 */
public class CreateTempDirectoryCommand extends AbstractCommand {

	private File i_directory;
	private IProgressListener i_progressListener;
	private boolean i_executed;

	/**
	 * Creates a command that creates the specified directory.
	 * 
	 * @param a_directory
	 *            The directory to create.
	 */
	public CreateTempDirectoryCommand(File a_directory, IProgressListener a_progressListener) {
		i_directory = a_directory;
		i_progressListener = a_progressListener;
	}

	/**
	 * Executes phase 1 of this command, creating a new directory.
	 * 
	 * @return True if successful, otherwise false.
	 */
	public boolean executePhaseOne() {
		i_progressListener.log("Creating directory " + i_directory, null);

		// mkdir does not create parents. It returns false if the directory already exists, and
		// then phase two leaves that directory alone.
		i_executed = i_directory.mkdir();

		i_progressListener.log("Creating directory " + i_directory + " returned " + i_executed, null);

		return i_executed;
	}

	/**
	 * Undoes phase 1 by deleting the directory.
	 * 
	 * @return True if the directory was deleted, otherwise false.
	 * @throws InstallationException
	 */
	public boolean executePhaseTwo() throws InstallationException {
		boolean result = false;

		// Deletes only a directory that this command itself created.
		if (i_executed) {
			i_progressListener.log("Deleting previously created directory " + i_directory, null);

			deleteRecursively(i_directory, i_progressListener);
			result = true;
		}

		return result;
	}

	/**
	 * Converts this command into a string.
	 * 
	 * @return A string representation of this command.
	 */
	public String toString() {
		return "Create " + i_directory;
	}
}
