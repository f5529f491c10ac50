package com.qualara.eclipse.installation.client.preinstall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Abstract base class for unzip-based commands.
 */
public abstract class UnzipBasedCommand extends AbstractCommand {

	/**
	 * Copies data from source stream to target stream.
	 *
	 * @param source source stream to copy from.
	 *
	 * @param target target stream to copy data into.
	 *
	 * @param buffer buffer into which data is read before being
	 *               written to the target.
	 *
	 * @throws IOException if an I/O error occurs while reading or
	 *                     writing data.
	 */
	protected void copyInputToOutput(
			InputStream source, OutputStream target, byte[] buffer)
	throws IOException {

		int length = 0;
		// The buffer must have a length greater than 0; with an empty buffer read returns 0 and
		// this loop never ends. On a ZipInputStream, -1 marks the end of the current entry only.
		while ((length = source.read(buffer)) != -1) {
			target.write(buffer, 0, length);
		}
	}

	// Hook called before each file or directory is created; does nothing by default.
	protected void creatingFile(File file){}
	
	/**
	 * Unzips the current zip entry from the specified input stream into the target directory.
	 *
	 * @param zin zip input stream positioned at the start of a zip entry.
	 *
	 * @param targetParentDirectory parent directory for unzipped files.
	 *
	 * @throws IOException if an I/O error occurs while unzipping the file(s).
	 */	
	protected void unzipToTarget(
			ZipInputStream zin, ZipEntry zipEntry, File targetParentDirectory, byte[] buffer)
	throws IOException {
		File file = new File(targetParentDirectory, zipEntry.getName());
		// Entries such as "../x" or absolute names are rejected before anything is created or the
		// hook is called.
		if (!isWithinDirectory(targetParentDirectory, file)) {
			throw new IOException("Zip entry resolves outside of target directory: " + zipEntry.getName());
		}
		//
		// allow sub-classes to register for the current file being written.
		// Directories are created, regular files are written from the stream into
		// their parent directories, which are created first when the archive has no
		// entries for them.
		// 
		creatingFile(file);
		
		if (zipEntry.isDirectory()) {
			file.mkdirs();
		} else {
			file.getParentFile().mkdirs();
			FileOutputStream fout = new FileOutputStream(file);
			try {
				copyInputToOutput(zin, fout, buffer);
			} finally {
				fout.close();
			}
			
			// -1 means the entry has no modification time; the file then keeps the time it was
			// written.
			if (zipEntry.getTime() != -1L) {
				file.setLastModified(zipEntry.getTime());
			}
		}
	}

	private static boolean isWithinDirectory(File directory, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison.
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(directoryPath)) {
			return true;
		}
		// The separator suffix stops a sibling such as "/opt/target2" from passing as inside
		// "/opt/target".
		String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
		return filePath.startsWith(prefix);
	}

	protected void unzipToTarget(
			ZipInputStream zin, File targetParentDirectory, byte[] buffer)
	throws IOException {

		ZipEntry zipEntry = null;
		// getNextEntry closes the previous entry, so each entry is read from its own start.
		while ((zipEntry = zin.getNextEntry()) != null) {
			// process the zip-entry using unzipToTarget
			unzipToTarget(zin, zipEntry, targetParentDirectory, buffer);
		}
	}
}
