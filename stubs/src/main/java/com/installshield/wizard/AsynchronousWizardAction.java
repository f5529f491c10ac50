// Stand-in for the installer host (InstallShield): the base of a wizard action bean.
package com.installshield.wizard;

public abstract class AsynchronousWizardAction {

	private final ActionState state = new ActionState();

	public void build(WizardBuilderSupport wbs) {
	}

	public abstract void execute(WizardBeanEvent event);

	public ActionState getState() {
		return state;
	}

	/** The host resolves its own expressions in a bean's text; plain text stays as it is. */
	public String resolveString(String text) {
		return text;
	}
}
