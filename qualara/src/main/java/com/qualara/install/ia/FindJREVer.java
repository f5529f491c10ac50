/*
 * Decides whether the version this installer delivers should replace the JRE already under the
 * destination directory. install reads jvm.version from the properties file there and passes both
 * strings to compareVersions. It stores the "TRUE" or "FALSE" result in the upgrade variable, with
 * status SUCCESS. A missing, unreadable or failing file sets status ERRORS and an error
 * description instead, and the upgrade variable is not set.
 */
package com.qualara.install.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Sets $VAR_FINDJRE_UPGRADE$ by comparing the version in $VAR_FINDJRE_VERSION$ with jvm.version
 * from jre/jvm.properties under the destination.
 */
public class FindJREVer extends CustomCodeAction
{

	private final static String VARIABLE_STATUS = "$VAR_FINDJRE_STATUS$";
	private final static String VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
	private final static String VARIABLE_DESTDIR = "$DESTINATION_DIRECTORY$";
	private final static String VARIABLE_VERSION = "$VAR_FINDJRE_VERSION$";
	private final static String VARIABLE_UPGRADE = "$VAR_FINDJRE_UPGRADE$";
	private final static String MESSAGE_KEY = "FINDJRE_MESSAGE";
	/**
	 * Appended straight to the destination string, so a destination of "C:\app" yields
	 * "C:\app/jre/jvm.properties" without needing a trailing separator.
	 */
	private final static String PROP_FILE = "/jre/jvm.properties";
	private final static String PROP_KEY = "jvm.version";

	private String installLocation;
	private String javaVersion;
	private String upgrade;

	
	public void install(InstallerProxy ip) 
	{
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		installLocation = ip.substitute(VARIABLE_DESTDIR);
		javaVersion = ip.substitute(VARIABLE_VERSION);
		// Only written to the installer variable after a successful comparison; each error path
		// returns without setting it.
		upgrade = "TRUE";
		try{
			
			File f = new File(installLocation + PROP_FILE);
			// Treated like FileNotFoundException, so both paths report FINDJRE_FNF.
			if(!f.exists() || !f.canRead()){
				// Status here is the literal "ERRORS" text, not a looked-up value, and the success
				// and catch paths likewise store literal text.
				ip.setVariable(VARIABLE_STATUS, "ERRORS");
				ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("FINDJRE_FNF"));
				return;
			}
				
			FileInputStream fis = new FileInputStream(f);
			Properties props = new Properties();
			props.load(fis);
			fis.close();
			String existing_version = props.getProperty(PROP_KEY);
			
			// The delivered version goes first, so "TRUE" means it is the same as or newer than
			// the installed one.
			upgrade = compareVersions(javaVersion,existing_version);
			ip.setVariable(VARIABLE_UPGRADE, upgrade);
			ip.setVariable(VARIABLE_STATUS, "SUCCESS");
			System.out.println("upgrade is: " + upgrade);
			
		}catch(FileNotFoundException fnfe){
			ip.setVariable(VARIABLE_STATUS, "ERRORS");
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("FINDJRE_FNF"));
		}catch(IOException ioe){
			ip.setVariable(VARIABLE_STATUS, "ERRORS");
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("FINDJRE_READ"));
		}

	}

	
	public void uninstall(UninstallerProxy uip) {}
	public String getInstallStatusMessage() {return null;}
	public String getUninstallStatusMessage() {return null;}

	/**
	 * Reads fixed character positions, so both strings must look like "1.4.2_05": single digits at
	 * 0, 2 and 4, and the patch from index 6. Returns "TRUE" when delVer is newer or equal, and
	 * "FALSE" when extVer is newer. Example: "1.4.2_05" against "1.4.2_03" compares patches 5 and
	 * 3 and returns "TRUE".
	 */
	private String compareVersions(String delVer, String extVer){
		
		System.out.println("");
		System.out.println("Comparing " + delVer + " to " + extVer);
		
	
		int del_Major = Integer.parseInt(delVer.substring(0,1));
		int ext_Major = Integer.parseInt(extVer.substring(0,1));
		
					
		if(ext_Major>del_Major)
			return "FALSE";
		else if(ext_Major<del_Major)
			return "TRUE";
					
		int del_Minor = Integer.parseInt(delVer.substring(2,3));
		int ext_Minor = Integer.parseInt(extVer.substring(2,3));
		if(ext_Minor>del_Minor)
			return "FALSE";
		else if(ext_Minor<del_Minor)
			return "TRUE";
		
		int del_Slip = Integer.parseInt(delVer.substring(4,5));
		int ext_Slip = Integer.parseInt(extVer.substring(4,5));
		if(ext_Slip>del_Slip)
			return "FALSE";
		else if(ext_Slip<del_Slip)
			return "TRUE";
		
		// The patch takes the rest of the string as a number, so "05" parses as 5 and "1.4.2_10"
		// is newer than "1.4.2_9".
		int del_Patch = Integer.parseInt(delVer.substring(6));
		int ext_Patch = Integer.parseInt(extVer.substring(6));
		if(ext_Patch>del_Patch)
			return "FALSE";
		else if(ext_Patch<del_Patch)
			return "TRUE";
		
		// versions are equal
		return "TRUE";
	}
	
}
