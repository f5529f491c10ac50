package com.qualara.install.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * This class is used to run a command in DOS. It creates a temporary BAT file
 * in the given start directory and then runs it, waiting for it to finish.
 */
public class RunDOSCmd extends CustomCodeAction
{
	// IA Variables
	private static final String VARIABLE_STATUS = "$VAR_RUNDOS_STATUS$";
	private static final String VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
	private static final String VARIABLE_EXEC = "$VAR_RUNDOS_EXEC$";
	private static final String VARIABLE_ARGS = "$VAR_RUNDOS_ARGS$";
	private static final String VARIABLE_DIR = "$VAR_RUNDOS_DIR$";
	// properties file keys
	private static final String MESSAGE_KEY = "RUNDOS_MESSAGE";
	/**
	 * Fixed name in the start directory, so two runs against the same directory share and
	 * overwrite one file.
	 */
	private static final String BATFILE = "TEMP.bat";
	
	// IA variables
	private String executable;
	private String args;
	private String startDir;

	public void install(InstallerProxy ip)
	{
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		executable = ip.substitute(VARIABLE_EXEC);
		args = ip.substitute(VARIABLE_ARGS);
		startDir = ip.substitute(VARIABLE_DIR);

		System.out.println("INFO: Creating bat file.");
		// The steps stop at the first failure, and each failure sets its own error description
		// key.
		if (!createBat(executable, args, startDir))
		{
			System.out.println("ERROR: Unable to create bat file.");
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("RUNDOS_CREATEBAT"));
			return;
		}
		
		System.out.println("INFO: Calling bat file.");
		if (!callBat(startDir))
		{
			System.out.println("ERROR: Calling bat file failed.");
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("RUNDOS_CALLBAT"));
			return;
		}
		
		if (!deleteBat(startDir))
		{
			System.out.println("ERROR: Could not delete bat file.");
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("RUNDOS_DLTBAT"));
			return;
		}
		
		System.out.println("INFO: Return from bat file.");
		// This writes the literal "SUCCESS", while the error paths write values looked up through
		// getValue.
		ip.setVariable(VARIABLE_STATUS, "SUCCESS");
		
	} // end of install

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

	/*
	 * Create the DOS bat file using the exec, and the startup directory.
	 */
	private boolean createBat(String executable, String args, String dir)
	{
		File batfile = new File(dir + "\\" + BATFILE);
		try
		{
			// An existing file is reused. Its content is replaced below either way.
			if (!batfile.exists())
				batfile.createNewFile();
		}
		catch (IOException ioe)
		{
			System.out.println("ERROR: Could not create bat file!");
			ioe.printStackTrace(System.out);
			return false;
		}
		if (batfile.exists() && batfile.canWrite())
		{
			// write the contents of the file
			String sep = System.getProperty("line.separator");
			StringBuffer buffer = new StringBuffer();
			// pushd makes the start directory current, so exec.log is created or appended to
			// there.
			buffer.append("pushd \"" + dir + "\"" + sep);
			buffer.append(executable + " " + args + ">> exec.log" + sep);
			buffer.append("popd " + sep);

			// now write out the buffer
			try
			{
				FileOutputStream fos = new FileOutputStream(batfile);
				fos.write(buffer.toString().getBytes());
				fos.flush();
				fos.close();
				return true;
			}
			catch (FileNotFoundException fnfe)
			{
				fnfe.printStackTrace(System.out);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace(System.out);
			}
		}
		else
			System.out.println("ERROR: Could not create bat file!");
		return false;
	} // end createBat
	
	/*
	 * Run the temporary bat file
	 */
	private boolean callBat(String dir)
	{
		String command = dir + "\\" + BATFILE;
		System.out.println("Running " + dir + "\\" + BATFILE);
		try
		{
			System.out.println("INFO: starting process");
			// The path is one argument, so a start directory with spaces stays whole.
			Process p = Runtime.getRuntime().exec(new String[] {command});
			System.out.println("INFO: waiting for completion");
			// This blocks the installer until the batch finishes. A non-zero exit fails the call.
			p.waitFor();
			System.out.println("INFO: process finished");
			System.out.println("Process returned " + p.exitValue());
			return p.exitValue() == 0;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace(System.out);
		}
		catch (InterruptedException ie)
		{
			ie.printStackTrace(System.out);
		}
		return false;
	} // end callBat
	
	/*
	 * Hook for removing the temporary bat file; currently leaves it in place
	 * and always reports success.
	 */
	private boolean deleteBat(String dir)
	{
		return true;
	} // end deleteBat

}
