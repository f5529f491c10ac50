package com.qualara.eclipse.installation.client;

import com.qualara.eclipse.installation.client.preinstall.ICommand;
import com.qualara.eclipse.installation.client.preinstall.PostEclipseInstallation;
import com.qualara.eclipse.installation.client.preinstall.PreEclipseInstallation;
import com.qualara.eclipse.installation.common.IInstallationErrors;
import com.qualara.eclipse.installaton.client.eclipse.InstallLauncher;

import java.io.File;
import java.io.IOException;

/**
 * Main program for this installation client.
 */
public class EclipseInstaller {
	private File i_sourceLocation;
	private File i_targetLocation;
	private IProgressListener i_progressListener;
	private ICommand[] i_preInstallCommands;
	private ICommand[] i_postInstallCommands;

	/**
	 * Creates a new EclipseInstaller with the provided arguments.
	 * 
	 * @param a_sourceLocation
	 *            The location to install the Eclipse product from.
	 * @param a_targetLocation
	 *            The target location to install the Eclipse product to.
	 * @param a_progressListener
	 *            An instance of IProgressListener that this install
	 *            implementation will provide feedback to. If null, feedback
	 *            is discarded.
	 */
	public EclipseInstaller(File a_sourceLocation, File a_targetLocation, IProgressListener a_progressListener) {
		i_sourceLocation = a_sourceLocation;
		i_targetLocation = a_targetLocation;

		// A null listener is swapped for a no-op one, so no later call needs a null check.
		if (a_progressListener == null) {
			i_progressListener = new NullProgressListener();
		} else {
			i_progressListener = a_progressListener;
		}

	}

	/**
	 * This method will do the following steps:
	 * <ul>
	 * <li>Gather and execute the preinstallation commands. A failure here is
	 * reported to the progress listener but does not stop the install.</li>
	 * 
	 * <li>Run the Eclipse installation launcher.</li>
	 * 
	 * <li>If both of the above succeeded, execute phase two of the
	 * preinstallation commands in reverse order.</li>
	 * 
	 * <li>Execute the postinstallation steps.</li>
	 * </ul>
	 * 
	 * The progress listener will be given feedback on the progress of this
	 * method through the IProgressListener.progress(msg, percent) callback.
	 * Callbacks for any errors will also be given.
	 * 
	 * @throws InstallationException
	 *             If the launcher could not be run, returned a non-zero code,
	 *             or a postinstallation step failed.
	 */
	public void execute() throws InstallationException {

		// Stays false if gathering or any phase-one call of the preinstallation commands threw.
		boolean preinstallSuccessful = false;
		try {
			executePreinstallationSteps();
			preinstallSuccessful = true;
		} catch (InstallationException e) {
			// The failure is only reported. The launcher still runs.
			i_progressListener.error(IInstallationErrors.ERROR_INTERNAL_ERROR, e.getMessage());
			i_progressListener.log(e.getMessage(), e);
		}

		// Phase1: Execute launcher application
		int returnCode = 0;
		// True only when the launcher returned 0. An exception leaves it false.
		boolean installOk = false;
		// Exceptions are held here and thrown only after the phase-two decision below.
		InstallationException ex = null;
		try {
			returnCode = new InstallLauncher(i_sourceLocation, i_targetLocation, i_progressListener).execute();
			installOk = returnCode == 0;
		} catch (IOException e) {
			ex = new InstallationException(e.getMessage(), e);
		} catch (InterruptedException e) {
			ex = new InstallationException(e.getMessage(), e);
		}

		// Phase2: Install succeeded - run phase two of the preinstallation commands
		if (preinstallSuccessful && installOk) {
			executePhaseTwo(i_preInstallCommands);
		}

		// An exception takes precedence. In that case returnCode is still 0, so the check below
		// would not catch it.
		if (ex != null) {
			throw ex;
		}
		if (returnCode != 0) {
			throw new InstallationException("Eclipse installation failed with return code = " + returnCode);
		}

		// Reached only when the launcher ran without exception and returned 0.
		executePostinstallationSteps();
	}

	/**
	 * Executes the Phase2 of each command in the provided command collection,
	 * in reverse order.
	 * 
	 * @param commands
	 *            A collection of ICommand instances to execute.
	 */
	private void executePhaseTwo(ICommand[] commands) {
		// Commands are undone last-first. For example, files moved into a directory are deleted
		// before the directory made by an earlier CreateTempDirectoryCommand. A failing command is
		// logged and the loop goes on.
		for (int i = (commands.length - 1); i >= 0; i--) {
			try {
				commands[i].executePhaseTwo();
			} catch (InstallationException e) {
				i_progressListener.log(e.getMessage(), e);
			}
		}
	}

	/**
	 * This method copies all the products that must be available on the local
	 * machine before the installation launcher can execute. It copies the
	 * products that will be used by the Eclipse installation launcher.
	 * 
	 * @throws InstallationException
	 *             An exception that occurs during the installation.
	 */
	private ICommand[] executePreinstallationSteps() throws InstallationException {
		i_progressListener.progress("Executing preinstallation steps", 0);
		i_progressListener.log("Executing preinstallation steps", null);

		PreEclipseInstallation install = new PreEclipseInstallation(i_sourceLocation, i_targetLocation, i_progressListener);

		// The target directory must exist before the gathered commands run.
		if (!i_targetLocation.exists()) {
			i_targetLocation.mkdirs();
		}
		try {
			// Kept in the field so that execute() can run phase two on the same instances later.
			i_preInstallCommands = install.gatherCommands();
			// The first exception stops the remaining commands.
			executeCommands(i_preInstallCommands);
		} catch (IOException e) {
			throw new InstallationException(e.getMessage(), e);
		}

		return i_preInstallCommands;
	}

	/**
	 * Executes the steps needed after the installation launcher has been
	 * executed, if the old launcher or the old application data location is
	 * still present.
	 * 
	 * @throws InstallationException
	 *             An exception that occurs during the installation.
	 */
	private void executePostinstallationSteps() throws InstallationException {
		PostEclipseInstallation install = new PostEclipseInstallation(i_targetLocation, i_progressListener);

		// When neither the old launcher nor the old application data folder exists, this whole
		// step does nothing.
		if (install.launcherExists() || install.getOldApplicationDataLocation().exists()) {
			i_progressListener.progress("Executing postinstallation steps", 0);
			i_progressListener.log("Executing postinstallation steps", null);
			i_postInstallCommands = install.gatherPostCommands();
			executeCommands(i_postInstallCommands);
			// The old folder is removed only after every post command's phase one returned without
			// exception.
			install.deleteOldApplicationDataDir();
		}
	}

	/**
	 * Executes all the provided commands.
	 * 
	 * @throws InstallationException
	 */
	private void executeCommands(ICommand[] commands) throws InstallationException {
		// A false result from executePhaseOne is ignored. Only an exception stops the loop.
		for (int i = 0; i < commands.length; i++) {
			commands[i].executePhaseOne();
		}
	}

	/**
	 * This implementation of IProgressListener is used when no progress
	 * listener is passed to the constructor.
	 */
	private class NullProgressListener implements IProgressListener {

		/**
		 * Called just before installation begins.
		 */
		public void beginInstallation() {
		}

		/**
		 * Called when the installation is complete.
		 * 
		 * @see IProgressListener#endInstallation()
		 */
		public void endInstallation() {
		}

		/**
		 * Called to alert the caller of errors.
		 * 
		 * @param errorCode
		 *            The error code that indicates the type of error.
		 * @param message
		 *            A message indicating the error.
		 */
		public void error(int errorCode, String message) {
		}

		/**
		 * 
		 * Called to indicate to the caller the progress of the installation.
		 * 
		 * @param message
		 *            A message describing the current task.
		 * @param percentComplete
		 *            The percentage complete for the current task.
		 */
		public void progress(String message, int percentComplete) {
		}

		/**
		 * Generic logging method.
		 */
		public void log(String message, Throwable t) {
		}
	}
}
