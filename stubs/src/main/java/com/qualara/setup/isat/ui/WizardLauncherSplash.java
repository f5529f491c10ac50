// Stand-in for the installed server's setup wizard (a separate program): it shows nothing and
// prints the install folder it was handed.
package com.qualara.setup.isat.ui;

import com.qualara.setup.deploy.Files;

public class WizardLauncherSplash {

	public static void main(String[] args) {
		System.out.println("Setup wizard for " + System.getProperty(Files.INSTALL_DIR_KEY));
	}
}
