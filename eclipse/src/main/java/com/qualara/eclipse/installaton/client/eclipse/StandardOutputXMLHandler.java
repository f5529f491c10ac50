/*
 * Turns the XML element stream that the install application writes to standard output into calls
 * on a single progress listener, one event at a time as SAX delivers it. An installation element
 * brackets the run with beginInstallation and endInstallation, while error, progress and log
 * elements are unpacked from their attributes and forwarded as error, progress and log calls.
 * Parser warnings, errors and fatal errors are first logged to the listener and then handed to
 * DefaultHandler, which ignores the first two and rethrows the fatal one, stopping the parse.
 */
package com.qualara.eclipse.installaton.client.eclipse;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.common.IInstallationXML;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX event handler for the standard output stream from the install application. The
 * install application outputs a stream of XML elements that describe progress, error,
 * and logging escapes/signals.
 */
public class StandardOutputXMLHandler extends DefaultHandler {

	private IProgressListener i_progressListener;

	public StandardOutputXMLHandler(IProgressListener i_progressListener) {
		super();
		this.i_progressListener = i_progressListener;
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String i_uri, String i_localName, String i_qname) throws SAXException {
		if (i_qname.equals(IInstallationXML.ELEMENT_INSTALLATION)) {
			i_progressListener.endInstallation();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	@Override
	public void error(SAXParseException i_exception) throws SAXException {
		i_progressListener.log(i_exception.getMessage(), i_exception);
		super.error(i_exception);
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	@Override
	public void fatalError(SAXParseException i_exception) throws SAXException {
		i_progressListener.log(i_exception.getMessage(), i_exception);
		super.fatalError(i_exception);
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String i_uri, String i_localName, String i_qname, Attributes i_attrs) throws SAXException {
		// Elements are matched on their qualified name alone; any other element is ignored.
		if (i_qname.equals(IInstallationXML.ELEMENT_INSTALLATION)) {
			i_progressListener.beginInstallation();
		} else if (i_qname.equals(IInstallationXML.ELEMENT_ERROR)) {
			handleErrorElement(i_attrs);
		} else if (i_qname.equals(IInstallationXML.ELEMENT_PROGRESS)) {
			handleProgressElement(i_attrs);
		} else if (i_qname.equals(IInstallationXML.ELEMENT_LOG)) {
			handleLogElement(i_attrs);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	@Override
	public void warning(SAXParseException i_exception) throws SAXException {
		i_progressListener.log(i_exception.getMessage(), i_exception);
		super.warning(i_exception);
	}

	/**
	 * Returns -1 when the attribute is missing or not an integer, after logging the
	 * NumberFormatException; for example code="3" gives 3, while code="x" or no code attribute
	 * gives -1.
	 */
	private int getIntegerAttribute(Attributes i_attrs, String i_attrName) {
		int errorCode = -1;

		String errorCodeString = i_attrs.getValue(i_attrName);
		try {
			errorCode = Integer.parseInt(errorCodeString);
		} catch (NumberFormatException ex) {
			i_progressListener.log(ex.getMessage(), ex);
		}
		return errorCode;
	}

	private void handleErrorElement(Attributes i_attrs) {
		String errorText = i_attrs.getValue(IInstallationXML.ATTR_ERROR_TEXT);
		// A missing text attribute reaches the listener as null, and an unreadable code arrives as
		// -1.
		int errorCode = getIntegerAttribute(i_attrs, IInstallationXML.ATTR_ERROR_CODE);

		i_progressListener.error(errorCode, errorText);
	}

	private void handleLogElement(Attributes i_attrs) {
		String logText = i_attrs.getValue(IInstallationXML.ATTR_LOG_TEXT);
		// No throwable is attached, since a log element carries only text.
		i_progressListener.log(logText, null);
	}

	private void handleProgressElement(Attributes i_attrs) {
		String progressText = i_attrs.getValue(IInstallationXML.ATTR_PROGRESS_TEXT);
		// The percentage is passed on without range checking, so a value such as 150 reaches the
		// listener unchanged.
		int percentComplete = getIntegerAttribute(i_attrs, IInstallationXML.ATTR_PROGRESS_PERCENTCOMPLETE);
		i_progressListener.progress(progressText, percentComplete);
	}
}
