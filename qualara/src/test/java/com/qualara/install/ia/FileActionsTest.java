/*
 * Checks three file actions on real files in a temporary folder. The first is a recursive delete,
 * with and without stopping at a failure. The others are whole-archive expansion and extraction of
 * a single entry or folder. Archives are built by TestFiles.zip from pairs of entry name and
 * content, where a name ending in "/" is a folder entry. ExpandArchive is also checked to refuse
 * an entry whose name climbs out of the destination. Both extract actions are checked to accept a
 * destination with no trailing separator.
 */
package com.qualara.install.ia;

import static com.qualara.TestFiles.proxy;
import static com.qualara.TestFiles.read;
import static com.qualara.TestFiles.write;
import static com.qualara.TestFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DeleteFile, ExpandArchive and ExtractArcElement.
 */
public class FileActionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deleteFileDeletesATree() throws Exception {
		File tree = tmp.newFolder("tree");
		write(new File(tree, "a/b/c.txt"), "c");
		write(new File(tree, "d.txt"), "d");
		// Nothing blocks this delete, so the whole tree goes, including the top folder itself.
		InstallerProxy ip = proxy("VAR_DLTFILE_FILE=" + tree, "VAR_DLTFILE_FOE=true");

		new DeleteFile().install(ip);

		assertEquals("SUCCESS", ip.getValue("VAR_DLTFILE_STATUS"));
		assertFalse(tree.exists());
	}

	/**
	 * A folder whose content can't be deleted fails the delete; with $VAR_DLTFILE_FOE$ true the
	 * delete stops there, with false it deletes what it can.
	 */
	@Test
	public void deleteFileStopsAtAFailureOnlyWhenFailOnErrorIsTrue() throws Exception {
		for (String failOnError : new String[] {"true", "false"}) {
			// Each pass gets its own folder name so the two runs don't touch each other's files.
			File tree = tmp.newFolder("tree-" + failOnError);
			File locked = new File(tree, "locked");
			write(new File(locked, "inside.txt"), "x");
			List<File> after = new ArrayList<File>();
			// Adds file0.txt, file1.txt and so on until listFiles returns at least one entry after
			// the locked folder. Whether those later entries survive is what tells the two modes
			// apart.
			for (int i = 0; after.isEmpty(); i++) {
				write(new File(tree, "file" + i + ".txt"), "x");
				List<File> children = Arrays.asList(tree.listFiles());
				after = new ArrayList<File>(children.subList(children.indexOf(locked) + 1, children.size()));
			}
			// If no lock can be applied on this host, the test is skipped rather than failed.
			assumeTrue("the test can lock a folder", lock(locked, true));
			// The finally block unlocks the folder so that TemporaryFolder can remove the tree
			// afterwards.
			try {
				InstallerProxy ip = proxy("VAR_DLTFILE_FILE=" + tree, "VAR_DLTFILE_FOE=" + failOnError,
						"DLT_FAILED=could not delete");

				new DeleteFile().install(ip);

				// Both modes report ERRORS with the DLT_FAILED text.
				assertEquals("ERRORS", ip.getValue("VAR_DLTFILE_STATUS"));
				assertEquals("could not delete", ip.getValue("VAR_ERROR_DESC"));
				for (File file : after) {
					// Entries after the locked folder survive only when VAR_DLTFILE_FOE is true;
					// with false they are deleted.
					assertEquals(file.getName(), failOnError.equals("true"), file.exists());
				}
			} finally {
				lock(locked, false);
			}
		}
	}

	/** Root deletes in a read-only folder, so an immutable one stands in then. */
	private static boolean lock(File folder, boolean locked) throws Exception {
		// For other users, clearing the write bit stops the folder's contents from being deleted;
		// the result of setWritable says whether that worked.
		if (!System.getProperty("user.name").equals("root")) {
			return folder.setWritable(!locked);
		}
		try {
			// chattr +i sets the immutable attribute, and exit code 0 means it took. An
			// IOException, such as a missing chattr, counts as no lock.
			return new ProcessBuilder("chattr", locked ? "+i" : "-i", folder.getPath()).start().waitFor() == 0;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void expandArchiveExtractsFoldersAndRefusesAnEntryOutsideTheDestination() throws Exception {
		// docs/ is an explicit folder entry with empty content.
		File archive = zip(tmp.newFile("app.zip"), "docs/", "", "docs/readme.txt", "read me");
		File dest = new File(tmp.getRoot(), "dest");
		// This destination ends in "/"; the last-but-one test covers the form without it.
		InstallerProxy ip = proxy("VAR_EA_ARCHIVE=" + archive, "DESTINATION_DIRECTORY=" + dest + "/",
				"SUCCESS=done", "ERRORS=failed");

		new ExpandArchive().install(ip);

		assertEquals("done", ip.getValue("VAR_EA_STATUS"));
		assertEquals("read me", read(new File(dest, "docs/readme.txt")));

		// Rewrites the same archive with one entry "../escaped.txt", which would resolve to the
		// temporary root, one level above dest.
		zip(archive, "../escaped.txt", "out");
		// The same proxy is reused, so the status moves from done to failed.
		new ExpandArchive().install(ip);

		assertEquals("failed", ip.getValue("VAR_EA_STATUS"));
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}

	@Test
	public void extractArcElementExtractsAFileOrAWholeFolder() throws Exception {
		// A nested folder, a file in another folder and a top-level file let each extraction be
		// checked for what it leaves out.
		File archive = zip(tmp.newFile("app.jar"), "lib/", "", "lib/a.jar", "a", "lib/sub/", "",
				"lib/sub/b.jar", "b", "conf/app.properties", "p", "other.txt", "o");
		File dest = new File(tmp.getRoot(), "dest");
		InstallerProxy ip = proxy("VAR_EAE_ARCHIVE=" + archive, "DESTINATION_DIRECTORY=" + dest + "/",
				"VAR_EAE_ELEMENT=conf/app.properties", "SUCCESS=done");

		new ExtractArcElement().install(ip);

		assertEquals("done", ip.getValue("VAR_EAE_STATUS"));
		assertEquals("p", read(new File(dest, "conf/app.properties")));
		// Extracting one file brings nothing else along, not even other folders' entries.
		assertFalse(new File(dest, "lib").exists());

		// An element ending in "/" selects the folder and everything below it, including
		// sub/b.jar, while other.txt stays out.
		ip.setVariable("VAR_EAE_ELEMENT", "lib/");
		new ExtractArcElement().install(ip);

		assertEquals("a", read(new File(dest, "lib/a.jar")));
		assertEquals("b", read(new File(dest, "lib/sub/b.jar")));
		assertFalse(new File(dest, "other.txt").exists());
	}

	/** The destination as the installer names it, without a trailing separator. */
	@Test
	public void bothActionsExtractIntoADestinationWithoutATrailingSeparator() throws Exception {
		File archive = zip(tmp.newFile("app.jar"), "conf/app.properties", "p");
		// The action prefix builds the archive and status variable names, so one loop body serves
		// both actions.
		for (String action : new String[] {"EA", "EAE"}) {
			File dest = new File(tmp.getRoot(), action);
			InstallerProxy ip = proxy("VAR_" + action + "_ARCHIVE=" + archive, "DESTINATION_DIRECTORY=" + dest,
					"VAR_EAE_ELEMENT=conf/app.properties", "SUCCESS=done");

			(action.equals("EA") ? new ExpandArchive() : new ExtractArcElement()).install(ip);

			assertEquals("done", ip.getValue("VAR_" + action + "_STATUS"));
			assertEquals("p", read(new File(dest, "conf/app.properties")));
		}
	}

	@Test
	public void extractArcElementReportsAnElementNotInTheArchive() throws Exception {
		File archive = zip(tmp.newFile("app.jar"), "a.txt", "a");
		InstallerProxy ip = proxy("VAR_EAE_ARCHIVE=" + archive, "DESTINATION_DIRECTORY=" + tmp.getRoot() + "/",
				"VAR_EAE_ELEMENT=missing.txt", "ERRORS=failed", "EAE_ERROR_NOELEMENT=no such element");

		new ExtractArcElement().install(ip);

		// An element that isn't in the archive gives ERRORS with the EAE_ERROR_NOELEMENT text.
		assertEquals("failed", ip.getValue("VAR_EAE_STATUS"));
		assertEquals("no such element", ip.getValue("VAR_ERROR_DESC"));
	}
}
