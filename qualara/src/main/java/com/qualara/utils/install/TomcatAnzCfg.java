package com.qualara.utils.install;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>
 * TomcatAnzCfg deletes the Orion directory on request and copies the Analyzer6 war
 * into its own lib subdir. 
 * </p>
 */

public class TomcatAnzCfg implements WebServCfgInterface {
	
	/** The following are key values in the properties file passed in */
	private static final String PROP_DEL_ORION = "DELETE_ORION";
	
	/**
	 * These fields are static and shared by all instances. setProperties on any instance changes
	 * what the static copy methods use.
	 */
	private static Logger log;
	private Properties properties;
	private static String instloc;
	private static String tomcatDir;
	
	public TomcatAnzCfg() {
		log = Logger.getLogger(TomcatAnzCfg.class);
	}
	
	public void setProperties(Properties props) {
		properties = props;
		// instloc is joined directly with "bin/", "lib/" and "Orion", so it must end with a
		// separator. tomcatDir is appended to instloc, for example "/opt/app/" plus "tomcat" gives
		// "/opt/app/tomcat/common/lib/ess_japi.jar".
		instloc = properties.getProperty(WebServCfgInterface.PROP_INSTLOC);
		tomcatDir = properties.getProperty(WebServCfgInterface.PROP_WEBSERV_DIR);
		log.debug("instloc=" + instloc);
		log.debug("tomcatDir=" + tomcatDir);
	}

	public void run() throws Exception {
		
		try {
			// A failed Orion delete is only logged and does not stop the war copy.
			deleteOrion();
			copyAnzWar();
		}
		catch(Exception e) {
			log.error("TomcatAnzCfg.run() FAILED!!!!!");
			log.info(e.toString());
			throw e;
		}
	}
	
	public void setLoggerLevel(Level level) {
		log.setLevel(level);
	}

	/**
	 * Each jar is moved with renameTo, so it no longer exists under bin afterwards. The second jar
	 * is tried only if the first succeeded.
	 */
	public static void copyEssJars() throws Exception {
		try {
			log.info("Begin copying Essbase Jars");
			
			String file = "ess_japi.jar";
			if(!copyFileOverwrite(instloc + "bin/" + file, instloc + tomcatDir + 
					"/common/lib/" + file)) throw new Exception("Unable to copy " + file);
			
			file = "ess_es_server.jar";
			if(!copyFileOverwrite(instloc + "bin/" + file, instloc + tomcatDir + 
					"/common/lib/" + file)) throw new Exception("Unable to copy " + file);
			
			log.info("Finished copying Essbase Jars");
		}
		catch(Exception e) {
			log.error("Exception caught while copying Essbase Jars!");
			log.info(e.toString());
			throw e;
		}
	}
	
	public void deleteOrion() {
		log.info("Attempting to delete Orion.");
		
		String delorion = null;
		try {
			// if this should fail, put up the default and carry on.
			delorion = properties.getProperty(PROP_DEL_ORION);
		}
		catch(Exception e) {
			delorion = "FALSE";
		}
		
		/* check to see if the delete orion flag is true */
		if((delorion == null) || !(delorion.equalsIgnoreCase("TRUE"))) {
			log.warn("Orion will not be deleted, due to request.");
			return;
		}
		
		/* check and see if the orion directory exists */
		File orionDir = new File(instloc + "Orion");
		if(orionDir.exists() && (orionDir.isDirectory())) {
			if(deleteFileRecurse(instloc + "Orion"))
				log.info("Successfully deleted Orion.");
			else
				log.error("Unable to delete Orion directory!");
		}
		else {
			log.info("Orion Directory does not exist.");
		}
		
	}
	
	/**
	 * moves one file onto another, overwriting the dest file if it
	 * already exists. 
	 * @param file the file to move from
	 * @param dest the file to move to.
	 * @return true if action was successful. 
	 */
	private static boolean copyFileOverwrite(String file, String dest) {
		log.debug("copying " + file + " to " + dest);
		File f = new File(file);
		if(!f.exists()) {
			log.warn(file + " does not exist!");
			return false;
		}
		
		File fdest = new File(dest);		
		// The old destination is deleted before the rename. If the rename then fails, neither the
		// old nor the new destination file is present.
		if(fdest.exists()) {
			log.debug("attempting to delete " + dest);
			if(!fdest.delete()) {
				log.error("Could not overwrite " + dest);
				return false;			
			}
			else log.debug("Old file deleted.");
		}

		return f.renameTo(fdest);
	}

	/**
	 * Deletion is depth-first and stops at the first entry that cannot be deleted, leaving the
	 * remaining entries. A missing path returns false.
	 */
	private static boolean deleteFileRecurse(String path) {
		log.debug("Deleting: " + path);
		File obj = new File(path);
		
		if(!obj.isDirectory()) {
			return obj.delete();
		}
		
		File[] contents = obj.listFiles();
		for(int i=0; i<contents.length; i++) {
			if(!(deleteFileRecurse(contents[i].getAbsolutePath()))) return false;
		}

		return obj.delete();
	}	

	/**
	 * This method copies the Analyzer6 War File.
	 *
	 * @throws Exception if there was a catastrophic failure.
	 */
	public static void copyAnzWar() throws Exception {
		log.info("Begin copying Analyzer6.war");
		
		try {
			File dir = new File(instloc + "lib/Analyzer6/");
			// The result of mkdirs is not checked. If the directory cannot be made, the move fails
			// and an exception is thrown.
			dir.mkdirs();
			
			String file = "Analyzer6.war";
			if(!copyFileOverwrite(instloc + "lib/" + file, instloc + "lib/Analyzer6/" + 
					file)) throw new Exception("Unable to copy " + file);
			
			log.info("Finished copying Analyzer6.war");
		}
		catch(Exception e) {
			log.error("Exception caught while copying Analyzer6 War!");
			log.info(e.toString());
			throw e;
		}
	}	
}
