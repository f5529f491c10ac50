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

/*
 * Class to run the Package Manager from the install.
 */
public class RunPackageManager extends CustomCodeAction
{
	/**
	 * Both classes are loaded by name from the setup directory at run time rather than linked at
	 * compile time.
	 */
	private static final String PACKAGEMAN_CLASS = "com.qualara.setup.packagemanager.cli.CLIPlatformPackageTool";
	private static final String FILES_CLASS = "com.qualara.setup.deploy.Files";
	private static final String INST_KEY = "INSTALL_DIR_KEY";
	// IA varaibles
	public static final String VAR_DEST_DIR = "$DESTINATION_DIRECTORY$";
	public static final String VARIABLE_RPM_STATUS = "$VAR_RPM_STATUS$";
	public static final String VARIABLE_RPM_USER = "$VAR_RPM_USER$";
	public static final String VARIABLE_RPM_PASSWORD = "$VARIABLE_RPM_PASSWORD$";
	public static final String VARIABLE_RPM_PACKAGEDIR = "$VARIABLE_RPM_PACKAGEDIR$";
	// IA keys (to messages.properties)
	public static final String MESSAGE_RPM_KEY = "RPM_MESSAGE";

	// IA Variables
	private static String retVal;
	private static String user;
	private static String password;
	private static String instloc;
	private static String packageDir;

	/*
	 * This method gathers the libraries from the installer setup directory. It
	 * then uses the classes from that location to run the Package Manager with
	 * all packages present in the directory named by the IA variable
	 * "$VARIABLE_RPM_PACKAGEDIR$" under the install directory.
	 */
	public void install(InstallerProxy ip)
	{
		ip.setProgressStatusText(ip.getValue(MESSAGE_RPM_KEY));
		user = ip.substitute(VARIABLE_RPM_USER);
		password = ip.substitute(VARIABLE_RPM_PASSWORD);
		instloc = ip.substitute(VAR_DEST_DIR);
		packageDir = ip.substitute(VARIABLE_RPM_PACKAGEDIR);
		System.out.println("user is: " + user);
		System.out.println("instloc is: " + instloc);

		// confirm the existence of the files that will be needed
		File f = new File(instloc + "/setup");
		// A missing setup directory ends the action before the context class loader is touched.
		if (!(f.exists() && f.isDirectory()))
		{
			retVal = "BAD_PATH";
			System.out.println(this.getClass().getName()
					+ "was unable to find the directory" + instloc + "/setup");
			ip.setVariable(VARIABLE_RPM_STATUS, retVal);
			return;
		}

		// Saved so the finally block can restore the installer's loader on every path.
		ClassLoader cache_cl = Thread.currentThread().getContextClassLoader();
		try
		{
			// setup the dynamic class loader..Reflection at work
			URL[] urls = getDirListings(instloc);
			URLClassLoader classloader = new URLClassLoader(urls);
			// set the current (installshield) thread to use this loader.
			Thread.currentThread().setContextClassLoader(classloader);

			// get the deferred class "Files", then the deferred constants
			// INSTALL_DIR_KEY and get its value
			Class files = classloader.loadClass(FILES_CLASS);
			Field instKey = files.getField(INST_KEY);
			// INSTALL_DIR_KEY is read as a static field, so the argument passed to get is ignored.
			String keyVal = (String) instKey.get(files);
			// insert the key value pair as a system property.
			System.setProperty(keyVal, instloc);

			// now get the deferred CLIPlatformPackageTool class
			Class pacman = classloader.loadClass(PACKAGEMAN_CLASS);
			// create an instance of the CLIPlatformPackageTool.
			pacman.newInstance();

			// get the package list
			String packages = createPackageList(instloc);

			// now get the "execute" method
			Method exe = null;
			Method[] methods = pacman.getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				// This takes the first public method whose name starts with "execute", in
				// getMethods order, which is unspecified. The method must take three arguments and
				// return an Integer.
				if (methods[i].getName().startsWith("execute"))
				{
					exe = methods[i];
					break;
				}
			}

			// now run the method execute(user, password, packagelist)
			if (exe != null)
			{
				Object[] arglist = new Object[3];
				arglist[0] = user;
				arglist[1] = password;
				// package list built by createPackageList
				arglist[2] = packages;
				// invoke the method
				Integer retobj = (Integer) exe.invoke(pacman.newInstance(), arglist);
				retVal = evaluateStatus(retobj.intValue());
				System.out.println("retVal is: *" + retVal + "*");
			}
			else
				throw new Exception("execute method not found!");
		}
		catch (MalformedURLException mue)
		{
			mue.printStackTrace();
			retVal = "BAD_URLS";
		}
		catch (Exception e)
		{
			// Every other failure also maps to BAD_URLS, including reflection errors and
			// exceptions thrown by execute.
			e.printStackTrace();
			retVal = "BAD_URLS";
		}
		finally
		{
			// set the context back to the original
			Thread.currentThread().setContextClassLoader(cache_cl);
		}
		ip.setVariable(VARIABLE_RPM_STATUS, retVal);
	} // end install

	/*
	 * This method creates a single string which is a space separated list of
	 * all the packages in the package directory. This is used as an argument
	 * for the package manager tool
	 */
	private String createPackageList(String path)
	{
		File dir = new File(path + "/" + packageDir);
		if (!(dir.exists() && dir.isDirectory()))
		{
			System.out.println("No Packages found!");
			return null;
		}
		File[] packages = dir.listFiles();
		StringBuffer buffer = new StringBuffer();
		// The command word comes first, then each path in single quotes. For example, a.package
		// and b.txt give "install '/opt/app/pkgs/a.package'", and a directory with no packages
		// gives just "install".
		buffer.append("install");
		for (int i = 0; i < packages.length; i++)
		{
			// verify that the files end with a package extension
			if (packages[i].getName().endsWith(".package"))
				// a space separates the items in the list
				buffer.append(" '" + packages[i].getAbsolutePath() + "'");
		}
		return buffer.toString();
	} // end createPackageList

	/*
	 * This method maps the return code of the package manager to the correct
	 * string.
	 */
	private String evaluateStatus(int rc)
	{
		// 0 maps to SUCCESS, 1 to WARNINGS, -2 to AUTH_FAILED and -99 to PROC_EXIT. Any other code
		// becomes ERROR.
		int value = 0;
		switch (rc)
		{
		// the values of the PackageManagerTool to valid logic
		case 0:
			value = 0;
			break;
		case -1:
			value = -1;
			break;
		case -2:
			value = -2;
			break;
		case 1:
			value = 1;
			break;
		case -99:
			value = -99;
			break;
		default:
			value = -1;
		}
		switch (value)
		{
		case -1:
			return "ERROR";
		case -2:
			return "AUTH_FAILED";
		case -99:
			return "PROC_EXIT";
		case 0:
			return "SUCCESS";
		case 1:
			return "WARNINGS";
		}
		return "ERROR";
	} // end evaluateStatus

	/*
	 * This method builds an array of URL from all files in the setup lib and
	 * setup ant lib directories, followed by the setup resources directory.
	 */
	private URL[] getDirListings(String path) throws MalformedURLException,
			Exception
	{
		URL[] urls = null;
		int i = 0;
		try
		{
			File libDir = new File(path + "/setup/lib");
			File antDir = new File(path + "/setup/ant/lib");
			File resDir = new File(path + "/setup/resources");
			// The lib and resources directories must both exist and be directories.
			if ((!libDir.exists()) || (!resDir.exists()))
				throw new Exception("ERROR: Directory does not exist.");
			else if ((!libDir.isDirectory()) || (!resDir.isDirectory()))
				throw new Exception("ERROR: Path is not a directory.");
			File[] files = libDir.listFiles();
			File[] antfiles = antDir.listFiles();
			// The extra slot holds the resources directory. With 5 lib files and 2 ant files the
			// array has 8 entries, and resources goes in index 7.
			urls = new URL[files.length + antfiles.length + 1];

			URL thisURL;
			for (i = 0; i < files.length; i++)
			{
				thisURL = files[i].toURL();
				urls[i] = thisURL;
			}
			// i continues from the first loop, so the ant entries follow the lib entries with no
			// gap.
			for (int j = 0; j < antfiles.length; j++)
			{
				thisURL = antfiles[j].toURL();
				urls[i] = thisURL;
				i++;
			}
			// add the resource directory to the set to load the messages
			// properties.
			thisURL = resDir.toURL();
			urls[i] = thisURL;
		}
		catch (MalformedURLException URLe)
		{
			// Rethrown as a plain Exception, so the caller's MalformedURLException branch is not
			// reached from here. Both branches set BAD_URLS anyway.
			throw new Exception("ERROR: Problem interpreting file set.");
		}
		catch (Exception e)
		{
			throw e;
		}
		return urls;
	} // end of getDirListings

	public void uninstall(UninstallerProxy uip)
	{
	}

	public String getInstallStatusMessage()
	{
		return null;
	}

	public String getUninstallStatusMessage()
	{
		return null;
	}

}
