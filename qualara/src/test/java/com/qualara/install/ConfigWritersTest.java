/*
 * Tests the database and service configuration writers on copies of dbconfig_defaults.xml and
 * spssservice_defaults.xml, taken from the folder named by the configDir system property.
 * RPSDBConfig and RPSServiceXML get their input as InstallerProxy variables. They report through
 * VAR_RPSDB_STATUS or VAR_RPSSERV_STATUS, set to the value of the SUCCESS or ERRORS variable.
 * DbConfigXml is a wizard bean whose result is read from getRetVal. dbconfig.xml is checked by
 * parsing it with JDOM, and spssservice.xml by reading it back through SpssService.unmarshal.
 */
package com.qualara.install;

import static com.qualara.TestFiles.proxy;
import static com.qualara.TestFiles.read;
import static com.qualara.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.WizardBeanEvent;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.SpssService;
import com.qualara.install.ia.RPSDBConfig;
import com.qualara.install.ia.RPSServiceXML;
import com.qualara.util.crypto.SwordFish;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RPSDBConfig and DbConfigXml (dbconfig.xml) and RPSServiceXML (the service file), each starting
 * from the defaults file that ships with them.
 */
public class ConfigWritersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File inst;

	@Before
	public void installFolderWithTheDefaults() throws Exception {
		// Each test gets its own install folder, so no written file carries over between tests.
		inst = tmp.newFolder("inst");
		for (String name : new String[] {"dbconfig_defaults.xml", "spssservice_defaults.xml"}) {
			Files.copy(new File(System.getProperty("configDir"), name).toPath(), new File(inst, name).toPath());
		}
	}

	private Element rpsdbConfig(String type) throws Exception {
		// SUCCESS gets a distinct value, so the status check can tell that the success path set
		// it.
		InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + inst, "VAR_RPSDB_TYPE=" + type, "VAR_RPSDB_DBNAME=builds",
				"VAR_RPSDB_MACH=dbhost", "VAR_RPSDB_DBUSER=builder", "VAR_RPSDB_DBPASS=secret", "SUCCESS=done");
		new RPSDBConfig().install(ip);
		assertEquals("done", ip.getValue("VAR_RPSDB_STATUS"));
		return driver();
	}

	private Element driver() throws Exception {
		return new SAXBuilder().build(new File(inst, "dbconfig.xml")).getRootElement().getChild("driver");
	}

	/** Adds properties to the URL in dbconfig.xml, as a site's own settings would. */
	private void appendToURL(String properties) throws Exception {
		Document doc = new SAXBuilder().build(new File(inst, "dbconfig.xml"));
		Element drv = doc.getRootElement().getChild("driver");
		// Appends to the jdbcURL attribute and writes the whole document back, leaving the other
		// driver attributes as they were.
		drv.setAttribute("jdbcURL", drv.getAttributeValue("jdbcURL") + properties);
		FileOutputStream out = new FileOutputStream(new File(inst, "dbconfig.xml"));
		new XMLOutputter().output(doc, out);
		out.close();
	}

	@Test
	public void rpsdbConfigWritesSQLServerSettingsFromTheDefaults() throws Exception {
		Element drv = rpsdbConfig("SQLServer");

		// Only the end is checked: the host and database come from the variables, and the 1433
		// port and SelectMethod=cursor come with the SQL Server type.
		assertTrue(drv.getAttributeValue("jdbcURL").endsWith(":sqlserver://dbhost:1433;SelectMethod=cursor;DatabaseName=builds"));
		assertEquals("builder", drv.getAttributeValue("user"));
		// Comparing with a fresh encryption of the same text expects a password to encrypt to the
		// same output every time, and never to the plain text.
		assertEquals(SwordFish.encrypt("secret"), drv.getAttributeValue("password"));
		assertNotEquals("secret", drv.getAttributeValue("password"));
	}

	@Test
	public void rpsdbConfigKeepsTheExtraURLPropertiesOfAnExistingFile() throws Exception {
		String base = rpsdbConfig("SQLServer").getAttributeValue("jdbcURL");
		// LoginTimeout isn't one of the writer's properties and is kept. DatabaseName and
		// SelectMethod are the writer's own and are replaced, so the second run yields the first
		// URL plus ";LoginTimeout=30".
		appendToURL(";LoginTimeout=30;DatabaseName=old;SelectMethod=direct");

		assertEquals(base + ";LoginTimeout=30", rpsdbConfig("SQLServer").getAttributeValue("jdbcURL"));
	}

	@Test
	public void rpsdbConfigForRemoteDB2DropsTheDateFormat() throws Exception {
		Element drv = rpsdbConfig("RemoteDB2");
		assertEquals("com.ibm.as400.access.AS400JDBCDriver", drv.getAttributeValue("javaclass"));
		// After the rewrite the date format property is gone, while naming=system, added here,
		// stays after the libraries setting.
		appendToURL(";date format =iso;naming=system");

		assertEquals("jdbc:as400://dbhost;libraries=builds;naming=system", rpsdbConfig("RemoteDB2").getAttributeValue("jdbcURL"));
	}

	@Test
	public void rpsdbConfigForAnUnknownTypeWritesNoDriver() throws Exception {
		Element drv = rpsdbConfig("Informix");

		// An unknown type leaves javaclass and jdbcURL empty but still writes the user.
		assertEquals("", drv.getAttributeValue("javaclass"));
		assertEquals("", drv.getAttributeValue("jdbcURL"));
		assertEquals("builder", drv.getAttributeValue("user"));
	}

	@Test
	public void dbConfigXmlWritesTheSettingsThroughTheWizardBean() throws Exception {
		assertEquals("SUCCESS", dbConfigXml("builds"));
		Element drv = driver();
		assertTrue(drv.getAttributeValue("jdbcURL").endsWith(":db2://dbhost:50000;DatabaseName=builds"));
		assertFalse(drv.getAttributeValue("javaclass").isEmpty());
		assertEquals("builder", drv.getAttributeValue("user"));
		assertEquals(SwordFish.encrypt("secret"), drv.getAttributeValue("password"));

		// The appended text repeats DatabaseName=builds. After the run with "other", the URL ends
		// with a single DatabaseName=other followed by the kept property.
		appendToURL(";DatabaseName=builds;fullyMaterializeLobData=true");
		dbConfigXml("other");

		assertTrue(driver().getAttributeValue("jdbcURL").endsWith(":db2://dbhost:50000;DatabaseName=other;fullyMaterializeLobData=true"));
	}

	private String dbConfigXml(String dbName) {
		DbConfigXml bean = new DbConfigXml();
		bean.setInstLocation(inst.getPath());
		// The padded type still yields the DB2 URL, so the bean accepts the type with its
		// surrounding spaces.
		bean.setDbType(" WinDB2 ");
		bean.setDbName(dbName);
		bean.setDbMachine("dbhost");
		bean.setDbUser("builder");
		bean.setDbPass("secret");
		bean.execute(new WizardBeanEvent());
		return bean.getRetVal();
	}

	/** A file that can't be read, or has no driver to update, is left as it was and reported. */
	@Test
	public void aConfigThatCannotBeReadOrUpdatedIsLeftAsItWas() throws Exception {
		// "<dbconfig>" is never closed and can't be parsed, while "<dbconfig/>" parses but has no
		// driver element. In both cases each writer reports failure, and the file stays byte for
		// byte as it was.
		for (String config : new String[] {"<dbconfig>", "<dbconfig/>"}) {
			write(new File(inst, "dbconfig.xml"), config);
			InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + inst, "VAR_RPSDB_TYPE=Oracle", "ERRORS=failed");

			new RPSDBConfig().install(ip);

			assertEquals("failed", ip.getValue("VAR_RPSDB_STATUS"));
			assertEquals("FAILED", dbConfigXml("builds"));
			assertEquals(config, read(new File(inst, "dbconfig.xml")));
		}

		// Without the service defaults file, RPSServiceXML fails and writes no spssservice.xml.
		new File(inst, "spssservice_defaults.xml").delete();
		InstallerProxy ip = proxy("DESTINATION_DIRECTORY=" + inst, "ERRORS=failed");
		new RPSServiceXML().install(ip);

		assertEquals("failed", ip.getValue("VAR_RPSSERV_STATUS"));
		assertFalse(new File(inst, "spssservice.xml").exists());
	}

	private SpssService serviceXml(String... pairs) throws Exception {
		InstallerProxy ip = proxy(pairs);
		// Set after the given pairs, so every call has the destination and a known SUCCESS value.
		ip.setVariable("DESTINATION_DIRECTORY", inst.getPath());
		ip.setVariable("SUCCESS", "done");
		new RPSServiceXML().install(ip);
		assertEquals("done", ip.getValue("VAR_RPSSERV_STATUS"));
		return SpssService.unmarshal(new FileReader(new File(inst, "spssservice.xml")));
	}

	@Test
	public void rpsServiceXmlWritesTheClusterAndTheManagedServer() throws Exception {
		// CLUSTER sets enabled, the PES variables set the hub connection, and the RPS variables
		// set the managed server's name and properties.
		SpssService service = serviceXml("VAR_RPSSERV_CLUSTER=true", "VAR_RPSSERV_MACHINE=hub", "VAR_RPSSERV_PESPORT=8080",
				"VAR_RPSSERV_PESUSER=admin", "VAR_RPSSERV_PESPASS=secret", "VAR_RPSSERV_PESSSL=false",
				"VAR_RPSSERV_RPSNAME=rps1", "VAR_RPSSERV_RPSPORT=8090", "VAR_RPSSERV_RPSSSL=true");

		assertTrue(service.getEnabled());
		assertEquals("hub", service.getHost());
		assertEquals("8080", service.getPort());
		assertEquals("admin", service.getUsername());
		assertEquals(SwordFish.encrypt("secret"), service.getPassword());
		assertEquals("rps1", service.getManagedServer().getName());
		PropertyValue[] properties = service.getManagedServer().getPropertyValue();
		// The port comes first and the SSL flag second, each with its type code.
		assertEquals("PORTNUMBER LONG 8090", describe(properties[0]));
		assertEquals("SSL BOOLEAN true", describe(properties[1]));
	}

	@Test
	public void rpsServiceXmlReadsThePreviousFileAndTurnsClusteringOff() throws Exception {
		serviceXml("VAR_RPSSERV_CLUSTER=true", "VAR_RPSSERV_MACHINE=hub", "VAR_RPSSERV_RPSNAME=rps1");

		// This run gives no MACHINE, so the host "hub" is read from the file the first run wrote,
		// while clustering, name and port take the new values.
		SpssService service = serviceXml("VAR_RPSSERV_CLUSTER=false", "VAR_RPSSERV_RPSNAME=rps2", "VAR_RPSSERV_RPSPORT=9000");

		assertFalse(service.getEnabled());
		assertEquals("hub", service.getHost());
		assertEquals("rps2", service.getManagedServer().getName());
		assertEquals("PORTNUMBER LONG 9000", describe(service.getManagedServer().getPropertyValue()[0]));
	}

	private static String describe(PropertyValue property) {
		return property.getName() + " " + property.getTypeCode() + " " + property.getValue().getContent();
	}
}
