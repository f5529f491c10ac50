package com.qualara.utils.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * TomcatEasCfg configures tomcat by setting the IP_ADDRESS in the server.xml
 * thus telling Tomcat which adapter to listen on. 
 * </p>
 */

public class TomcatEasCfg implements WebServCfgInterface {

	/** The following are key values in the properties file passed in */
	private static final String PROP_IP_ADDRESS = "IP_ADDRESS";

	private Properties properties;
	/**
	 * These fields are static, so the last setProperties call on any instance decides the values
	 * used.
	 */
	private static Logger log;
	private Document doc;

	private static String address;
	private static String instloc;
	private static String tomcatDir;

	public TomcatEasCfg() {
		log = Logger.getLogger(TomcatEasCfg.class);
	}

	public void setProperties(Properties props) {
		properties = props;
		address = properties.getProperty(PROP_IP_ADDRESS);
		instloc = properties.getProperty(WebServCfgInterface.PROP_INSTLOC);
		tomcatDir = properties.getProperty(WebServCfgInterface.PROP_WEBSERV_DIR);
		log.debug("address=" + address);
		log.debug("instloc=" + instloc);
		log.debug("tomcatDir=" + tomcatDir);
	}

	public void run() throws Exception {

		try {
			// setServerIPAddress logs its exceptions and passes them on, so a failed configuration
			// fails run.
			setServerIPAddress();
		} catch (Exception e) {
			log.error("TomcatEasCfg.run() FAILED!!!!!");
			log.info(e.toString());
			throw e;
		}
	}

	/**
	 * Parses and saves server.xml file and calls update to set the IP_ADDRESS
	 * in the file.
	 */
	public void setServerIPAddress() throws Exception {
		try {
			// The file is saved only after the parse and the update both succeed, so a failure
			// leaves server.xml unchanged.
			parseFile(instloc + tomcatDir + "/conf/server.xml");
			updateIPAddress();
			save(new File(instloc + tomcatDir + "/conf/server.xml"));
		} catch (Exception e) {
			log.error("Exception caught while setting server port.");
			log.warn("CONFIGURATION FAILED!");
			log.info(e.toString());
			throw e;
		}
	}

	/**
	 * Parse the given file and build the DOM.
	 * @param filename must be an xml file to parse.
	 * @throws Exception if there's a problem parsing the file.
	 */
	public void parseFile(String filename) throws Exception {
		log.debug("filename is: " + filename);
		try {
			File file = new File(filename);
			if (!file.exists() || !file.canRead()) {
				log.error(filename + " is not available for read!");
				throw new Exception(filename
						+ " is not available for read!");
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities and external DTDs out of the parsed config
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			log.debug("calling parse()");
			doc = builder.parse(file);
			log.debug("files parsed successfully.");
		} catch (ParserConfigurationException pce) {
			log.error("Error creating DocumentBuilder");
			throw pce;
		} catch (Exception e) {
			log.error("Exception caught while parsing " + filename);
			throw e;
		}
	}

	public void updateIPAddress() throws Exception {
		Node serv = null;
		Node ipAdd = null;
		Node conn = null;
		Node protocol = null;

		log.debug("retrieving server");
		NodeList serverList = doc.getElementsByTagName("Server");
		boolean server_found = false;
		log.debug("found " + serverList.getLength() + " server");
		// The loop stops at the first Server element without an address attribute. If every Server
		// has one, serv is left at the last Server in document order.
		for (int i = 0; i < serverList.getLength(); i++) {
			serv = serverList.item(i);
			NamedNodeMap servMap = serv.getAttributes();
			log.debug("searching for address");
			ipAdd = servMap.getNamedItem("address");
			if (ipAdd == null) {
				log.info("Server address found!");
				server_found = true;
				break;
			}
			log.debug("current Server address is " + ipAdd.getNodeValue());
		}

		log.info("Setting Server Connector TCP/IP address " + address + " in server.xml");
		// An existing address is replaced, and one is added where the Server has none.
		((Element) serv).setAttribute("address", address);
		log.info("Server Connector TCP/IP address successully set.");

		log.debug("retrieving connectors");
		NodeList connectors = doc.getElementsByTagName("Connector");

		boolean html_found = false;
		log.debug("found " + connectors.getLength() + " connectors");
		// The first Connector with no protocol, or with a protocol not starting with AJP in any
		// case, is chosen. "AJP/1.3" is skipped and "HTTP/1.1" is taken. A protocol shorter than
		// three characters throws.
		for (int i = 0; i < connectors.getLength(); i++) {
			conn = connectors.item(i);
			NamedNodeMap connMap = conn.getAttributes();

			log.debug("searching for protocol");
			protocol = connMap.getNamedItem("protocol");
			if (protocol == null) {
				log.info("HTML Protocol Connector found!");
				html_found = true;
				break;
			}
			log.debug("protocol is " + protocol.getNodeValue());
			if (!(protocol.getNodeValue().substring(0, 3)
					.equalsIgnoreCase("AJP"))) {
				log.info("HTML Protocol Connector found!");
				html_found = true;
				break;
			}
		}

		if (!html_found) {
			log.error("HTML Connector not found in server.xml. Configuration failed");
			throw new Exception("updatePort failed, HTML connector not found");
		}

		log.info("Setting Server Connector TCP/IP address " + address + " in server.xml");
		// As on the Server, an existing address is replaced and a missing one is added.
		((Element) conn).setAttribute("address", address);
		log.info("Server Connector TCP/IP address successully set.");

	}

	/**
	 * Saves the DOM tree out to a file using XMLSerializer.
	 * @param file a File object to save to
	 */
	public void save(File file) throws IOException {
		log.info("Begin saving " + file.getName());
		try {
			// The file is overwritten in place as UTF-8, whatever encoding it declared before.
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF8");
			XMLSerializer serializer = new XMLSerializer(out, null);
			log.debug("begginning serialization");
			serializer.serialize(doc);
			log.debug("serialization complete");
			out.close();
		} catch (IOException ioe) {
			log.error("IOException caught in TomcatGenCfg.save()");
			log.info(ioe.toString());
			log.warn("Save Failed!");
			throw ioe;
		}
	}

	public void setLoggerLevel(Level level) {
		log.setLevel(level);
	}

	/**
	 * moves one file onto another, overwriting the dest file if it already
	 * exists.
	 * @param file the file to move from
	 * @param dest the file to move to.
	 * @return true if action was successful.
	 */
	private static boolean copyFileOverwrite(String file, String dest) {
		log.debug("copying " + file + " to " + dest);
		File f = new File(file);
		if (!f.exists()) {
			log.warn(file + " does not exist!");
			return false;
		}

		File fdest = new File(dest);

		if (fdest.exists()) {
			log.debug("attempting to delete " + dest);
			if (!fdest.delete()) {
				log.error("Could not overwrite " + dest);
				return false;
			} else
				log.debug("Old file deleted.");
		}

		return f.renameTo(fdest);
	}

	/**
	 * Deletion is depth-first and stops at the first entry that cannot be deleted. A path that
	 * does not exist returns false.
	 */
	private static boolean deleteFileRecurse(String path) {
		log.debug("Deleting: " + path);
		File obj = new File(path);

		if (!obj.isDirectory()) {
			return obj.delete();
		}

		File[] contents = obj.listFiles();
		for (int i = 0; i < contents.length; i++) {
			if (!(deleteFileRecurse(contents[i].getAbsolutePath())))
				return false;
		}

		return obj.delete();
	}
}
