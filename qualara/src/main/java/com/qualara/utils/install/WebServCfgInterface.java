package com.qualara.utils.install;

import java.util.Properties;

import org.apache.log4j.Level;

/**
 * Configurators named by CONFIG_CLASSNAME properties are created by reflection, so each one needs
 * a public no-arg constructor.
 */
public interface WebServCfgInterface {


   public static final String PROP_INSTLOC = "INSTALL_LOCATION";
   public static final String PROP_PORTNUM = "PORT_NUMBER";
   public static final String PROP_WEBSERV_ARCHIVE = "WEBSERV_ARCHIVE";
   public static final String PROP_WEBSERV_DIR = "WEBSERV_ROOT_DIR";
   /**
    * Any key starting with this prefix, e.g. CONFIG_CLASSNAME01, names one configurator.
    */
   public static final String PROP_CONFIG_CLASS = "CONFIG_CLASSNAME";
  /**
   * must call this after instantiating the class
   * @param props
   */
  public void setProperties(Properties props);

  /**
   * Run the configurator class
   */
  public void run() throws Exception;

  /**
   * set the level detail for the log file of this class
   * @param level
   */
  public void setLoggerLevel(Level level);

}
