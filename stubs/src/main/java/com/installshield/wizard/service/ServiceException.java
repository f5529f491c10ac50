// Stand-in for the installer host (InstallShield): a failed service call.
package com.installshield.wizard.service;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
