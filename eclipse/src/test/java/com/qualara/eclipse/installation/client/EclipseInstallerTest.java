/*
 * Runs EclipseInstaller end to end in a temporary folder. sourceFolder builds the zip archives the
 * installer reads, and each installer test calls execute on a target folder, then checks the files
 * left there and what the Recorder captured. The jar named by the installAppJar system property is
 * packed as the launcher jar, so the install application really runs and its progress and errors
 * reach the recorder. The installer tests wait for endInstallation before asserting. The last test
 * feeds StandardOutputPump a cut-off document directly.
 */
package com.qualara.eclipse.installation.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.eclipse.installaton.client.eclipse.StandardOutputPump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EclipseInstallerTest {

	/**
	 * The progress assertions expect these archive names in the application's messages, the core
	 * site at 50 and the installation site at 100 percent.
	 */
	private static final String CORE_SITE = "com.qualara.eclipse.core.feature_1.0.0site.zip";
	private static final String INSTALLATION_SITE = "com.qualara.eclipse.installation.feature_1.0.0site.zip";
	/**
	 * sourceFolder stores the install application's jar under this path in the core site, and one
	 * test copies it straight into a target.
	 */
	private static final String LAUNCHER = "plugins/org.eclipse.equinox.launcher_1.0.200.jar";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records what the installer reports. */
	static class Recorder implements IProgressListener {
		/**
		 * The lists are synchronized because listener calls can come from the installer's pump
		 * threads while the test thread reads them.
		 */
		final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
		final List<String> progress = Collections.synchronizedList(new ArrayList<String>());
		final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * endInstallation counts it down once, and awaitEnd blocks on it.
		 */
		final CountDownLatch ended = new CountDownLatch(1);

		public void beginInstallation() {
		}

		public void endInstallation() {
			ended.countDown();
		}

		public void error(int code, String message) {
			// An error is kept as code, a space, then the message, e.g. "2 Component archives
			// location ... is not a folder".
			errors.add(code + " " + message);
		}

		public void progress(String message, int percent) {
			progress.add(percent + " " + message);
		}

		public void log(String message, Throwable t) {
			logs.add(message);
		}

		/** Waits for the end of the application's document. */
		void awaitEnd() throws InterruptedException {
			// Fails after 20 seconds without endInstallation, instead of hanging the run.
			assertTrue("the application's output ended", ended.await(20, TimeUnit.SECONDS));
		}
	}

	@Test
	public void installsBootstrapFilesAndReportsTheApplicationsProgress() throws Exception {
		File source = sourceFolder();
		File target = new File(tmp.getRoot(), "target");
		Recorder recorder = new Recorder();

		new EclipseInstaller(source, target, recorder).execute();
		// Waiting for the end first lets reports delivered on other threads land in the lists
		// before the assertions read them.
		recorder.awaitEnd();

		assertTrue(new File(target, "configuration/config.ini").isFile());
		assertTrue(new File(target, "features").isDirectory());
		assertTrue(new File(target, "plugins/org.eclipse.core.runtime_3.4.0.jar").isFile());
		assertTrue(new File(target, LAUNCHER).isFile());
		assertTrue(recorder.progress.contains("50 Installed " + CORE_SITE));
		assertTrue(recorder.progress.contains("100 Installed " + INSTALLATION_SITE));
		assertEquals(Collections.emptyList(), recorder.errors);
	}

	@Test
	public void oldFeatureIsBackedUpAndTheBackupRemovedAfterAGoodInstall() throws Exception {
		File source = sourceFolder();
		File target = new File(tmp.getRoot(), "target");
		// An old feature and plug-in sit in the target, so the run must move features to
		// install.bak, then delete the backup and the old files.
		write(new File(target, "features/com.qualara.mgmt.feature_1.0/feature.xml"), "old");
		write(new File(target, "plugins/com.qualara.mgmt_1.0.jar"), "old");
		Recorder recorder = new Recorder();

		new EclipseInstaller(source, target, recorder).execute();
		recorder.awaitEnd();

		// Matches the whole log line, including "returned true", so any change to that message's
		// wording breaks this check.
		assertTrue(recorder.logs.contains("Moving " + new File(target, "features") + " to "
				+ new File(target, "install.bak/features") + " returned true"));
		assertFalse(new File(target, "install.bak").exists());
		assertFalse(new File(target, "features/com.qualara.mgmt.feature_1.0").exists());
		assertFalse(new File(target, "plugins/com.qualara.mgmt_1.0.jar").exists());
		assertTrue(new File(target, "plugins/org.eclipse.core.runtime_3.4.0.jar").isFile());
		assertEquals(Collections.emptyList(), recorder.errors);
	}

	/**
	 * Targets named with a space, from executables zipped without folder entries: one whose core
	 * runtime has no Bundle-Version, one with the old feature beside current bootstrap files.
	 */
	@Test
	public void outOfDateAndOldTargetsGetTheBootstrapFilesAgain() throws Exception {
		File source = sourceFolder();
		// Replaces the executables archive with one holding only the config.ini file entry and no
		// folder entries.
		zip(new File(source, "eclipse_executables.zip"), "configuration/config.ini", "osgi.clean=true".getBytes());
		// The first target's core runtime has no Bundle-Version; the second holds the old feature.
		for (String version : new String[] {null, "3.4.0"}) {
			File target = new File(tmp.getRoot(), "eclipse target " + version);
			// Empty files make the target look already installed: an executable, config.ini and
			// both bootstrap feature folders.
			for (String name : new String[] {"spssemgr.exe", "configuration/config.ini",
					"features/com.qualara.eclipse.core.feature_1.0.0/feature.xml",
					"features/com.qualara.eclipse.installation.feature_1.0.0/feature.xml"}) {
				write(new File(target, name), "");
			}
			if (version != null) {
				write(new File(target, "features/com.qualara.mgmt.feature_1.0/feature.xml"), "old");
			}
			new File(target, "plugins").mkdir();
			// With version null the jar's manifest has no Bundle-Version. Either way the run must
			// leave the 3.4.0 core runtime from the site archive.
			Files.write(new File(target, "plugins/org.eclipse.core.runtime_installed.jar").toPath(), bundle(version));
			Recorder recorder = new Recorder();

			new EclipseInstaller(source, target, recorder).execute();
			recorder.awaitEnd();

			assertTrue(new File(target, "configuration/config.ini").isFile());
			assertTrue(new File(target, "plugins/org.eclipse.core.runtime_3.4.0.jar").isFile());
			assertEquals(Collections.emptyList(), recorder.errors);
		}
	}

	@Test
	public void missingBootstrapArchiveIsReportedAndTheApplicationsExitCodeFailsExecute() throws Exception {
		// The source is a plain file, so there are no archives and the application reports the
		// location as not a folder.
		File source = tmp.newFile("not-a-folder");
		File target = new File(tmp.getRoot(), "target");
		new File(target, "plugins").mkdirs();
		// No core site can supply the launcher jar, so it is copied into the target and the
		// application can still start.
		Files.copy(new File(System.getProperty("installAppJar")).toPath(), new File(target, LAUNCHER).toPath());
		Recorder recorder = new Recorder();

		try {
			new EclipseInstaller(source, target, recorder).execute();
			fail("execute must fail");
		} catch (InstallationException e) {
			assertEquals("Eclipse installation failed with return code = 2", e.getMessage());
		}
		// The application's document still ends after a failure, so the wait comes after the
		// exception.
		recorder.awaitEnd();

		assertTrue(recorder.errors.contains("999 Missing bootstrap feature archive com.qualara.eclipse.core.feature"));
		assertTrue(recorder.errors.contains("2 Component archives location " + source + " is not a folder"));
	}

	@Test
	public void unreadableApplicationOutputIsReportedAsAnError() {
		Recorder recorder = new Recorder();

		// run is called on the test thread instead of start, so the failure is reported before the
		// assertions. The unclosed element makes the SAX parser throw, and the pump reports that
		// as code -999.
		new StandardOutputPump(new ByteArrayInputStream("<installation><progress".getBytes()), recorder).run();

		assertEquals(1, recorder.errors.size());
		assertTrue(recorder.errors.get(0).startsWith("-999 "));
	}

	/**
	 * A source folder as the installer gets it: the bootstrap executables and the two bootstrap
	 * site archives, the core one carrying the core runtime and the install application as the
	 * launcher jar.
	 */
	private File sourceFolder() throws IOException {
		File source = tmp.newFolder("source");
		// Arguments alternate name and content; folder entries end in / and carry empty content.
		zip(new File(source, "eclipse_executables.zip"), "configuration/", new byte[0],
				"configuration/config.ini", "osgi.clean=true".getBytes(), "features/", new byte[0], "plugins/", new byte[0]);
		zip(new File(source, CORE_SITE), "plugins/org.eclipse.core.runtime_3.4.0.jar", bundle("3.4.0"),
				LAUNCHER, Files.readAllBytes(new File(System.getProperty("installAppJar")).toPath()));
		zip(new File(source, INSTALLATION_SITE), "plugins/com.qualara.eclipse.installation_1.0.0.jar", bundle("1.0.0"));
		return source;
	}

	/**
	 * Returns a jar holding only a manifest. Bundle-Version is added only for a non-null version.
	 */
	private static byte[] bundle(String version) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (version != null) {
			manifest.getMainAttributes().putValue("Bundle-Version", version);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// JarOutputStream writes the manifest when it is created, so closing it with no other
		// entries still yields a complete jar.
		new JarOutputStream(bytes, manifest).close();
		return bytes.toByteArray();
	}

	/** Writes a zip of name and content pairs; a name ending in / is a folder. */
	private static void zip(File file, Object... entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// Steps over pairs. An odd number of arguments ends in ArrayIndexOutOfBoundsException, and
		// a content that isn't a byte[] ends in ClassCastException.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			out.write((byte[]) entries[i + 1]);
		}
		out.close();
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}
}
