package com.qualara.install.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * This class runs the MSI installer package named by an IA variable. It
 * builds an equivalent BAT file in the destination directory and then runs it.
 */
public class RunMSIInstaller extends CustomCodeAction
{
	// IA Variables
	private static final String VARIABLE_DESTDIR = "$DESTINATION_DIRECTORY$";
	private static final String VARIABLE_STATUS = "$VAR_MSI_STATUS$";
	private static final String VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
	private static final String VARIABLE_MSIFILE = "$VAR_MSI_MSIFILE$";
	// properties file keys
	private static final String MESSAGE_KEY = "MSI_MESSAGE";

	// IA variables
	private String msiFile;
	private String destDirectory;

	public void install(InstallerProxy ip)
	{
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		msiFile = ip.substitute(VARIABLE_MSIFILE);
		destDirectory = ip.substitute(VARIABLE_DESTDIR);

		// now build the BAT file that runs the MSI file
		String command = "call \"" + msiFile
				+ "\" /qb! ALLUSERS=1 TARGETDIR=\"" + destDirectory + "\"";
		// The file goes into destDirectory, with or without a trailing separator. For example,
		// "C:\App" gives "C:\App\runMSI.bat".
		File bat = new File(destDirectory, "runMSI.bat");
		try
		{
			// FileOutputStream below replaces any earlier content of the file.
			if (!bat.exists() || bat.isDirectory())
				bat.createNewFile();
			FileOutputStream fos = new FileOutputStream(bat);
			fos.write(command.getBytes());
			fos.flush();
			fos.close();
		}
		catch (FileNotFoundException fnfe)
		{
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip
					.getValue("MSI_ERROR_MISSING"));
			fnfe.printStackTrace(System.out);
			return;
		}
		catch (IOException ioe)
		{
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip
					.getValue("MSI_ERROR_CREATE"));
			ioe.printStackTrace(System.out);
			return;
		}

		try
		{
			// run the BAT file
			// The path is one argument, so a destination with spaces stays whole.
			command = bat.getPath();
			Process p = Runtime.getRuntime().exec(new String[] {command});
			// A nonzero exit code means the MSI package failed or was cancelled.
			if (p.waitFor() == 0)
				ip.setVariable(VARIABLE_STATUS, "SUCCESS");
			else
			{
				ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
				ip.setVariable(VARIABLE_ERROR_DESC, ip
						.getValue("MSI_ERROR_FAILED"));
			}
		}
		catch (IOException ioe)
		{
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip
					.getValue("MSI_ERROR_FAILED"));
			ioe.printStackTrace(System.out);
		}
		catch (InterruptedException ie)
		{
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip
					.getValue("MSI_ERROR_INTERUPT"));
			ie.printStackTrace(System.out);
		}

	} // end of method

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
