package com.qualara.eclipse.installation.common;

/**
 * Common error code information for the launcher and application
 * implementations.
 */
public interface IInstallationErrors {
	/**
	 * No error.
	 */
	int ERROR_NOERROR = 0;

	/**
	 * The argument list lengths differs from expected.
	 */
	int ERROR_INVALID_ARGS_LENGTH = 1;

	/**
	 * The component archives location is not valid.
	 */
	int ERROR_INVALID_ARCHIVES_LOCATION = 2;

	/**
	 * The install target location is invalid.
	 */
	int ERROR_INVALID_INSTALL_LOCATION = 3;

	/**
	 * Catch all for 'horrible things have transpired while the application was
	 * busy executing.'
	 */
	int ERROR_INTERNAL_ERROR = 999;
}
