package com.qualara.install.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <P>
 * RunUNIXCmd runs a UNIX command through a temporary shell script.
 * 
 * </P>
 */
public class RunUNIXCmd extends CustomCodeAction {
	
	/** variables set by the action */
	private static final String VARIABLE_STATUS = "$VAR_RUNUNIX_STATUS$";
	private static final String VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
	
	/** user variables read by the action */
	private static final String VARIABLE_EXEC = "$VAR_RUNUNIX_EXEC$";
	private static final String VARIABLE_ARGS = "$VAR_RUNUNIX_ARGS$";
	private static final String VARIABLE_DIR = "$VAR_RUNUNIX_DIR$";
	
	/** Key which points to the message displayed by StatusMonitor */
	private static final String MESSAGE_KEY = "RUNUNIX_MESSAGE";
	
	/**
	 * A single script name is used in the start directory. An existing file of that name is reused
	 * and overwritten.
	 */
	private static final String SHELLSCRIPT = "TEMP.sh";
	
	private String executable;
	private String args;
	private String startDir;
	
	public void install(InstallerProxy ip) {
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		
		executable = ip.substitute(VARIABLE_EXEC);
		args = ip.substitute(VARIABLE_ARGS);
		startDir = ip.substitute(VARIABLE_DIR);
		
		System.out.println("INFO: Creating shell script.");
		// The steps are create, call, then delete. The first failing step sets the status and an
		// error text read from installer values, and stops.
		if(!createScript(executable, args, startDir)) {
			System.out.println("ERROR: Unable to shell script file.");
			// The status value is looked up from the installer variable named ERRORS, not the
			// literal string.
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("RUNUNIX_CREATESHELL"));
			return;
		}
		
		System.out.println("INFO: Calling shell script.");
		// Success here means only that the script started and finished. A nonzero exit code is
		// printed but does not change the status.
		if(!callScript(startDir)) {
			System.out.println("ERROR: Calling shell script failed.");
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("RUNUNIX_CALLSHELL"));
			return;
		}
		
		if(!deleteScript(startDir)) {
			System.out.println("ERROR: Could not delete script file.");
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("RUNUNIX_DLTSHELL"));
			return;			
		}
		System.out.println("INFO: Return from shell script.");
		ip.setVariable(VARIABLE_STATUS, ip.getValue("SUCCESS"));
	}

	public void uninstall(UninstallerProxy uip) {
	}
	
	public String getInstallStatusMessage() {
		return null;
	}
	
	public String getUninstallStatusMessage() {
		return null;
	}


	/**
	 * Creates the shell script if it does not already exist and overwrites its contents.
	 * 
	 * @param executable - the executable to be run.
	 * @param args - the arguments to pass to the executable
	 * @param dir - the directory where the shell script is to be created.
	 * @return true if the file was successfully written.
	 */
	private boolean createScript(String executable, String args, String dir) {
		
		File scriptFile = new File(dir + "/" + SHELLSCRIPT);
		try {
			if(!scriptFile.exists()) {
				scriptFile.createNewFile();
			}
		}
		catch(IOException ioe) {
			System.out.println("ERROR: Could not create shell script file!");
			ioe.printStackTrace(System.out);
			return false;
		}
		
		// The file has to exist and be writable after the create step, or no contents are written.
		if(!scriptFile.exists() || !scriptFile.canWrite()) {
			System.out.println("ERROR: Could not create script file!");
			return false;
		}
		
		String sep = System.getProperty("line.separator");
			
		StringBuffer buffer = new StringBuffer();
		// bash runs the script: pushd and popd are bash builtins.
		buffer.append("#!/bin/bash" + sep);
		// pushd and popd make the command run from dir. For dir /opt/x, executable foo and args
		// -a, the line reads: foo -a>> "/opt/x/exec.log".
		buffer.append("pushd \"" + dir + "\"" + sep);
		// The executable and args are not quoted, so the shell splits them on spaces. Standard
		// output is appended to exec.log here, and callScript appends the error output.
		buffer.append(executable + " " + args + ">> \"" + dir + "/exec.log\"" + sep);
		buffer.append("popd " + sep);

		
		// write the string buffer to the newly created file		
		try {
			FileOutputStream fos = new FileOutputStream(scriptFile);
			// The bytes use the platform default charset.
			fos.write(buffer.toString().getBytes());
			fos.flush();
			fos.close();
			scriptFile.setExecutable(true);
		}
		catch(FileNotFoundException fnfe) {
			fnfe.printStackTrace(System.out);
			return false;
		}
		catch(IOException ioe) {
			ioe.printStackTrace(System.out);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Method to execute the script call
	 * 
	 * @param dir the directory holding the shell script
	 * @return true if the script ran and finished
	 */
	private boolean callScript(String dir) {
		String command = dir + "/" + SHELLSCRIPT;
		System.out.println("Running " + dir + "/" + SHELLSCRIPT);
		try {
			System.out.println("INFO: starting process");
			// The script path is one argument, so a directory containing spaces stays whole. The
			// error output goes to exec.log, so no unread pipe can stall the script.
			Process p = new ProcessBuilder(command)
					.redirectError(ProcessBuilder.Redirect.appendTo(new File(dir, "exec.log"))).start();
			System.out.println("INFO: waiting for completion");
			p.waitFor();
			System.out.println("INFO: process finished");
	        System.out.println( "Process returned " + p.exitValue() );
	        return true;
		}
		catch(IOException ioe) {
			ioe.printStackTrace(System.out);
			return false;
		}
        catch(InterruptedException ie) {
			ie.printStackTrace(System.out);
			return false;
        }
	}

	private boolean deleteScript(String dir) {
		// the script is left in place; deletion always reports success
		return true; 
	}
}
