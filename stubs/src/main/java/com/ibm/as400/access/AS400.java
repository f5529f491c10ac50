// Stand-in for the iSeries host: a connection to a system. A folder named by the system property
// as400.root stands in for the systems' libraries: root/<system>/<library>/<object>.<type>, for
// example root/DEVSYS/BLDLIB/ORDERS.PGM.
package com.ibm.as400.access;

import java.io.File;

public class AS400 {

	public static final int COMMAND = 2;
	public static final String ROOT_PROPERTY = "as400.root";

	private final String system;

	public AS400(String system, String user, String password) {
		this.system = system;
	}

	public void disconnectService(int service) {
	}

	File getLibrary(String library) {
		return new File(new File(System.getProperty(ROOT_PROPERTY, "as400"), system), library);
	}
}
