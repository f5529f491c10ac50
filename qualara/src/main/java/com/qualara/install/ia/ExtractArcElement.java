/*
 * Extracts one named entry, or a whole directory subtree, from an archive into a destination
 * directory, all read from installer variables. install stores the archive, entry name and
 * destination in static fields, opens the archive through verifyJar and creates the destination.
 * It then calls extract for a file entry or extractTree for a directory entry. Every helper is
 * static and reads these shared fields, so the fields hold the values of the latest install call,
 * and the jar must be open before any extract runs. Failures return early with the status and
 * description variables set instead of throwing.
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

public class ExtractArcElement extends CustomCodeAction {

	private final static String VARIABLE_STATUS = "$VAR_EAE_STATUS$";
	private final static String VARIABLE_ERROR_DESC = "$VAR_ERROR_DESC$";
	private final static String VARIABLE_ARCHIVE = "$VAR_EAE_ARCHIVE$";
	private final static String VARIABLE_ELEMENT = "$VAR_EAE_ELEMENT$";
	private final static String VARIABLE_DESTDIR = "$DESTINATION_DIRECTORY$";
	private final static String MESSAGE_KEY = "EAE_MESSAGE";
	
	private static String archiveFile;
	private static String destDirectory;
	private static String element;
	private static JarFile jar;
	
	public void install(InstallerProxy ip) {
		ip.setProgressStatusText(ip.getValue(MESSAGE_KEY));
		archiveFile = ip.substitute(VARIABLE_ARCHIVE);
		element = ip.substitute(VARIABLE_ELEMENT);
		destDirectory = ip.substitute(VARIABLE_DESTDIR);
		
		
		
		
		try{
			if(!verifyJar()){
				ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
				ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EAE_ERROR_EXTRACT"));
				return;
			}
			if(!createDestDir(destDirectory)){
				ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
				ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EAE_ERROR_CREATEDIR"));
				return;
			}
			

			// Only the element name is trimmed. The archive path and the destination are used
			// exactly as substituted.
			ZipEntry entry = jar.getEntry(element.trim());
			// getEntry returns null when the archive has no entry of that name.
			if(entry==null){
				ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
				ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EAE_ERROR_NOELEMENT"));
				return;
			}
			
			
			
			
			
			boolean status = false;
			if(entry.isDirectory())
				status = extractTree(entry);
			else
				status = extract(entry);
			
			if(status)
				ip.setVariable(VARIABLE_STATUS, ip.getValue("SUCCESS"));
			else{
				ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
				ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EAE_ERROR_EXTRACT"));
			}

			jar.close();
			

		}catch(Exception e){
			e.printStackTrace(System.out);
			ip.setVariable(VARIABLE_STATUS, ip.getValue("ERRORS"));
			ip.setVariable(VARIABLE_ERROR_DESC, ip.getValue("EAE_ERROR_EXCEPTION"));

		}
	}

	public void uninstall(UninstallerProxy uip) {}
	public String getInstallStatusMessage() {return null;}
	public String getUninstallStatusMessage() {return null;}

	
	 /**
	  * Opens the archive into the shared jar field. It returns false when the file is missing or
	  * unreadable, or when opening throws.
	  */
	 public static boolean verifyJar(){
			try{
				File filename = new File(archiveFile);
				if(!(filename.exists() && filename.canRead()))
					return false;
				jar = new JarFile(filename,true,ZipFile.OPEN_READ);
				return jar!=null;
			}catch(IOException ioe){
				System.out.println("IOException caught in ExtractElement.verifyJar()");
				return false;
			}
		}
		
		public static boolean createDestDir(String destDir){
			File dest = new File(destDir);
			if(dest.exists() && dest.isDirectory())
				return true;
			return dest.mkdirs();
		}	
		
		public static boolean extract(String element){
			ZipEntry zipEntry = jar.getEntry(element);
			return extract(zipEntry);
		}
		
		public static boolean extract(ZipEntry zipEntry){
			try{
				if(!isWithinDestination(zipEntry.getName())){
					System.out.println("Entry " + zipEntry.getName() + " resolves outside the destination directory");
					return false;
				}
				if(zipEntry.isDirectory()){
					// createFullPath joins with "/", and files are joined as File children, so
					// neither depends on a trailing separator.
					return createFullPath(zipEntry.getName(),destDirectory);
				}else{
					// createPath makes the entry's parent directories first, so a file extracts
					// even when the archive has no entries for its directories.
					if(!createPath(zipEntry,destDirectory))
						return false;
					long modified = zipEntry.getTime();
					InputStream is = jar.getInputStream(zipEntry);
					FileOutputStream os = new FileOutputStream(new File(destDirectory, zipEntry.getName()), false);
					byte[] buffer = new byte[512];
					int bytesRead=0;
					do{
						bytesRead = is.read(buffer);
						if(bytesRead>0)
							os.write(buffer,0,bytesRead);
					}while(bytesRead!=-1);
					os.close();
					is.close();
					// getTime gives -1 for an entry with no recorded time, and then the file keeps
					// the time it was written.
					if(modified!=-1){
						File f = new File(destDirectory, zipEntry.getName());
						f.setLastModified(modified);
					}
				}
				return true;
			}catch(IOException ioe){
				System.out.println("IOException caught in ExtractElement.extractElement()");
				return false;
			}
		}
		
		/**
		 * Canonicalizing resolves "..", so "../x" falls outside the base. The appended separator
		 * stops a sibling such as /opt/app2 from matching /opt/app. The base itself is allowed.
		 */
		private static boolean isWithinDestination(String name) throws IOException{
			File base = new File(destDirectory).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			if(!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return target.equals(base) || target.getPath().startsWith(basePath);
		}
		
		/**
		 * For a file entry only the part before the last "/" is created, e.g. "lib/ext/a.jar"
		 * creates lib and then lib/ext under root. A directory entry is created whole.
		 */
		public static boolean createPath(ZipEntry element, String root){
			if(!element.isDirectory()){
				String path = element.getName();
				int lastSlash = path.lastIndexOf("/");
				// entry sits at the archive root, no parent directories to create
				if(lastSlash<=0)
					return true;
				else
					return (createFullPath(element.getName().substring(0, lastSlash),root));
			}else{
				return(createFullPath(element.getName(),root));
			}
		}
		
		/**
		 * Returns early when the full path already exists. Otherwise it makes sure root exists,
		 * then creates each "/"-separated segment in turn onto the path built so far. For example,
		 * "a/b/" splits into "a" and "b" and creates root/a and then root/a/b. split drops
		 * trailing empty strings, so a trailing slash adds no extra step.
		 */
		public static boolean createFullPath(String path, String root){
			File f = new File(root + "/" + path);
			if(f.exists() && f.isDirectory())
				return true;
			
			if(!createDestDir(root))
				return false;
			
			String [] dirs = path.split("/");
			String created = root;
			for(int i=0;i<dirs.length;i++){
				if(!createDestDir(created + "/" + dirs[i]))
					return false;
				created = created + "/" + dirs[i];
			}
			return true;
		}
			
		/**
		 * Creates the directory, then scans every archive entry and extracts each one whose name
		 * starts with the directory's name, including the directory entry itself. The first
		 * failure throws inside the try and comes back as false.
		 */
		public static boolean extractTree(ZipEntry dir){
			try{
				if(!isWithinDestination(dir.getName()))
					return false;
				if(!createFullPath(dir.getName(),destDirectory))
					return false;
				
				Enumeration e = jar.entries();
				while(e.hasMoreElements()){
					ZipEntry zipEntry = (ZipEntry)e.nextElement();
					// A plain prefix match takes in nested levels too, e.g. "lib/" matches both
					// "lib/a.jar" and "lib/ext/b.jar".
					if(zipEntry.getName().startsWith(dir.getName())){
						if(!extract(zipEntry))
							throw new Exception("Failed to Extract " + zipEntry.getName() );
					}
				}
				return true;
			}catch(Exception e){
				e.printStackTrace(System.out);
				return false;
			}
		}
}
