/*
 * Runs three command actions against a proxy filled from NAME=value strings and checks what each
 * leaves on disk. The two batch-writing actions are judged only by the text of the file they
 * write. The Unix action really runs a shell, and the test reads the log it produces and the
 * status it sets.
 */
package com.qualara.install.ia;

import static com.qualara.TestFiles.proxy;
import static com.qualara.TestFiles.read;
import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RunDOSCmd, RunMSIInstaller and RunUNIXCmd. The first two write a batch file that only a Windows
 * host runs.
 */
public class CommandActionsTest {

	/**
	 * The batch file's lines are joined with the platform separator, so the expected text is built
	 * from it rather than from a fixed newline.
	 */
	private static final String NL = System.getProperty("line.separator");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runDOSCmdWritesTheBatchFile() throws Exception {
		String dir = tmp.newFolder("start").getPath();

		new RunDOSCmd().install(proxy("VAR_RUNDOS_EXEC=setup.exe", "VAR_RUNDOS_ARGS=/s", "VAR_RUNDOS_DIR=" + dir));

		// The path is joined with a backslash, as the action joins it, so the test reads the same
		// file on any host. The expected text is pushd into the folder, the command with its
		// arguments appending to exec.log, then popd followed by a trailing space.
		assertEquals("pushd \"" + dir + "\"" + NL + "setup.exe /s>> exec.log" + NL + "popd " + NL,
				read(new File(dir + "\\TEMP.bat")));
	}

	@Test
	public void runMSIInstallerWritesTheBatchFile() throws Exception {
		// The trailing slash is kept because both the expected TARGETDIR and the batch file path
		// reuse dest exactly as given.
		String dest = tmp.getRoot() + "/";

		new RunMSIInstaller().install(proxy("VAR_MSI_MSIFILE=C:\\media\\server.msi", "DESTINATION_DIRECTORY=" + dest));

		// Unlike the DOS batch file, this expected text has no line separator at the end.
		assertEquals("call \"C:\\media\\server.msi\" /qb! ALLUSERS=1 TARGETDIR=\"" + dest + "\"",
				read(new File(dest + "runMSI.bat")));
	}

	/** More error output than a pipe holds, in a folder whose name has a space. */
	@Test(timeout = 30000)
	public void runUNIXCmdRunsTheCommandInItsDirectory() throws Exception {
		File dir = tmp.newFolder("start dir");
		// The shell prints its working directory and then writes 70000 zero digits to stderr; the
		// 30-second timeout turns a hang into a failure.
		InstallerProxy ip = proxy("VAR_RUNUNIX_EXEC=sh", "VAR_RUNUNIX_ARGS=-c 'pwd; printf %070000d 0 >&2'",
				"VAR_RUNUNIX_DIR=" + dir, "SUCCESS=done");

		new RunUNIXCmd().install(ip);

		// The status takes the text of the SUCCESS variable, so "done" shows that the success
		// branch ran.
		assertEquals("done", ip.getValue("VAR_RUNUNIX_STATUS"));
		// Both streams end up in exec.log: first pwd's line, then the 70000 zeros with no trailing
		// newline.
		assertEquals(dir.getCanonicalPath() + "\n" + String.format("%070000d", 0), read(new File(dir, "exec.log")));
	}
}
