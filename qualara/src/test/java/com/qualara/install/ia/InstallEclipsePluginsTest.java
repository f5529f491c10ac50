/*
 * Runs InstallEclipsePlugins on a source folder of zip files and checks the status, the installed
 * plugin and the log file. Because the action can return while its install thread is still
 * working, the helper waits for those threads before reading anything back.
 */
package com.qualara.install.ia;

import static com.qualara.TestFiles.proxy;
import static com.qualara.TestFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.utils.install.EclipseInstallThread;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallEclipsePluginsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The action returns once the install reports 100%; the install thread may still be running. */
	private String install(File source) throws Exception {
		// The target and log folders don't exist beforehand; the first test finds the plugin and
		// the log file in them afterwards.
		InstallerProxy ip = proxy("VAR_IEP_SRCDIR=" + source, "VAR_IEP_TGTDIR=" + new File(tmp.getRoot(), "target"),
				"VAR_IEP_LOGDIR=" + new File(tmp.getRoot(), "logs"));
		new InstallEclipsePlugins().install(ip);
		// Scans every live thread for EclipseInstallThread and waits up to 30 seconds for each, so
		// the assertions don't race the install.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof EclipseInstallThread) {
				thread.join(30000);
			}
		}
		return ip.getValue("VAR_IEP_STATUS");
	}

	@Test
	public void installsThePluginsAndLogs() throws Exception {
		File source = tmp.newFolder("source");
		// The installAppJar property names a real jar, whose bytes become the content of every
		// plugin entry.
		File launcher = new File(System.getProperty("installAppJar"));
		// The executables zip supplies only a bare layout: a configuration folder with an empty
		// config.ini, and empty features and plugins folders.
		zip(new File(source, "eclipse_executables.zip"), "configuration/", "", "configuration/config.ini", "",
				"features/", "", "plugins/", "");
		// Each site zip is named after its feature and version with "site.zip" appended.
		zip(new File(source, "com.qualara.eclipse.core.feature_1.0.0site.zip"),
				"plugins/org.eclipse.core.runtime_3.4.0.jar", launcher, "plugins/org.eclipse.equinox.launcher_1.0.200.jar", launcher);
		zip(new File(source, "com.qualara.eclipse.installation.feature_1.0.0site.zip"),
				"plugins/com.qualara.eclipse.installation_1.0.0.jar", launcher);

		assertEquals("SUCCESS", install(source));
		assertTrue(new File(tmp.getRoot(), "target/plugins/org.eclipse.core.runtime_3.4.0.jar").isFile());
		assertTrue(new File(tmp.getRoot(), "logs/EclipseInstall.log").isFile());
	}

	@Test
	public void aSourceFolderThatDoesNotExistFails() throws Exception {
		// A source folder that doesn't exist gives ERRORS.
		assertEquals("ERRORS", install(new File(tmp.getRoot(), "missing")));
	}
}
