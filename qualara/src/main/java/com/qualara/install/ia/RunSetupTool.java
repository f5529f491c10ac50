package com.qualara.install.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * <P>
 * RunSetupTool launches the setup wizard from the installed setup libraries.
 * 
 * </P>
 */
public class RunSetupTool extends CustomCodeAction {
    /** The setup wizard class whose main method is invoked */
    private static final String ISAT_CLASS = "com.qualara.setup.isat.ui.WizardLauncherSplash";
    
    private static final String FILES_CLASS = "com.qualara.setup.deploy.Files";
    private static final String INST_KEY = "INSTALL_DIR_KEY";
    
    /** status variable set by the action */
    private static final String VARIABLE_RSTLAUNCH_STATUS = "$VAR_RSTLAUNCH_STATUS$";
    
    private static final String VARIABLE_DESTINATION_DIR = "$DESTINATION_DIRECTORY$";
    
    
    /** Key which points to the message displayed by StatusMonitor */
    private static final String MESSAGE_RSTLAUNCH = "RSTLAUNCH_MESSAGE";
    
    private String resolvedInstLoc;
    
    public void install(InstallerProxy ip) {
        ip.setProgressStatusText(ip.getValue(MESSAGE_RSTLAUNCH));
        
        resolvedInstLoc = ip.substitute(VARIABLE_DESTINATION_DIR);
        
                // run RST
        try {
            // The destination directory is trimmed, and its setup/lib and setup/ant/lib entries
            // become the whole class path of a new loader, with setup/lib first.
            URL [] urls = getDirListings(resolvedInstLoc.trim());
            URLClassLoader classLoader = new URLClassLoader(urls);
            System.out.println("About to get classloader");
            Class files = classLoader.loadClass(FILES_CLASS);
            
            // INST_KEY is read as a static field; the object passed to get is ignored for static
            // fields. A non-String value fails the cast and sets ERRORS.
            Field instKey = files.getField(INST_KEY);
            String keyVal = (String) instKey.get(files);
            System.out.println("setting property " + keyVal + "to " + resolvedInstLoc);
            // The property named by that field holds the install location. It is set before the
            // wizard class is loaded, so it is already in place when the wizard starts.
            System.setProperty(keyVal,resolvedInstLoc);
                    
                
            Class wiz = classLoader.loadClass( ISAT_CLASS );
            // The instance is discarded. The wizard class still needs an accessible no-argument
            // constructor, or the exception path sets ERRORS.
            wiz.newInstance();
            Method main = null;
            Method[] methods = wiz.getMethods();
            // The first public method whose name starts with "main" is taken. getMethods returns
            // methods in no fixed order.
            for (int j=0; j<methods.length; j++) {
                if (methods[j].getName().startsWith("main")) {
                    main = methods[j];
                    break;
                }
            }
            if (main == null) {
                throw new Exception("main method not found!");
            }
            Object [] arglist = new Object[1];
            System.out.println("Attempting to run Setup in Swing mode.");
            String [] args = { "" };
            // The String array is wrapped in an Object array so invoke passes it as the single
            // String[] parameter rather than spreading it as separate arguments.
            arglist[0] = args;

            System.out.println("About to invoke main");
            // This blocks until main returns. SUCCESS is set only after that, and any exception it
            // throws lands in the ERRORS path.
            main.invoke(wiz, arglist);
            System.out.println("Normal exit");
            ip.setVariable(VARIABLE_RSTLAUNCH_STATUS, "SUCCESS");
        }
        catch(Exception e) {
            e.printStackTrace();
            System.out.println(e.getCause());
            System.out.println(e.getMessage());
            ip.setVariable(VARIABLE_RSTLAUNCH_STATUS, "ERRORS");
            return;
        }
        catch(Throwable t) {
            t.printStackTrace();
            ip.setVariable(VARIABLE_RSTLAUNCH_STATUS, "ERRORS");      
            return;
        }
	}

	public void uninstall(UninstallerProxy uip) {
	}
	
	public String getInstallStatusMessage() {
		return "Running the Setup class!!!";
	}
	
	public String getUninstallStatusMessage() {
		return null;
	}

    /**
     * <P>
     * Method which returns the URLs of all the files in the setup lib
     * and setup ant lib dirs. Used to add jars to the
     * classpath so that they can be called locally.
     * </p>
     * 
     * @param path -
     *            the full path to where the <b>setup/lib</b> dir lives
     * @return an array of URLs to every file in the setup/lib and setup/ant/lib dirs.
     */
    public URL[] getDirListings(String path) throws Exception {
        URL[] urls = null;
        URL thisURL = null;
        int i=0;

        try {
            File dir = new File(path + "/setup/lib");
            File antDir = new File(path + "/setup/ant/lib");
            // Both directories must exist and be directories. Otherwise no URLs are built and the
            // caller records ERRORS.
            if(!dir.exists() || !antDir.exists() ) throw new Exception(
                    "ERROR: Directory does not exist.");

            if(!dir.isDirectory() || !antDir.isDirectory() ) throw new Exception(
                    "ERROR: Path is not a directory.");

            // Every entry is listed, not only jars, and subdirectories are included as entries
            // themselves.
            File files[] = dir.listFiles();
            File antfiles[] = antDir.listFiles();

            urls = new URL[files.length + antfiles.length];

            // setup/lib files first, then the ant lib files after them
            for(i = 0; i < files.length; i++) {
                thisURL = files[i].toURL();
                urls[i] = thisURL;
            }
            
            for(int j = 0; j < antfiles.length; j++) {
                thisURL = antfiles[j].toURL();
                // i continues from files.length, so the ant entries follow the lib entries. With 3
                // lib files and 2 ant files, they fill urls[3] and urls[4].
                urls[i] = thisURL;
                i++;
            }

            return urls;
        }
        catch(MalformedURLException URLe) {
            throw new Exception("ERROR: Problem interpreting file set.");
        }
        catch(Exception e) {
            throw e;
        }
    }
}
