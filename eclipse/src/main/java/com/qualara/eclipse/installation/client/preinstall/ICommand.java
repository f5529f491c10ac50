package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.InstallationException;

/**
 * A step of the installation, executed in two phases.
 * 
 */
public interface ICommand {

	/**
	 * Executes phase one of the command. It returns a boolean value indicating
	 * success.
	 * 
	 * @return True if the command succeeded, otherwise false.
	 * @throws InstallationException
	 */
	public boolean executePhaseOne() throws InstallationException;

	/**
	 * EclipseInstaller calls this in reverse command order, only after a successful install, and
	 * logs any exception.
	 */
	public boolean executePhaseTwo() throws InstallationException;

}
