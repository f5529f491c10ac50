/*
 * Finds the newest Python version recorded in the Windows registry and publishes its install
 * folder and version through installer variables. install lists the subkeys of the Python root
 * key, picks the one with the largest numeric value, and reads two string values under that
 * version's key. A missing root key counts as success, with "no Python" text in both outputs. A
 * registry service error or a version name that is not a number sets the status, description,
 * location and version variables to error values.
 */
package com.qualara.install.ia;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class GetWinPythonInfo extends CustomCodeAction {
	public static final String VARIABLE_STATUS="$VAR_WINPYTHON_STATUS$";
	public static final String VARIABLE_ERROR_DESC="$VAR_ERROR_DESC$";
	public static final String VARIABLE_LOC="$VAR_WINPYTHON_LOC$";
	public static final String VARIABLE_VER="$VAR_WINPYTHON_VER$";
	public static final String MESSAGE_KEY="WINPYTHON_MESSAGE";
	
	private static final String PYTHON_ROOT_KEY="Software\\Python\\PythonCore\\";
	private String pythonLoc;
	private String pythonVer;
	
	public void install(InstallerProxy ip) {
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		
		pythonLoc="UNKNOWN";
	    pythonVer="UNKNOWN";
		Win32RegistryService registry = (Win32RegistryService) ip.getService(Win32RegistryService.class);
		try{
			int hive = 4;
			if(!registry.keyExists(hive,PYTHON_ROOT_KEY)){
				ip.setVariable(VARIABLE_STATUS,ip.getValue("SUCCESS"));
				ip.setVariable(VARIABLE_LOC,ip.getValue("WINPYTHON_NOPYTHON"));
				ip.setVariable(VARIABLE_VER,ip.getValue("WINPYTHON_NOPYTHON"));
				System.out.println("No Python found.");
				return;
			}
			
			
			String [] versions = registry.getSubkeyNames(hive,PYTHON_ROOT_KEY);			
			// Subkey names are parsed as numbers and the largest wins, e.g. "2.4" and "2.5" give
			// 2.5. A name that is not a number, such as "2.5-32", fails the read below.
			double max_ver = 0.0;
			double this_ver;
			for(int i=0;i<versions.length;i++){
				this_ver = Double.parseDouble(versions[i]);
				if(this_ver>max_ver)
					max_ver=this_ver;
			}
			
			// The version is appended in its double form, so the key read is the one whose name
			// prints like the parsed number, e.g. "2.5" gives ...\2.5\InstallPath\.
			pythonLoc = registry.getStringValue(hive,PYTHON_ROOT_KEY + max_ver + "\\InstallPath\\","",true);
			pythonVer = registry.getStringValue(hive,PYTHON_ROOT_KEY + max_ver + "\\InstallPath\\InstallGroup\\","",true);
			// Removes "Python " wherever it occurs, e.g. "Python 2.5" becomes "2.5".
			pythonVer = pythonVer.replaceAll("Python ", "");
			ip.setVariable(VARIABLE_STATUS,ip.getValue("SUCCESS"));
			ip.setVariable(VARIABLE_LOC,pythonLoc);
			ip.setVariable(VARIABLE_VER,pythonVer);
		
		}catch(ServiceException | NumberFormatException se){
			System.out.println("UNABLE TO retrieve registry key! ");
			se.printStackTrace(System.out);
			ip.setVariable(VARIABLE_STATUS,ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC,ip.getValue("WINPYTHON_ERROR_READ"));
			ip.setVariable(VARIABLE_LOC,ip.getValue("WINPYTHON_STATUS_ERR"));
			ip.setVariable(VARIABLE_VER,ip.getValue("WINPYTHON_STATUS_ERR"));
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

}
