package com.qualara.eclipse.installaton.client.eclipse;

import com.qualara.eclipse.installation.client.IProgressListener;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads the standard output stream of the install application, an XML document, and hands its
 * progress, error and log elements to the progress listener through StandardOutputXMLHandler.
 */
public class StandardOutputPump extends Thread {

	private IProgressListener i_progressListener;
	private InputStream i_in;

	public StandardOutputPump(InputStream i_in, IProgressListener i_progressListener) {
		this.i_in = i_in;
		this.i_progressListener = i_progressListener;
		setPriority(Thread.NORM_PRIORITY - 1);
	}

	@Override
	public void run() {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(i_in, new StandardOutputXMLHandler(i_progressListener));
		} catch (SAXException | IOException | ParserConfigurationException ex) {
			// A document that can't be read is reported as StandardErrorPump reports a read failure.
			i_progressListener.log(ex.getMessage(), ex);
			i_progressListener.error(-999, ex.getMessage());
		}
	}
}
