/*
 * Runs WebServInstaller.main on an install folder holding a zipped server and a properties file,
 * then reads the server.xml and WebServInstaller.log it leaves. The properties name the archive,
 * the folder it expands into, the port and address, and configurator classes under
 * CONFIG_CLASSNAMEnn keys. The configurators run in key order after expansion, and the log's last
 * line reports success or failure. The last test runs TomcatAnzCfg directly with its own
 * properties.
 */
package com.qualara.utils.install;

import static com.qualara.TestFiles.read;
import static com.qualara.TestFiles.write;
import static com.qualara.TestFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebServInstallerTest {

	/** As Tomcat ships it, with no address on the Server or the connectors. */
	private static final String SERVER_XML = "<Server port=\"8005\"><Service name=\"Catalina\">"
			+ "<Connector port=\"8009\" protocol=\"AJP/1.3\"/><Connector port=\"8080\" protocol=\"HTTP/1.1\"/>"
			+ "</Service></Server>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A conf folder entry plus server.xml holding SERVER_XML; passed as the varargs array, it
	 * becomes the entry list for zip.
	 */
	private static final Object[] SERVER_ARCHIVE = {"conf/", "", "conf/server.xml", SERVER_XML};

	/**
	 * Each call rewrites tomcat.zip and webserv.properties in the temporary root. main takes the
	 * install folder and the properties path as its two arguments.
	 */
	private String install(String properties, Object... archive) throws Exception {
		File inst = tmp.getRoot();
		zip(new File(inst, "tomcat.zip"), archive);
		write(new File(inst, "webserv.properties"), properties);
		WebServInstaller.main(new String[] {inst.getPath(), new File(inst, "webserv.properties").getPath()});
		return read(new File(inst, "WebServInstaller.log"));
	}

	@Test
	public void expandsTheServerAndRunsTheConfiguratorsInKeyOrder() throws Exception {
		// CONFIG_CLASSNAME02 is written before 01, so file order and key order differ, and the log
		// check below tells them apart.
		String log = install("WEBSERV_ARCHIVE=tomcat.zip\nWEBSERV_ROOT_DIR=tomcat\nPORT_NUMBER=9090\nIP_ADDRESS=127.0.0.1\n"
				+ "CONFIG_CLASSNAME02=com.qualara.utils.install.TomcatEasCfg\n"
				+ "CONFIG_CLASSNAME01=com.qualara.utils.install.TomcatGenCfg\n", SERVER_ARCHIVE);

		Element server = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(tmp.getRoot(), "tomcat/conf/server.xml")).getDocumentElement();
		NodeList connectors = server.getElementsByTagName("Connector");
		assertEquals("127.0.0.1", server.getAttribute("address"));
		// The AJP connector keeps 8009 and gets no address; getAttribute gives "" for a missing
		// attribute, hence the trailing space.
		assertEquals("8009 ", describe((Element) connectors.item(0)));
		// The HTTP connector moves from 8080 to 9090 and gains the address.
		assertEquals("9090 127.0.0.1", describe((Element) connectors.item(1)));
		// The port message comes before the address message, matching 01 running before 02.
		assertTrue(log.indexOf("Setting port 9090") < log.indexOf("Setting Server Connector TCP/IP address"));
		assertTrue(log.trim().endsWith("WEB SERVER INSTALLER COMPLETED SUCCESSFULLY"));
	}

	private static String describe(Element connector) {
		return connector.getAttribute("port") + " " + connector.getAttribute("address");
	}

	@Test
	public void withoutAnArchiveNoConfiguratorRuns() throws Exception {
		// No WEBSERV_ARCHIVE is set, so expansion stops and the configurator never starts.
		String log = install("WEBSERV_ROOT_DIR=tomcat\nCONFIG_CLASSNAME01=com.qualara.utils.install.TomcatGenCfg\n", SERVER_ARCHIVE);

		assertTrue(log.contains("Unable to expand Archive: Variables not set!"));
		assertFalse(log.contains("Beginning Configuration"));
		assertTrue(log.trim().endsWith("WEB SERVER INSTALLER FAILED!"));
	}

	@Test
	public void aConfiguratorThatFailsFailsTheInstall() throws Exception {
		for (String configurator : new String[] {"TomcatGenCfg", "TomcatEasCfg"}) {
			// The server.xml is a bare Server element with no Service or connectors, and with it
			// each configurator on its own fails the install.
			String log = install("WEBSERV_ARCHIVE=tomcat.zip\nWEBSERV_ROOT_DIR=tomcat\nPORT_NUMBER=9090\nIP_ADDRESS=127.0.0.1\n"
					+ "CONFIG_CLASSNAME01=com.qualara.utils.install." + configurator + "\n", "conf/server.xml", "<Server/>");

			assertTrue(log.trim().endsWith("WEB SERVER INSTALLER FAILED!"));
		}
	}

	@Test
	public void anArchiveEntryOutsideTheServerFolderFailsTheInstall() throws Exception {
		// The only entry would resolve to the temporary root, one level above the tomcat folder.
		String log = install("WEBSERV_ARCHIVE=tomcat.zip\nWEBSERV_ROOT_DIR=tomcat\n", "../outside.txt", "x");

		assertTrue(log.contains("Expansion of WebServ Archive failed!"));
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}

	@Test
	public void tomcatAnzCfgDeletesOrionOnlyWhenAskedAndMovesTheWar() throws Exception {
		for (String deleteOrion : new String[] {"FALSE", "TRUE"}) {
			File inst = tmp.newFolder("inst-" + deleteOrion);
			write(new File(inst, "Orion/orion.jar"), "o");
			write(new File(inst, "lib/Analyzer6.war"), "war");
			Properties props = new Properties();
			// The install location is given with a trailing "/".
			props.setProperty("INSTALL_LOCATION", inst.getPath() + "/");
			props.setProperty("WEBSERV_ROOT_DIR", "tomcat");
			props.setProperty("DELETE_ORION", deleteOrion);
			TomcatAnzCfg cfg = new TomcatAnzCfg();
			cfg.setProperties(props);

			// Runs the configurator directly, without main and without any archive.
			cfg.run();

			// The Orion folder survives only when DELETE_ORION is FALSE.
			assertEquals(deleteOrion.equals("FALSE"), new File(inst, "Orion").exists());
			// In both cases the war moves into lib/Analyzer6/, a folder named after it.
			assertEquals("war", read(new File(inst, "lib/Analyzer6/Analyzer6.war")));
			assertFalse(new File(inst, "lib/Analyzer6.war").exists());
		}
	}
}
