/*
 * Tests FindJREVer and GetWinPythonInfo. FindJREVer compares a delivered JRE version with the one
 * in the install folder's jre/jvm.properties and sets an upgrade flag. GetWinPythonInfo reads
 * Python installs from a registry that a system property points at a folder tree. Each test fills
 * a proxy, runs install and reads the status and result variables back. The registry root property
 * is set for the whole JVM and never cleared, so every Python test sets it first.
 */
package com.qualara.install.ia;

import static com.qualara.TestFiles.proxy;
import static com.qualara.TestFiles.write;
import static org.junit.Assert.assertEquals;

import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FindJREVer and GetWinPythonInfo.
 */
public class EnvironmentActionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findJREVerUpgradesToANewerOrEqualVersionOnly() throws Exception {
		// The installed version is 1.4.2_05; the three calls below deliver an equal, a newer and
		// an older version.
		write(new File(tmp.getRoot(), "jre/jvm.properties"), "jvm.version=1.4.2_05\n");

		// An equal version counts as an upgrade, 1.5.0_01 is newer, and 1.4.2_03 is older, so only
		// that call gives FALSE.
		assertEquals("TRUE", upgrade("1.4.2_05"));
		assertEquals("TRUE", upgrade("1.5.0_01"));
		assertEquals("FALSE", upgrade("1.4.2_03"));
	}

	/**
	 * Also checks that the run ended in SUCCESS, so a FALSE result means an older version and not
	 * a failed run.
	 */
	private String upgrade(String delivered) {
		InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + tmp.getRoot(), "VAR_FINDJRE_VERSION=" + delivered);
		new FindJREVer().install(ip);
		assertEquals("SUCCESS", ip.getValue("VAR_FINDJRE_STATUS"));
		return ip.getValue("VAR_FINDJRE_UPGRADE");
	}

	@Test
	public void findJREVerFailsWithoutTheJvmProperties() {
		// No jvm.properties is written here, so the FINDJRE_FNF text is expected to reach
		// VAR_ERROR_DESC.
		InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + tmp.getRoot(), "VAR_FINDJRE_VERSION=1.4.2_05",
				"FINDJRE_FNF=no jvm.properties");

		new FindJREVer().install(ip);

		assertEquals("ERRORS", ip.getValue("VAR_FINDJRE_STATUS"));
		assertEquals("no jvm.properties", ip.getValue("VAR_ERROR_DESC"));
	}

	@Test
	public void getWinPythonInfoTakesTheNewestPython() throws Exception {
		// The folders mirror the key path Software/Python/PythonCore/<version>/InstallPath, and
		// each value is stored in a file named @.
		File core = new File(tmp.getRoot(), "Software/Python/PythonCore");
		write(new File(core, "2.4/InstallPath/@"), "/opt/python24\n");
		write(new File(core, "2.4/InstallPath/InstallGroup/@"), "Python 2.4\n");
		write(new File(core, "2.5/InstallPath/@"), "/opt/python25\n");
		write(new File(core, "2.5/InstallPath/InstallGroup/@"), "Python 2.5\n");
		// Points the registry service at the temporary folder; the property stays set after this
		// test ends.
		System.setProperty(Win32RegistryService.ROOT_PROPERTY, tmp.getRoot().getPath());
		InstallerProxy ip = proxy("SUCCESS=found");

		new GetWinPythonInfo().install(ip);

		assertEquals("found", ip.getValue("VAR_WINPYTHON_STATUS"));
		// With 2.4 and 2.5 both present, the higher version wins, and its InstallPath text arrives
		// without the trailing newline.
		assertEquals("/opt/python25", ip.getValue("VAR_WINPYTHON_LOC"));
		assertEquals("2.5", ip.getValue("VAR_WINPYTHON_VER"));
	}

	@Test
	public void getWinPythonInfoReportsAVersionThatIsNotANumber() {
		// The key name "2.5-32" is not a plain number, which sends the action down its error
		// branch with the WINPYTHON_ERROR_READ text.
		new File(tmp.getRoot(), "Software/Python/PythonCore/2.5-32/InstallPath").mkdirs();
		System.setProperty(Win32RegistryService.ROOT_PROPERTY, tmp.getRoot().getPath());
		InstallerProxy ip = proxy("ERRORS=failed", "WINPYTHON_ERROR_READ=unreadable");

		new GetWinPythonInfo().install(ip);

		assertEquals("failed", ip.getValue("VAR_WINPYTHON_STATUS"));
		assertEquals("unreadable", ip.getValue("VAR_ERROR_DESC"));
	}

	@Test
	public void getWinPythonInfoWithoutPython() {
		// No PythonCore key at all still reports success; both location and version take the
		// WINPYTHON_NOPYTHON text.
		System.setProperty(Win32RegistryService.ROOT_PROPERTY, tmp.getRoot().getPath());
		InstallerProxy ip = proxy("SUCCESS=found", "WINPYTHON_NOPYTHON=none");

		new GetWinPythonInfo().install(ip);

		assertEquals("found", ip.getValue("VAR_WINPYTHON_STATUS"));
		assertEquals("none", ip.getValue("VAR_WINPYTHON_LOC"));
		assertEquals("none", ip.getValue("VAR_WINPYTHON_VER"));
	}
}
