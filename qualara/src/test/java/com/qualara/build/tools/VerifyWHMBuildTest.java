/*
 * Tests WHMObject.parseObject and VerifyWHMBuild.main. Before each test, AS400.ROOT_PROPERTY is
 * set to the temporary folder and DEVSYS/BLDLIB is created under it. A file there named NAME.TYPE,
 * e.g. ORDERS.PGM, counts as a present object. main takes the system, the library, the bld file
 * and the log folder, and writes its error, summary and success files into the log folder.
 */
package com.qualara.build.tools;

import static com.qualara.TestFiles.read;
import static com.qualara.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.as400.access.AS400;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifyWHMBuildTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File library;
	private String logdir;

	@Before
	public void libraryFolder() throws Exception {
		System.setProperty(AS400.ROOT_PROPERTY, tmp.getRoot().getPath());
		library = tmp.newFolder("DEVSYS", "BLDLIB");
		logdir = tmp.newFolder("logs").getPath() + "/";
	}

	@Test
	public void parseObjectKeepsSupportedTypesOnly() {
		// Lines read NAME*TYPE = source, with or without spaces around the equals sign; the MOD
		// type becomes *MODULE in the CHKOBJ command.
		WHMObject pgm = WHMObject.parseObject("ORDERS*PGM = src/orders.rpg");
		assertEquals("ORDERS", pgm.getName());
		assertEquals("CHKOBJ OBJ(BLDLIB/ORDERS) OBJTYPE(*PGM)", pgm.getVerCom("BLDLIB"));
		assertEquals("CHKOBJ OBJ(BLDLIB/CALC) OBJTYPE(*MODULE)", WHMObject.parseObject("CALC*MOD=calc.c").getVerCom("BLDLIB"));

		// Lines starting with --, bracketed section headers, unsupported types such as HFILE and
		// lines with no type all give null.
		assertNull(WHMObject.parseObject("-- ORDERS*PGM"));
		assertNull(WHMObject.parseObject("[PROGRAMS]"));
		assertNull(WHMObject.parseObject("ORDERS.H*HFILE = orders.h"));
		assertNull(WHMObject.parseObject("README"));
	}

	private void verify(String... lines) throws Exception {
		File bld = write(new File(tmp.getRoot(), "build.bld"), String.join("\n", lines) + "\n");
		VerifyWHMBuild.main(new String[] {"DEVSYS", "BLDLIB", bld.getPath(), logdir});
	}

	@Test
	public void aMissingPartFailsTheVerification() throws Exception {
		write(new File(library, "ORDERS.PGM"), "");

		// ORDERS is present and CUSTOMERS is not. By the summary's counts, CHKBLD is the part
		// counted as a known failure and never checked.
		verify("[PROGRAMS]", "ORDERS*PGM = orders.rpg", "CUSTOMERS*FILE = customers.dds", "CHKBLD*PGM = chkbld.clp");

		assertTrue(read(new File(logdir, "CUSTOMERS.error")).contains("could not be verified"));
		assertFalse(new File(logdir, "ORDERS.error").exists());
		assertEquals("****************************************\n1 parts were successfully verified.\n"
				+ "1 parts could not be verified.\n1 parts were known failures and were not verified.\n",
				read(new File(logdir, "verification.summary")));
		// The success file is written only when every part was verified, as the next test shows.
		assertFalse(new File(logdir, "verification.success").exists());
	}

	@Test
	public void everyPartPresentWritesTheSuccessFile() throws Exception {
		write(new File(library, "ORDERS.PGM"), "");
		write(new File(library, "CALC.MODULE"), "");

		verify("ORDERS*PGM = orders.rpg", "CALC*MOD = calc.c");

		assertTrue(new File(logdir, "verification.success").exists());
	}

	@Test
	public void aMissingBldFileVerifiesNothing() {
		VerifyWHMBuild.main(new String[] {"DEVSYS", "BLDLIB", new File(tmp.getRoot(), "missing.bld").getPath(), logdir});

		// When the bld file can't be read, not even a summary is written.
		assertEquals(0, new File(logdir).list().length);
	}
}
