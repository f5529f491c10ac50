// Stand-in for the installed server's setup tools (a separate program): names the system property
// that carries the install folder to them.
package com.qualara.setup.deploy;

public class Files {

	public static final String INSTALL_DIR_KEY = "setup.install.dir";
}
