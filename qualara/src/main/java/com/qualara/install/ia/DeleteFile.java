/*
 * Deletes one file or directory tree named by an installer variable and records the result in
 * installer variables. install reads the path and a fail-on-error flag, then calls the recursive
 * delete, which empties a directory child by child before removing it. A path that does not exist
 * counts as success. The flag is held in a static field, so delete uses the value the latest
 * install call stored. Progress goes to standard output through logString.
 */
package com.qualara.install.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class DeleteFile extends CustomCodeAction {
	
	private final static String VARIABLE_STATUS = "$VAR_DLTFILE_STATUS$";
	private final static String VARIABLE_ERRORDESC = "$VAR_ERROR_DESC$";
	private final static String VARIABLE_FILE = "$VAR_DLTFILE_FILE$";
	private final static String VARIABLE_FAILONERR = "$VAR_DLTFILE_FOE$";
	private final static String MESSAGE_KEY = "DLT_MESSAGE";

	private String filepath;
	private static boolean failOnError;
	
	public void install(InstallerProxy ip) {
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		filepath = ip.substitute(VARIABLE_FILE);
		String foe = ip.substitute(VARIABLE_FAILONERR);
		// parseBoolean gives true only for "true" in any case; any other text keeps going after
		// failed children.
		failOnError = Boolean.parseBoolean(foe);
		File f = new File(filepath.trim());
		if(delete(f))
			ip.setVariable(VARIABLE_STATUS, "SUCCESS");
		else{
			ip.setVariable(VARIABLE_STATUS,"ERRORS");
			ip.setVariable(VARIABLE_ERRORDESC,ip.getValue("DLT_FAILED"));
		}
	}

	public void uninstall(UninstallerProxy uip) {
		
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}
	
	public static boolean delete(File file){
		try{
		
			logString("INFO: deleting file " + file.toString());
			
			// Returning true here lets a parent directory go on with its own removal.
			if(!file.exists()){
				logString("INFO: " + file.toString() + " doesn't exist");
				return true;
			}
			
			if(file.isDirectory()){
				logString("INFO: " + file + " is a directory");
				File [] children = file.listFiles();
				boolean thisAttempt = true;
				for(int i=0;i<children.length;i++){
					logString("INFO: calling delete on child " + children[i].getAbsolutePath());
					thisAttempt = delete(children[i]);
					// With failOnError false the loop moves past a failed child, and the
					// directory's own delete below then returns false because the directory is not
					// empty.
					if(!thisAttempt){
						logString("ERROR: failed to delete file!");
						if(failOnError)
							return false;
					}else{
						logString("INFO: deletion of " + children[i].getAbsolutePath() + " successful");
					}
				}
			}
			boolean ret =file.delete();
			if(ret){
				logString("INFO: " + file + " deleted");
			}
			return ret;
		}catch(Throwable t){
			logString(t.getMessage());
			return false;
		}
	}
	 public static void logString(String string){
	    	try{
	    		System.out.println(string);
	    	}catch(Exception e){
	    		
	    	}
	    }
	 
	 public static void logString(boolean bool){
	    	if(bool)
	    		logString("true");
	    	else
	    		logString("false");
	    }

}
