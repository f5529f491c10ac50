// Stand-in for the iSeries host: a message a command answers with.
package com.ibm.as400.access;

public class AS400Message {

	private final int severity;
	private final String text;

	AS400Message(int severity, String text) {
		this.severity = severity;
		this.text = text;
	}

	public int getSeverity() {
		return severity;
	}

	public String getText() {
		return text;
	}

	public String toString() {
		return text;
	}
}
