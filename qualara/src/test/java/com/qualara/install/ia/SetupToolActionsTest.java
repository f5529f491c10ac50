/*
 * Runs RunPackageManager and RunSetupTool against an install folder built in a temporary folder.
 * The setup tool jar named by the setupToolJar property is copied into setup/lib. Each test checks
 * only the status variable that the action sets.
 */
package com.qualara.install.ia;

import static com.qualara.TestFiles.proxy;
import static com.qualara.TestFiles.write;
import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RunPackageManager and RunSetupTool, which load the installed server's setup tools from
 * setup/lib.
 */
public class SetupToolActionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An install folder with the setup tools in setup/lib. */
	private File installFolder(boolean withAntLib) throws Exception {
		// TemporaryFolder won't create the same folder twice, so each test builds its install
		// folder at most once.
		File inst = tmp.newFolder("inst");
		new File(inst, "setup/lib").mkdirs();
		new File(inst, "setup/resources").mkdirs();
		if (withAntLib) {
			// setup/ant/lib is optional so that the RunSetupTool failure test can leave it out.
			new File(inst, "setup/ant/lib").mkdirs();
		}
		Files.copy(new File(System.getProperty("setupToolJar")).toPath(), new File(inst, "setup/lib/setup-tool.jar").toPath());
		return inst;
	}

	private String deploy(File inst) {
		// The package folder is given as "packages", the folder that the tests fill under the
		// install folder.
		InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + inst, "VARIABLE_RPM_PACKAGEDIR=packages",
				"VAR_RPM_USER=admin", "VARIABLE_RPM_PASSWORD=secret");
		new RunPackageManager().install(ip);
		return ip.getValue("VAR_RPM_STATUS");
	}

	@Test
	public void runPackageManagerDeploysEveryPackage() throws Exception {
		File inst = installFolder(true);
		write(new File(inst, "packages/a.package"), "a");
		write(new File(inst, "packages/b.package"), "b");
		// readme.txt lacks the .package ending and doesn't stop the run from succeeding.
		write(new File(inst, "packages/readme.txt"), "not a package");

		assertEquals("SUCCESS", deploy(inst));

		// A .package link whose target doesn't exist turns the next run into ERROR; note ERROR
		// here, not ERRORS.
		Files.createSymbolicLink(new File(inst, "packages/c.package").toPath(), new File(inst, "gone.package").toPath());

		assertEquals("ERROR", deploy(inst));
	}

	@Test
	public void runPackageManagerWithoutASetupFolder() throws Exception {
		// An install folder with no setup folder gives BAD_PATH.
		assertEquals("BAD_PATH", deploy(tmp.newFolder("inst")));
	}

	@Test
	public void runSetupToolLaunchesTheWizard() throws Exception {
		InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + installFolder(true));

		new RunSetupTool().install(ip);

		assertEquals("SUCCESS", ip.getValue("VAR_RSTLAUNCH_STATUS"));
	}

	@Test
	public void runSetupToolFailsWithoutTheAntLibraries() throws Exception {
		InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + installFolder(false));

		new RunSetupTool().install(ip);

		// The only difference from the previous test is the missing setup/ant/lib.
		assertEquals("ERRORS", ip.getValue("VAR_RSTLAUNCH_STATUS"));
	}
}
