package com.qualara.eclipse.installation.client;

/**
 * Used to provide feedback about the Eclipse installation.
 */
public interface IProgressListener {

	/**
	 * Called just before installation begins.
	 */
	public void beginInstallation();

	/**
	 * Called when the installation is complete.
	 */
	public void endInstallation();

	/**
	 * Called to alert the caller of errors during the installation.
	 * 
	 * @param errorCode
	 *            The error code that indicates the type of error.
	 * @param message
	 *            A message indicating the error.
	 */
	public void error(int errorCode, String message);

	/**
	 * Called to indicate to the caller the progress of the installation.
	 * 
	 * @param message
	 *            A message describing the current task.
	 * @param percentComplete
	 *            The percentage complete for the current task.
	 */
	public void progress(String message, int percentComplete);

	/**
	 * Generic logging method.
	 */
	public void log(String message, Throwable t);
}
