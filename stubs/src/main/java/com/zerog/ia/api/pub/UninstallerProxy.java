// Stand-in for the installer host (InstallAnywhere): handed to an action's uninstall.
package com.zerog.ia.api.pub;

public class UninstallerProxy {
}
