package com.qualara.utils.install;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Web Server Installer is the access class for the new generic Web Server Installer
 *
 * The parameters to this class currently are the installation location, the
 * properties file, and an indication of whether or not to turn on logging
 * which will be used for debug data.
 *<br>
 * Param1: install location<br>
 * Param2: file containing property values<br>
 * Param3: DEBUG, TRUE OR FALSE (Default)<br>
 *
 * Logging is set up on the root logger, writing to WebServInstaller.log in the
 * install location. If logging cannot be enabled, a message is printed to the screen.
 *
 * if the admin inputs "TRUE" for log level, logging will be at DEBUG level, else
 * it is not at DEBUG level (default is INFO level)
 *
 */
public class WebServInstaller {

  /**
   * All state is static and is filled in by main. loadProperties, expandWebServ and configure rely
   * on instLoc and properties being set before they are called; log is there from the start, so
   * the installer goes on without a log file when logging can't be enabled.
   */
  private static Logger log = Logger.getLogger(WebServInstaller.class);
  private static Properties properties;
  private static String instLoc;
  private static String propsfile;
  private static String debug;
  private static WebServCfgInterface wscInterface;

  public WebServInstaller() {
    new WebServInstaller("default");
  }

  /**
   *
   * Constructor sets the properties file name.
   * @param props
   */
  public WebServInstaller(String props) {
    propsfile = props;
    debug = "FALSE";
  }

  /**
   * loads the property object with the values from the Properties File
   */
  public static Properties loadProperties(String filename) throws FileNotFoundException, IOException {
    log.info("Begin loading properties");
    log.debug("Properties file is:" + filename);
    InputStream is = new FileInputStream(filename);
    Properties props = new Properties();
    log.debug("loading properties()");
    props.load(is);
    is.close();
    log.debug("props.load() finished successfully");

    //add installLocation to properties
    log.debug("adding instLoc to properties");
    props.setProperty(WebServCfgInterface.PROP_INSTLOC, instLoc);
    log.debug("instLoc =" + instLoc);
    return props;
  }

  /**
   * Create configuration class and run it
   *
   * @throws Exception
   */
  public static void configure(String classname) throws Exception {
    log.info("Beginning Configuration");

    wscInterface = createConfigClass(classname);
    log.debug("setting properties object on "
      + wscInterface.getClass().toString());
    wscInterface.setProperties(properties);
    log.debug("calling " + wscInterface.getClass().toString() + ".run()");
    wscInterface.run();

  }

  /**
   * The named class must have a public no-arg constructor. A class that does not implement
   * WebServCfgInterface fails with ClassCastException.
   */
  private static WebServCfgInterface createConfigClass(String classname)
    throws Exception {
    if (properties == null) {
      throw new Exception("properties object is null!");
    }

    log.debug("getting class name to instanctiate");
    if (classname == null) {
      throw new Exception("classname property not found!");
    }
    log.debug("classname=" + classname);
    return (WebServCfgInterface) Class.forName(classname).newInstance();
	}

  /**
   * The appender goes on the root logger, so output from every logger, configurators included,
   * lands in WebServInstaller.log. Any value other than "TRUE" (case ignored) gives INFO.
   */
  public static boolean enableLogging(String debug) {
    try {
      Logger root = Logger.getRootLogger();

      FileAppender appender = new FileAppender(new PatternLayout(), instLoc + "/WebServInstaller.log");
      root.addAppender(appender);

      if (debug.equalsIgnoreCase("TRUE")) {
        root.setLevel(Level.DEBUG);
      } else {
        root.setLevel(Level.INFO);
      }
	    log = Logger.getLogger(WebServInstaller.class);
	    log.info("Logging started in WebServInstaller");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Expand web server archive file to the specified location
   */
  public static void expandWebServ() throws Exception {
    log.info("Begin expanding WebServ archive");
    if (properties == null)
      throw new Exception("properties object is null!");

		String archive =
      properties.getProperty(
        WebServCfgInterface.PROP_WEBSERV_ARCHIVE);
    log.debug("archive =" + archive);

		String destDir =
      properties.getProperty(
        WebServCfgInterface.PROP_WEBSERV_DIR);
    log.debug("destDir =" + destDir);

		if (archive != null && destDir != null) {
			try {
				ArchiveExpander arc = new ArchiveExpander(instLoc + archive, instLoc + destDir);
        log.debug("calling ArchiveExpander.expandArc()");
				arc.expandArc();
        log.debug("ArchiveExpander.expandArc() finished");
			} catch (Exception e) {
        log.error("Expansion of WebServ Archive failed!");
				throw e;
			}
		} else {
      log.info("Unable to expand Archive: Variables not set!");
			throw new Exception ("Unable to expand Web Archive: Variables not set!");
		}
	}

  /**
   * Build list of configuration callout classes by scanning the properties file
   * and looking for CONFIG_CLASSNAME keys.  Names are sorted into natural
   * order so that they are executed in the correct order.
   */
  private static String[] collectConfigurationCalloutClasses(Properties p) {
    ArrayList classes = new ArrayList();
    ArrayList configKeys = new ArrayList();

    // find all 'CONFIG_CLASSNAME' keys
    for (Enumeration keys = p.keys(); keys.hasMoreElements(); ) {
      String key = (String) keys.nextElement();
      // The bare key CONFIG_CLASSNAME matches as well.
      if (key.startsWith(WebServCfgInterface.PROP_CONFIG_CLASS)) {
        configKeys.add(key);
      }
    }

    // sort 'CONFIG_CLASSNAME' keys into natural order so that they are executed
    // in the correct order
    Collections.sort(configKeys);

    //discover any names
    for (Iterator iter = configKeys.iterator(); iter.hasNext();) {
      String key = (String) iter.next();
      String configClassName = p.getProperty(key);
      classes.add(configClassName);
    }

    return (String[]) classes.toArray(new String[classes.size()]);
  }

  public static void main(String[] args) {
    if (args.length < 2) {
      System.out.println("WebServInstaller.main() requires atleast 2 paramater to run!");
      System.out.println("Param1: install location");
      System.out.println("Param2: file containing property values");
      System.out.println("Param3: DEBUG, TRUE OR FALSE (Default)");
      return;
    }

    //set instance vars
    instLoc = args[0];
    // Appends a trailing separator so later concatenations such as instLoc + archive form valid
    // paths.
    if ( instLoc.charAt( instLoc.length() - 1 ) != '/' &&
         instLoc.charAt( instLoc.length() - 1 ) != '\\')
      instLoc += '/';

    propsfile = args[1];

    debug = "FALSE";
    if (args.length >= 3)
      debug = args[2];

   //the log file is set if logging is successfully enabled
   if (!enableLogging(debug)) {
      System.out.println("Logging failed! Log will not be produced!");
	 }

    // Order matters: the archive is expanded before the configurators run, because they edit files
    // inside the expanded directory, such as conf/server.xml.
    try {
      //load properties
      properties = loadProperties(propsfile);
      log.info("Properties Loaded.");

      //expand the archive
      expandWebServ();
      log.info("Web Server Expanded");

      //discover configuration callout classes and run them
      String[] calloutClasses = collectConfigurationCalloutClasses(properties);
      // Configurators run in sorted key order. The first one that throws stops the rest.
      for (int i = 0; i < calloutClasses.length; i++) {
        String calloutClass = calloutClasses[i];
        configure(calloutClass);
      }

      //SUCCESS
      log.info("WEB SERVER INSTALLER COMPLETED SUCCESSFULLY");
    } catch (FileNotFoundException fnfe) {
      log.fatal("Properties file not found!");
      log.info(fnfe.toString());
      log.warn("WEB SERVER INSTALLER FAILED!");
    } catch (IOException ioe) {
      log.fatal("Problem loading properties file!");
      log.info(ioe.toString());
      log.warn("WEB SERVER INSTALLER FAILED!");
    } catch (Exception e) {
      log.fatal("Exception caught in WebServInstaller.main()!");
      log.info(e.toString());
      log.warn("WEB SERVER INSTALLER FAILED!");
    }

  }
}
