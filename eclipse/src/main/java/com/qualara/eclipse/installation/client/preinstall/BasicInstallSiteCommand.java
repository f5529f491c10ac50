/*
 * Installs plugin jars from a site archive into a target directory. executePhaseOne walks every
 * zip entry and ignores entries not ending in .jar and jars under features/. It expands the
 * Equinox win32 launcher jar into a directory of its own and copies every other jar unchanged.
 * Each destination passes through resolveInTarget, which rejects entry names that would resolve
 * outside the target. The directories touched are recorded in i_createdDirectories.
 */
package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class BasicInstallSiteCommand extends UnzipBasedCommand {

	/**
	 * Set before extraction starts, so whenever phase one returns normally it reports true.
	 */
	private boolean i_executed;
	private File i_siteArchiveFile;
	private File i_target;
	IProgressListener i_progressListener;
	/**
	 * A new list on each phase-one run; a parent directory is added once per copied jar, so the
	 * same directory may appear several times.
	 */
	private ArrayList<File> i_createdDirectories;

	/**
	 * Initializes the newly created install command.
	 */
	public BasicInstallSiteCommand(File a_siteArchiveFile, File a_target, IProgressListener a_progressListener) {
		i_siteArchiveFile = a_siteArchiveFile;
		i_target = a_target;
		i_progressListener = a_progressListener;
	}

	/**
	 * Executes this AbstractCommand. Unzips the specified file to the specified
	 * directory.
	 */
	public boolean executePhaseOne() throws InstallationException {
		i_progressListener.log("Installing archived site from " + i_siteArchiveFile + " to " + i_target, null);

		// One 1 KB buffer is shared by every entry copied in this run.
		byte[] buf = new byte[1024];
		i_createdDirectories = new ArrayList<File>();
		i_executed = true;

		try {
			ZipFile siteArchive = new ZipFile(i_siteArchiveFile);
			Enumeration zipEntries = siteArchive.entries();
			while (zipEntries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) zipEntries.nextElement();
				String entryFullname = entry.getName();

				// Directory entries and files that are not jars are skipped without logging.
				if (entryFullname.endsWith(".jar")) {
					i_progressListener.log("Installing site entry " + entry.getName(), null);
					// Feature jars are logged above but never written.
					if (entryFullname.startsWith("features/")) {
						continue;
					} else if (entryFullname.indexOf("plugins/org.eclipse.equinox.launcher.win32.win32.x86_") >= 0) {
						unzipEntry(siteArchive, entry, buf);
					} else {
						unzipPluginEntry(siteArchive, entry, buf);
					}
				}
			}
			siteArchive.close();
		} catch (ZipException e) {
			// Zip format errors, other read errors and the path check in resolveInTarget all
			// become an InstallationException that keeps the original as cause.
			throw new InstallationException(e.getMessage(), e);
		} catch (IOException e) {
			throw new InstallationException(e.getMessage(), e);
		}

		i_progressListener.log("Done installing archived site from " + i_siteArchiveFile + " to " + i_target, null);

		return i_executed;
	}

	/**
	 * 
	 * @see AbstractCommand#toString()
	 */
	public String toString() {
		return "Install site archive file " + i_siteArchiveFile + " to " + i_target;
	}

	/**
	 * Unzips a plugin jar into a directory in the plugins folder, named after
	 * the jar with its .jar extension stripped.
	 */
	private void unzipEntry(ZipFile zipFile, ZipEntry entry, byte[] buf) throws IOException {
		// Drops the four characters of .jar, so plugins/foo_1.0.jar becomes the directory
		// plugins/foo_1.0.
		String targetName = entry.getName().substring(0, entry.getName().length() - 4);
		File targetDir = resolveInTarget(targetName);
		i_createdDirectories.add(targetDir);
		targetDir.mkdirs();

		InputStream s = zipFile.getInputStream(entry);
		try {
			// The entry's bytes are themselves a zip, read as a stream and handed to the inherited
			// unzipToTarget with targetDir.
			ZipInputStream innerZip = new ZipInputStream(s);
			unzipToTarget(innerZip, targetDir, buf);
		} finally {
			s.close();
		}
	}

	/**
	 * Copies the given zip entry unchanged to a file of the same path under
	 * the target directory.
	 * 
	 * @param zipFile
	 * @param entry
	 * @param buffer
	 * @throws IOException
	 */
	private void unzipPluginEntry(ZipFile zipFile, ZipEntry entry, byte[] buffer) throws IOException {
		// The entry keeps its relative path, so plugins/x.jar is written to target/plugins/x.jar.
		File entryFile = resolveInTarget(entry.getName());
		File parentFile = entryFile.getParentFile();
		// The parent directories must exist before the FileOutputStream can create the file.
		parentFile.mkdirs();
		i_createdDirectories.add(parentFile);

		InputStream inputStream = zipFile.getInputStream(entry);
		FileOutputStream outputStream = new FileOutputStream(entryFile);

		try {
			copyInputToOutput(inputStream, outputStream, buffer);
		} finally {
			// Close errors are ignored so that a copy failure, if any, is the exception that
			// propagates.
			try {
				outputStream.close();
			} catch (IOException e) {
			}
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Resolves an archive entry name against the target directory and makes
	 * sure the result lies within that directory.
	 */
	private File resolveInTarget(String name) throws IOException {
		File file = new File(i_target, name);
		// Canonical paths resolve .. segments, so a name such as ../x ends up above base and is
		// rejected.
		String base = new File(i_target, ".").getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops a sibling such as /opt/app2 from matching a base of
		// /opt/app by plain prefix.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Archive entry " + name + " lies outside of " + i_target);
		}
		return file;
	}
}
