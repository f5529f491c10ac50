/*
 * Checked exception that installation steps throw, with constructors for each mix of message and
 * cause so wrapped I/O failures keep their cause.
 */
package com.qualara.eclipse.installation.client;

public class InstallationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallationException() {
		super();
	}
	
	public InstallationException(String message) {
		super(message);
	}
	
	public InstallationException(Throwable exception) {
		super(exception);
	}
	
	public InstallationException(String message, Throwable exception) {
		super(message, exception);
	}
}
