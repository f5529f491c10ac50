// Stand-in for the installer host (InstallAnywhere): the base of a custom code action.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

	public abstract void install(InstallerProxy ip);

	public abstract void uninstall(UninstallerProxy uip);

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
