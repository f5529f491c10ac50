// Stand-in for the installer hosts: does the installer's part for one action and no more.
// Usage: HostRunner <action class> [NAME=value ...]
// A custom code action gets the pairs as installer variables, is installed, and every variable is
// printed as NAME=value. A wizard action bean gets each pair through its setter, is executed, and
// its getRetVal() is printed.
package standin;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;

import java.util.Map;

public class HostRunner {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: HostRunner <action class> [NAME=value ...]");
			return;
		}
		Object action = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		if (action instanceof CustomCodeAction) {
			InstallerProxy ip = new InstallerProxy();
			for (int i = 1; i < args.length; i++) {
				ip.setVariable(name(args[i]), value(args[i]));
			}
			((CustomCodeAction) action).install(ip);
			for (Map.Entry<String, String> variable : ip.getVariables().entrySet()) {
				System.out.println(variable.getKey() + "=" + variable.getValue());
			}
		} else {
			AsynchronousWizardAction bean = (AsynchronousWizardAction) action;
			for (int i = 1; i < args.length; i++) {
				String name = name(args[i]);
				String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
				bean.getClass().getMethod(setter, String.class).invoke(bean, value(args[i]));
			}
			bean.execute(new WizardBeanEvent());
			System.out.println("retVal=" + bean.getClass().getMethod("getRetVal").invoke(bean));
		}
	}

	private static String name(String pair) {
		return pair.substring(0, pair.indexOf('='));
	}

	private static String value(String pair) {
		return pair.substring(pair.indexOf('=') + 1);
	}
}
