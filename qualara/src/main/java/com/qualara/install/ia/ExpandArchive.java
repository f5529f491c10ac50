/*
 * Unpacks every entry of a JAR or ZIP archive into a destination directory, both read from
 * installer variables. install opens the archive into the jar field through verifyJar and creates
 * the destination. It then walks the entries in archive order and stops at the first one that
 * fails to extract. Each failure branch sets the status and description variables and then throws,
 * so the catch block replaces the description with the exception text. extractElement rejects any
 * entry whose name resolves outside the destination. It copies file contents and restores the
 * entry's timestamp.
 */
package com.qualara.install.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExpandArchive extends CustomCodeAction {
	
	private final static String MESSAGE_KEY = "EA_MESSAGE";
	private final static String VARIABLE_STATUS = "$VAR_EA_STATUS$";
	private final static String VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
	private final static String VARIABLE_ARCHIVE = "$VAR_EA_ARCHIVE$";
	private final static String VARIABLE_DESTDIR = "$DESTINATION_DIRECTORY$";


	private String archiveFile;
	private String destDirectory;
	/**
	 * verifyJar opens this field and every extract call reads it, so verifyJar must succeed before
	 * any extraction runs.
	 */
	private JarFile jar;
	
	

	public void install(InstallerProxy ip) {
			
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		archiveFile = ip.substitute(VARIABLE_ARCHIVE).trim();
		destDirectory = ip.substitute(VARIABLE_DESTDIR).trim();
		try{
			if(!verifyJar()){
				ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
				ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EA_ERROR_OPENARC"));
				throw new Exception("Archive could not be opened!");
			}
			if(!createDestDir(destDirectory)){
				ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
				ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EA_ERROR_CREATEDIR"));
				throw new Exception("Could not create destination directory!");
			}
			Enumeration e = jar.entries();
			while(e.hasMoreElements()){
				ZipEntry zipEntry = (ZipEntry)e.nextElement();
				if(!extractElement(zipEntry)){
					ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
					ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EA_ERROR_EXTRACT"));
					throw new Exception("Failed to Extract " + zipEntry.getName() );
				}
			}
			// The archive is closed here, only after every entry has extracted.
			jar.close();
			ip.setVariable(VARIABLE_STATUS, ip.getValue("SUCCESS"));

		}catch(Exception e){
			e.printStackTrace(System.out);
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EA_ERROR_EXCEPTION"));

		}
	}

	 public boolean verifyJar(){
			try{
				File filename = new File(archiveFile);
				if(!(filename.exists() && filename.canRead()))
					return false;
				// The second argument makes JarFile verify signed entries as they are read.
				jar = new JarFile(filename,true,ZipFile.OPEN_READ);
				return jar!=null;
			}catch(IOException ioe){
				System.out.println("IOException caught in ArchiveExpander.verifyJar()");
				return false;
			}
		}
		
	public boolean createDestDir(String destDir){
		File dest = new File(destDir);
		// An existing directory counts as success. mkdirs creates any missing parents and returns
		// false if the path cannot be made, for example when a plain file already holds that name.
		if(dest.exists() && dest.isDirectory())
			return true;
		return dest.mkdirs();
	}	
	
	/**
	 * Looks up the entry by its archive name and hands it to the ZipEntry overload.
	 */
	public boolean extractElement(String element){
		ZipEntry zipEntry = jar.getEntry(element);
		return extractElement(zipEntry);
	}
	
	public boolean extractElement(ZipEntry zipEntry){
		try{
			if(!isWithinDestination(zipEntry.getName())){
				System.out.println("Entry " + zipEntry.getName() + " resolves outside the destination directory");
				return false;
			}
			if(zipEntry.isDirectory()){
				// Entries are joined as File children, so the destination may end with a
				// separator or not, e.g. "C:\app" and "lib/" give C:\app\lib.
				return createDestDir(new File(destDirectory, zipEntry.getName()).getPath());
			}else{
				long modified = zipEntry.getTime();
				InputStream is = jar.getInputStream(zipEntry);
				// false truncates an existing file. Parent directories are created first, so a file
				// extracts even when the archive has no entries for its directories.
				File file = new File(destDirectory, zipEntry.getName());
				file.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(file, false);
				byte[] buffer = new byte[512];
				int bytesRead=0;
				// read returns -1 at end of stream. A zero-length read writes nothing and the loop
				// reads again.
				do{
					bytesRead = is.read(buffer);
					if(bytesRead>0)
						os.write(buffer,0,bytesRead);
				}while(bytesRead!=-1);
				os.close();
				is.close();
				// getTime returns -1 when the entry has no time, and then the file keeps the time
				// it was written.
				if(modified!=-1){
					file.setLastModified(modified);
				}
			}
			return true;
		}catch(IOException ioe){
			System.out.println("IOException caught in ArchiveExpander.extractElement()");
			return false;
		}
	}

	/**
	 * Canonical paths collapse ".." segments, and symbolic links where the platform resolves them,
	 * so an entry such as "../x" lands outside the base and fails the prefix test. The separator
	 * is appended so that a sibling such as /opt/app2 does not pass as a child of /opt/app. A name
	 * that resolves to the base itself is allowed.
	 */
	private boolean isWithinDestination(String name) throws IOException{
		File base = new File(destDirectory).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		if(!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return target.equals(base) || target.getPath().startsWith(basePath);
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
