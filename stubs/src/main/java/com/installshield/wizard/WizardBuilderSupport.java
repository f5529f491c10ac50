// Stand-in for the installer host (InstallShield): handed to a wizard bean when the installer is built.
package com.installshield.wizard;

public class WizardBuilderSupport {
}
