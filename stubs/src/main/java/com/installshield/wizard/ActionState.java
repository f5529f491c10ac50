// Stand-in for the installer host (InstallShield): the progress state of a running wizard action.
package com.installshield.wizard;

public class ActionState {

	public void setStatusDescription(String description) {
		if (description != null) {
			System.out.println("STATUS: " + description);
		}
	}
}
