/*
 * Unpacks the fixed archive eclipse_executables.zip from the source directory into the target
 * directory. executePhaseOne opens the archive as a stream, passes it to the inherited
 * unzipToTarget with a 1 KB buffer and closes it in any case. The creatingFile hook records each
 * file it is given in a list that is reset on every run.
 */
package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

/**
 * An InstallBootstrapExecutablesCommand unpacks the bootstrap executables zip
 * found in the source directory into the target directory.
 * 
 * To execute the InstallBootstrapExecutables command, execute
 * executePhaseOne().
 * 
 */
public class InstallBootstrapExecutablesCommand extends UnzipBasedCommand {

	/**
	 * Resolved against i_source, so the archive must sit directly in the source directory.
	 */
	private static final String ZIP_NAME = "eclipse_executables.zip";
	private boolean i_executed;
	private File i_source;
	private File i_target;
	private IProgressListener i_progressListener;
	private ArrayList<File> i_createdFiles;

	/**
	 * Initializes the newly created install command.
	 */
	public InstallBootstrapExecutablesCommand(File a_source, File a_target, IProgressListener a_progressListener) {
		i_source = a_source;
		i_target = a_target;
		i_progressListener = a_progressListener;
	}

	/**
	 * Executes phase one, unziping the contents of the zip file.
	 */
	public boolean executePhaseOne() throws InstallationException {
		// Reset at the start of each run so the list filled by creatingFile holds only this run's
		// files.
		i_createdFiles = new ArrayList<File>();
		File bootstrapExecutablesZipFile = new File(i_source, ZIP_NAME);
		i_progressListener.log("Installing bootstrap executables " + bootstrapExecutablesZipFile + " to " + i_target, null);

		ZipInputStream zipStream = null;

		try {
			zipStream = new ZipInputStream(new FileInputStream(bootstrapExecutablesZipFile));
			byte[] buf = new byte[1024];
			unzipToTarget(zipStream, i_target, buf);
		} catch (FileNotFoundException e) {
			// A missing archive arrives here, and any other read failure in the next catch; both
			// keep their cause.
			throw new InstallationException(e.getMessage(), e);
		} catch (IOException e) {
			throw new InstallationException(e.getMessage(), e);
		} finally {
			try {
				// zipStream is still null if opening the file failed, so there is nothing to
				// close.
				if (zipStream != null) {
					zipStream.close();
				}
			} catch (IOException e) {
			}
		}
		// Reached only when extraction did not throw, so a true result means the whole archive was
		// processed.
		i_executed = true;
		i_progressListener.log("Done installing bootstrap executables " + bootstrapExecutablesZipFile + " to " + i_target, null);

		return i_executed;
	}

	/**
	 * @see AbstractCommand#toString()
	 */
	public String toString() {
		return "Install bootstrap executables " + i_source + " to " + i_target;
	}

	/**
	 * Adds to i_createdFiles, which is non-null only once executePhaseOne has started.
	 */
	protected void creatingFile(File file) {
		i_createdFiles.add(file);
	}

}
