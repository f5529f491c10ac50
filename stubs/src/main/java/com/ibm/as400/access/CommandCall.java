// Stand-in for the iSeries host: runs a CL command. It knows CHKOBJ OBJ(LIB/NAME) OBJTYPE(*TYPE)
// alone, and answers it from the libraries folder (see AS400).
package com.ibm.as400.access;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandCall {

	private static final Pattern CHKOBJ =
			Pattern.compile("CHKOBJ\\s+OBJ\\((\\w+)/(\\w+)\\)\\s+OBJTYPE\\(\\*(\\w+)\\)", Pattern.CASE_INSENSITIVE);

	private final AS400 system;
	private AS400Message[] messages = new AS400Message[0];

	public CommandCall(AS400 system) {
		this.system = system;
	}

	/** Returns true when the command answered no message of severity above 20. */
	public boolean run(String command) {
		Matcher m = CHKOBJ.matcher(command.trim());
		if (!m.matches()) {
			messages = new AS400Message[] {new AS400Message(40, "Command " + command + " is not known.")};
		} else if (new File(system.getLibrary(m.group(1)), m.group(2) + "." + m.group(3)).isFile()) {
			messages = new AS400Message[0];
		} else {
			messages = new AS400Message[] {new AS400Message(40,
					"Object " + m.group(2) + " in library " + m.group(1) + " type *" + m.group(3) + " not found.")};
		}
		return messages.length == 0;
	}

	public AS400Message[] getMessageList() {
		return messages;
	}
}
