// Stand-in for the installer host (InstallShield): the event a wizard action is executed with.
package com.installshield.wizard;

public class WizardBeanEvent {
}
