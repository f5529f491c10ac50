/*
 * Points the HTTP connector of a Tomcat server.xml at a configured port. setProperties copies the
 * install location, port and server directory from the properties into static fields. run then
 * calls setServerXMLPort, which parses the file into a DOM held in doc, changes the port attribute
 * of the first non-AJP Connector, and writes the document back over the same file. setProperties
 * must be called before run, and parseFile before updatePort and save, because those two read doc.
 * Each failure is logged and rethrown to the caller.
 */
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generic Configurator for Tomcat
 */
public class TomcatGenCfg implements WebServCfgInterface {

  /**
   * These three fields are static, so the values from the last setProperties call are shared by
   * every instance of this class.
   */
  private static String instloc;
  private static String portnum;
  private static String tomcatDir;
  private Properties properties;
  private Logger log = Logger.getLogger(TomcatGenCfg.class);
  /**
   * Holds the tree built by parseFile; updatePort edits it in place and save writes it out.
   */
  private Document doc;


  public void setProperties(Properties props) {
    properties = props;

    instloc = properties.getProperty(WebServCfgInterface.PROP_INSTLOC);
    portnum = properties.getProperty(WebServCfgInterface.PROP_PORTNUM);
    tomcatDir = properties.getProperty(WebServCfgInterface.PROP_WEBSERV_DIR);
    log.debug("instloc=" + instloc);
    log.debug("portnum=" + portnum);
    log.debug("tomcatDir=" + tomcatDir);
  }

  public void run() throws Exception {
    try {
      setServerXMLPort();
    } catch (Exception e) {
      log.error("TomcatGenCfg.run() FAILED!!!!!");
      log.info(e.toString());
      throw e;
    }
  }

  /**
   * set the level detail for the log file of this class
   * @param level
   */
  public void setLoggerLevel(Level level) {
    log.setLevel(level);
  }

  /**
   * set the connector port in server.xml
   */

  public void setServerXMLPort() throws Exception {
    String filename;
    try {
      //build the full filename string
      filename = instloc + tomcatDir + "/conf/server.xml";
      parseFile(filename);
      updatePort();
      // Writes to the same path that was parsed, so the original server.xml is replaced by the
      // edited tree.
      File f = new File(instloc + tomcatDir + "/conf/server.xml");
      save(f);
    } catch (Exception e) {
      log.error("Exception caught while setting server port.");
      log.warn("CONFIGURATION FAILED!");
      log.info(e.toString());
      throw e;
    }
  }


  /**
   * Parse the specified XML file with DocumentBuilderFactory
   * @param filename
   */
  public void parseFile(String filename) throws Exception {
    log.debug("filename is: " + filename);
    try {
      //validate that the file exists and can be read
      File f = new File(filename);
      if(!f.exists() || !f.canRead()) {
        log.error(filename + " is not available for read!");
        throw new Exception(filename + " is not available for read!");
      }

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      //do not resolve external entities
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();

      log.debug("calling parse()");
      doc = db.parse(f);
      log.debug("files parsed successfully.");
    } catch (ParserConfigurationException pce) {
      log.error("Error creating DocumentBuilder");
      throw pce;
    } catch (Exception e) {
      log.error("Exception caught while parsing " + filename);
      throw e;
    }
  }

  public void updatePort() throws Exception {
    Node conn = null;
    Node protocol = null;
    Node port = null;
    boolean html_found = false;
    NamedNodeMap map;

    log.debug("retrieving connectors");
    NodeList connectors = doc.getElementsByTagName("Connector");
    log.debug("found " + connectors.getLength() + " connectors");
    int i;
    // The loop stops at the first matching connector, so conn still refers to it after the loop
    // ends.
    for (i = 0; i < connectors.getLength(); i++) {
      conn = connectors.item(i);
      map = conn.getAttributes();
      log.debug("searching for protocol");
      protocol = map.getNamedItem("protocol");

      //find out if there is HTML protocol connector
      //if no protocol is specified it by default is HTTP
      if (protocol == null) {
        log.info("HTML Protocol Connector found!");
        html_found = true;
        break;
      } else {
        log.debug("protocol is " + protocol.getNodeValue());
        // Only the first three letters are compared, ignoring case. "HTTP/1.1" gives "HTT" and is
        // taken; "AJP/1.3" gives "AJP" and is skipped.
        if (!protocol.getNodeValue().substring(0, 3).equalsIgnoreCase("AJP")) {
          log.info("HTML Protocol Connector found!");
          html_found = true;
          break;
        }
      }
    }

    if (!html_found) {
      log.error("HTML Connector not found in server.xml. Configuration failed");
      throw new Exception("updatePort failed, HTML connector not found");
    }

    log.info("Setting port " + portnum + " in server.xml");
    map = conn.getAttributes();
    port = map.getNamedItem("port");
    // The port string from the properties is stored as given, for example "8080", with no numeric
    // check.
    port.setNodeValue(portnum);
    log.info("Port number successully set.");
  }

  /**
   * save the parsed document to the given file
   * @param filename file to write
   */
  public void save(File filename) throws IOException {
    log.info("Begin saving " + filename.getName());
    try {
      // The file is always written as UTF-8.
      Writer out = new OutputStreamWriter(new FileOutputStream(filename), "UTF8");

      // The null second argument means the serializer uses its default output format.
      XMLSerializer serial = new XMLSerializer(out, null);

      log.debug("begginning serialization");
      serial.serialize(doc);
      log.debug("serialization complete");
      out.close();
    } catch (IOException ioe) {
      log.error("IOException caught in TomcatGenCfg.save()");
      log.info(ioe.toString());
      log.warn("Save Failed!");
      throw ioe;
    }


  }

}
