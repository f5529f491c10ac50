package com.qualara.build.tools;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads a BldMgr .bld file and runs CHKOBJ on the iSeries system for each supported object in the
 * library. It writes a per-part .error file, a summary, and a success file when no part failed.
 */
public class VerifyWHMBuild {

	/***************************************************************************
	 * GLOBAL CONSTANTS									 					   *
	 ***************************************************************************/
	private static final String
		DEFAULT_USERID = "BLDUSER1"
		;
	private static final String
		DEFAULT_PASSWORD = "<password>"
		;
	private static final String
		DEFAULT_ROOT = "C:\\WHMVerify\\"
	;
	
	/***************************************************************************
	 * GLOBAL VARIABLES									 					   *
	 ***************************************************************************/
	private static String
		system,
		library,
		bldfile,
		logdir,
		userid,
		password
	;
	/**
	 * All settings and this connection are static, so each new instance overwrites them for every
	 * other one. The static verifyPart reads as400 and relies on connect having run first.
	 */
	private static AS400
		as400
	;
	
	/**
	 * Creates a new verification task
	 * 
	 * @param lib the library to verify objects in
	 * @param file the bld file used to create the build
	 * @param sys the name of the system to verify the build on
	 * @param log the default directory to write lofiles into
	 * @param id the userdi to connect with
	 * @param pass the password for the userid
	 * 
	 */
	public VerifyWHMBuild (String lib, String file, String sys, String log, String id, String pass) {
		system = sys; 
		library = lib; 
		bldfile = file; 
		userid = id; 
		logdir = log; 
		password = pass;
	}
	
	/**
	 * Creates a new verification task with the default userid and password
	 * 
	 * @param lib the library to verify objects in
	 * @param file the bld file used to create the build
	 * @param sys the name of the system to verify the build on
	 * @param dir the default directory to write lofiles into
	 */
	public VerifyWHMBuild (String lib, String file, String sys, String dir) {
		// Falls back to DEFAULT_USERID and DEFAULT_PASSWORD.
		this(lib, file, sys, dir, DEFAULT_USERID, DEFAULT_PASSWORD);
	}
	
	/**
	 * Establishes a connection to the build iSeries system
	 */
	protected void connect () {
		as400 = new AS400(system, userid, password);
	}
	
	/**
	 * Disconnects from the build iSeries system
	 */
	protected void disconnect () {
		// Only the COMMAND service used by CommandCall is disconnected.
		as400.disconnectService(AS400.COMMAND);
	}
	
	/**
	 * Prints a summary of the verification. Also generates a success file if no part failed.
	 * 
	 * @param tot_count
	 * @param fail_count
	 * @param known_fail_count
	 */
	protected static void summarize (int tot_count, int fail_count, int known_fail_count) {
		try {
			// logdir is joined directly to the file name, so it must end with a separator.
			// "C:\\logs\\" gives C:\logs\verification.summary.
			File out = new File(logdir + "verification.summary");
			out.createNewFile();
			if (!out.exists() || !out.canWrite())
				throw (new Exception ("Unable to create error file!"));
			
			FileWriter file = new FileWriter(out);
			
			System.out.println ("****************************************");
			file.write ("****************************************\n");
			
			// tot_count includes known failures, so 10 total, 2 failed and 3 known prints 5 here.
			System.out.println ((tot_count - fail_count - known_fail_count) + " parts were successfully verified.");
			file.write ((tot_count - fail_count - known_fail_count) + " parts were successfully verified.\n");
			
			System.out.println (fail_count + " parts could not be verified.");
			file.write (fail_count + " parts could not be verified.\n");
			
			System.out.println (known_fail_count + " parts were known failures and were not verified.");
			file.write (known_fail_count + " parts were known failures and were not verified.\n");
			
			file.flush();
			file.close();
			
			// Known failures do not count as failures, so they do not prevent the success file.
			if (fail_count == 0) {
				out = new File(logdir + "verification.success");
				out.createNewFile();
				if (!out.exists() || !out.canWrite())
					throw (new Exception ("Unable to create error file!"));
			}
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Generates an error file when a particular object can not be verified
	 * 
	 * @param part the WHMObject that failed verification
	 * @param message the message that caused the failure
	 */
	protected static void fail (WHMObject part, AS400Message message) {
		try {
			File out = new File(logdir + part.getName() + ".error");
			out.createNewFile();
			if (!out.exists() || !out.canWrite())
				throw (new Exception ("Unable to create error file!"));
			
			FileWriter file = new FileWriter (out);
			file.write ("ERROR: part " + part.getName() + " of type " + part.getType() + " could not be verified!");
			file.write ("\nMessage is: " + message.toString());
			file.flush();
			file.close();
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Verifies that all the objects in a given library existed.
	 * 
	 * @return always false; the outcome is reported through the summary files
	 */
	public boolean verifyAll () {
		Vector parts = listObjects();
		// A .bld file that can't be read verifies nothing, so no summary or success file is
		// written.
		if (parts == null) {
			System.out.println("ERROR: Unable to read " + bldfile);
			return false;
		}
		// Connects only after the .bld file has been read.
		connect();
		
		int
			tot_count = 0,
			fail_count = 0,
			known_fail_count = 0
		;
		
		Enumeration e = parts.elements();
		while (e.hasMoreElements()){
			tot_count++;
			WHMObject curpart = (WHMObject) e.nextElement();
			// Known failures are counted in the total but never checked on the system.
			if (knownFailure(curpart)) {
				known_fail_count++;
				continue;
			}
			if (!verifyPart(curpart))
				fail_count++;
		}
		
		disconnect();
		summarize (tot_count, fail_count, known_fail_count);
		
		return false;
	}
	
	/**
	 * Verifies that an individual object has been built
	 * 
	 * @param part the object to verify
	 * 
	 * @return true if the part was verified successfully
	 */
	protected static boolean verifyPart (WHMObject part) {
		CommandCall
			command = new CommandCall (as400)
		;
		try {
			
			String com1 = part.getVerCom(library);
			System.out.println("Running command: " + com1);
			command.run(com1);
			
			AS400Message[] messageList = command.getMessageList();
			for (int i = 0; i < messageList.length; i++) {
				int sev = messageList[i].getSeverity();
				System.out.println(messageList[i].getText());
				// The first message above severity 20 fails the part. It is written to the .error
				// file, and the remaining messages are not printed. Severity 20 or less is only
				// printed.
				if (sev > 20) {
					fail (part, messageList[i]);
					return false;
				}
			}
			
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			// An exception counts as a failure but writes no .error file.
			return false;
		}	
	}
	
	/**
	 * Gets the list of objects to verify from the specified bld file
	 * 
	 * @return a vector of WHMOBjects representing the existing objects
	 */
	protected static Vector listObjects () {
		
		File file = new File (bldfile);
		if (!file.exists() || !file.canRead())
			return null;
		
		Vector objects = new Vector();
		
		try {
			BufferedReader reader = new BufferedReader (new FileReader(file));
	
			while (reader.ready()) {
				String curline = reader.readLine();
				// Lines that parseObject rejects are silently dropped.
				WHMObject obj = WHMObject.parseObject(curline);
				if (obj != null)
					objects.add(obj);
			}
			reader.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return objects;
	}
	
	/**
	 * Pulls the part name out of a .bld file line
	 * 
	 * @param line the line to pull a name from
	 * @return the part name
	 */
	protected static String formatObject (String line) {
		// Splits the untrimmed line, so "PGMA*PGM = x" yields "PGMA*PGM ", keeping the trailing
		// space. A line without '=' is returned whole.
		String formated = line.trim();
		String[] tokens = line.split("=");
		if (tokens[0] != null)
			formated = tokens[0];
		return formated;
	}
	
	/**
	 * Echoes text showing how to use the utility.
	 *
	 */
	public static void ShowUse () {
		System.out.println ("VerifyWHMBuild.java - Verifies a BldMgr build");  
		System.out.println ("param1: iSeries system");  
		System.out.println ("param2: iSeries library");  
		System.out.println ("param3: BldMgr .bld file");  
		System.out.println ("param4: log directory");  
	}
	
	/**
	 * Determines if an object is allowed to fail verification
	 * 
	 * @param obj the object to evaluate
	 * @return true if the object is allowed to fail verification
	 */
	public boolean knownFailure (WHMObject obj) {
		
		boolean
			retval = false
		;
		
		String
			name = obj.getName(),
			type = obj.getType()
		;
		
		// This rule is a case-sensitive prefix match, so any *PGM whose name starts with SYNCBLD
		// is excused. The other rules ignore case.
		if (name.startsWith("SYNCBLD") && type.equalsIgnoreCase(WHMObject.TYPE_PGM))
			retval = true;
		// Name-only rules here and below excuse the object whatever its type.
		if (name.equalsIgnoreCase("CHKBLD") || name.equalsIgnoreCase("UPDBLDE"))
			retval = true;
		if (name.equalsIgnoreCase("SCBASE_1") && type.equalsIgnoreCase(WHMObject.TYPE_SRVPGM))
			retval = true;
		if (name.equalsIgnoreCase("INSTALLPC") && type.equalsIgnoreCase(WHMObject.TYPE_PGM))
			retval = true;
		if (name.equalsIgnoreCase("UNINSTSC") && (type.equalsIgnoreCase(WHMObject.TYPE_PGM) || type.equalsIgnoreCase(WHMObject.TYPE_CMD)))
			retval = true;
		
		if ((name.equalsIgnoreCase("B_ISCMSG") || name.equalsIgnoreCase("B_MSGS20")) && type.equalsIgnoreCase(WHMObject.TYPE_MSGF))
			retval = true;
		if (name.equalsIgnoreCase("CRTAOSTB") || name.equalsIgnoreCase("JARLIST")
				|| name.equalsIgnoreCase("METAJRNO") || name.equalsIgnoreCase("DROPMETA"))
			retval = true;
		
		if (name.equalsIgnoreCase("CRTSUCCF"))
			retval = true;
			
		if (retval)
			System.out.println ("WARNING: Part " + name + " of type " + type + " is an expected failure and will not be verified.");
		return retval;
	}
	
    public static void main(String[] args) {
    	
        // Four arguments are needed. The userid and password always take their defaults.
        if (args.length < 4)
            {
        		ShowUse();
                return;
            }
        
		String
			sys = args[0],
			lib = args[1],
			bldfile = args[2],
			dir = args[3]
		;
		
		// The command line gives the system first, while the constructor takes the library first.
		VerifyWHMBuild v = new VerifyWHMBuild(lib, bldfile, sys, dir);
		v.verifyAll();
    }
}
