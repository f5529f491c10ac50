// Stand-in for the installer host (InstallAnywhere): the installer variables and progress display
// that a custom code action sees.
package com.zerog.ia.api.pub;

import com.installshield.wizard.platform.win32.Win32RegistryService;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerProxy {

	private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z0-9_]+)\\$");

	/** Variables by name, held without the $ signs around it. */
	private final Map<String, String> variables = new TreeMap<String, String>();
	private final Map<String, String> shown = new TreeMap<String, String>();

	public void setVariable(String name, String value) {
		variables.put(strip(name), value);
	}

	/** The variable's value, or null when it is not set. */
	public String getValue(String name) {
		return variables.get(strip(name));
	}

	/** Replaces every $NAME$ in the text by that variable's value; an unset one by "". */
	public String substitute(String text) {
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setProgressStatusText(String text) {
		show("STATUS", text);
	}

	public void setProgressDescription(String text) {
		show("DESCRIPTION", text);
	}

	public void setProgressPercentage(float percent) {
		show("PERCENT", String.valueOf(percent));
	}

	/** Gives the registry stand-in for Win32RegistryService, and null for any other service. */
	public Object getService(Class<?> service) {
		return service == Win32RegistryService.class ? new Win32RegistryService() : null;
	}

	/** Prints a progress display line when its text changes; the installer polls them often. */
	private void show(String what, String text) {
		if (text != null && !text.equals(shown.put(what, text))) {
			System.out.println(what + ": " + text);
		}
	}

	private static String strip(String name) {
		return name.length() > 1 && name.startsWith("$") && name.endsWith("$") ? name.substring(1, name.length() - 1) : name;
	}
}
