package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the commands run after the launcher. They migrate user data from the old application data
 * folder and remove the old Equinox launcher jar.
 */
public class PostEclipseInstallation {

	private IProgressListener i_progressListener;

	private File i_targetLocation;

	/**
	 * Only this exact file name is matched. A launcher jar with another version in its name is not
	 * found.
	 */
	private static final String EQUINOX_LAUNCHER = "org.eclipse.equinox.launcher_1.0.0.v20070606.jar";

	public PostEclipseInstallation(File a_targetLocation, IProgressListener a_progressListener) {
		i_targetLocation = a_targetLocation;
		i_progressListener = a_progressListener;
	}

	/**
	 * Gathers the commands required to move the workspace and configuration
	 * folders from the old application data location to the new one, and to
	 * delete the old Equinox launcher if it is still present.
	 */
	public ICommand[] gatherPostCommands() {
		ArrayList<AbstractCommand> preCommands = new ArrayList<AbstractCommand>();

		File oldApplicationDataLocation = getOldApplicationDataLocation();
		File applicationDataLocation = getApplicationDataLocation();

		// Only move the workspace and configuration folders from the old
		// Application Data location
		if (oldApplicationDataLocation.exists()) {
			File currentWorkspaceLocation = new File(oldApplicationDataLocation, "workspace");
			File newWorkspaceLocation = new File(applicationDataLocation, "workspace");
			// The workspace is moved with a single rename.
			preCommands.add(new MoveFileCommand(currentWorkspaceLocation, newWorkspaceLocation, i_progressListener));

			File currentConfigurationLocation = new File(oldApplicationDataLocation, "configuration");
			File newConfigurationLocation = new File(applicationDataLocation, "configuration");

			// Remove any configuration folder already at the new location
			if (newConfigurationLocation.exists()) {
				// This delete happens at once while gathering, not as a command. It has already
				// taken effect even if later commands fail.
				deleteRecursively(newConfigurationLocation, i_progressListener);
			}
			// The configuration is moved entry by entry, so each file move has its own phase two.
			createMoveCommands(currentConfigurationLocation, newConfigurationLocation, preCommands);

		}

		if (launcherExists()) {
			// Same path that launcherExists checks.
			File equinoxLauncherJar = new File(i_targetLocation + "/plugins/", EQUINOX_LAUNCHER);
			preCommands.add(new DeleteFileCommand(equinoxLauncherJar, i_progressListener));
		}

		return preCommands.toArray(new ICommand[preCommands.size()]);
	}

	/**
	 * Gets the location of the previous installer's application data location.
	 * 
	 * @return The location of the previous installer's application data
	 *         location.
	 */
	public File getOldApplicationDataLocation() {
		// Both old and new locations are relative to the user.home system property.
		File userHome = new File(System.getProperty("user.home"));
		return new File(userHome, "Application Data/SPSS/Enterprise Manager");
	}

	/**
	 * Gets the location of the new application data location.
	 * 
	 * @return The location of the new application data location.
	 */
	private File getApplicationDataLocation() {
		File userHome = new File(System.getProperty("user.home"));
		return new File(userHome, "Application Data/SPSSInc/Deployment Manager");
	}

	/**
	 * Recursively deletes the folder where the previous installer installed the
	 * workspace and configuration folders.
	 * 
	 * @return True if the delete was successful, otherwise false.
	 */
	public boolean deleteOldApplicationDataDir() {
		boolean result = false;

		File userHome = new File(System.getProperty("user.home"));
		File applicationDataSpss = new File(userHome, "Application Data/SPSS");
		i_progressListener.log("Recursively deleting folder " + applicationDataSpss, null);
		// Null when the folder is missing or not a directory. In that case only the final delete
		// below is attempted.
		File[] files = applicationDataSpss.listFiles();

		if (files != null) {

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					deleteRecursively(file, i_progressListener);
				} else {
					file.delete();
				}
			}
		}

		// The per-file delete results are ignored. The result reflects only this delete, which
		// fails if anything is left inside.
		result = applicationDataSpss.delete();

		i_progressListener.log("Recursively deleting folder " + applicationDataSpss + " " + result, null);
		return result;
	}

	/**
	 * Recursively deletes all the files in the specified location.
	 * 
	 * @param currentLocation
	 *            The current location of the file to be deleted.
	 * @param a_progressListener
	 *            A progress listener used to log the deletion of each folder.
	 */
	static void deleteRecursively(File currentLocation, IProgressListener a_progressListener) {
		a_progressListener.log("Recursively deleting folder " + currentLocation, null);
		// Null for a missing path or a plain file. That path is then just deleted.
		File[] files = currentLocation.listFiles();

		if (files != null) {

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					deleteRecursively(file, a_progressListener);
				} else {
					file.delete();
				}
			}
		}

		currentLocation.delete();
	}

	/**
	 * Creates the commands that move currentLocation to newLocation. For a
	 * directory, a command creating the new directory is added and this method
	 * recurses over its contents; a file gets a single move command.
	 * 
	 * @param currentLocation
	 * @param newLocation
	 * @param preCommands
	 */
	private void createMoveCommands(File currentLocation, File newLocation, ArrayList<AbstractCommand> preCommands) {

		if (currentLocation.isDirectory()) {
			// The directory command is added before its children's commands. Phase one creates it
			// before moving files in, and reverse-order phase two removes the children first.
			preCommands.add(new CreateTempDirectoryCommand(newLocation, i_progressListener));
			File[] files = currentLocation.listFiles();

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				createMoveCommands(file, new File(newLocation, file.getName()), preCommands);
			}
		} else {
			preCommands.add(new MoveFileCommand(currentLocation, newLocation, i_progressListener));
		}
	}

	/**
	 * Tells whether the Equinox launcher is still in place and needs to be
	 * deleted.
	 * 
	 * @return true only if the Equinox launcher still exists.
	 */
	public boolean launcherExists() {
		// Same path that gatherPostCommands targets with its DeleteFileCommand.
		File equinoxLauncherJar = new File(i_targetLocation + "/plugins/",
			EQUINOX_LAUNCHER);
		return equinoxLauncherJar.exists();
	}

}
