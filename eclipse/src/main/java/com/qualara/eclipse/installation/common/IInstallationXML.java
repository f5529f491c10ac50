package com.qualara.eclipse.installation.common;

/**
 * Common XML text data for the launcher and application
 * implementations.
 */
public interface IInstallationXML {

	/**
	 * Element and attribute names the install application writes to standard output and the SAX
	 * handler here reads back.
	 */
	String ELEMENT_INSTALLATION = "installation";
	String ELEMENT_ERROR = "error";
	String ELEMENT_PROGRESS = "progress";
	String ELEMENT_LOG = "log";
	String ATTR_ERROR_CODE = "code";
	String ATTR_ERROR_TEXT = "text";
	/**
	 * Three attributes share the name "text"; each is read only from its own element.
	 */
	String ATTR_PROGRESS_TEXT = "text";
	String ATTR_PROGRESS_PERCENTCOMPLETE = "percentComplete";
	String ATTR_LOG_TEXT = "text";

}
