/*
 * Tests build status evaluation and the install job queue against an H2 database file in the
 * working directory. The database is rebuilt before each test from builds.sql in the config
 * folder. DBConnector.properties is copied into the working directory first; the first test
 * deletes it and expects a failed status. Rows go in through a positional helper, so values follow
 * each table's column order in the schema. EvalBuildStatus reports through OVERALLSTS.BAT, and the
 * worker tests check which job is picked and that a failing run.bat fails the job.
 */
package com.qualara.utils.jobq;

import static com.qualara.TestFiles.read;
import static com.qualara.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qualara.build.tools.EvalBuildStatus;
import com.qualara.utils.DBConnector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.h2.tools.RunScript;
import org.junit.Before;
import org.junit.Test;

/**
 * EvalBuildStatus and the install job queue on the BUILDS database, through the shipped settings
 * and schema files and the database stand-in.
 */
public class BuildDatabaseTest {

	private static final File CONFIG = new File(System.getProperty("configDir"));

	private Connection db;

	@Before
	public void freshDatabase() throws Exception {
		// REPLACE_EXISTING because an earlier test may have left a copy here.
		Files.copy(new File(CONFIG, "DBConnector.properties").toPath(), new File("DBConnector.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// AUTO_SERVER=TRUE lets this setup connection and DBConnector's connection open the same
		// database file.
		Connection setup = DriverManager.getConnection("jdbc:h2:./builds;AUTO_SERVER=TRUE", "sa", "");
		// The database file outlives each test, so everything is dropped before the schema script
		// runs.
		setup.createStatement().execute("DROP ALL OBJECTS");
		RunScript.execute(setup, Files.newBufferedReader(new File(CONFIG, "builds.sql").toPath(), StandardCharsets.UTF_8));
		setup.close();
		// Inserts go through DBConnector's connection, the same settings that the code under test
		// uses.
		db = new DBConnector().getConnection();
		// Releases 7 (18.0) and 8 (17.0) belong to ModelManager, and release 9 (18.0) to another
		// product; the job searches filter on both.
		insert("RELEASEINFO", "7", "ModelManager", "18.0");
		insert("RELEASEINFO", "8", "ModelManager", "17.0");
		insert("RELEASEINFO", "9", "Other", "18.0");
	}

	private void insert(String table, String... values) throws Exception {
		// One placeholder per value, e.g. three values give "(?, ?, ?)". Every value is bound as a
		// string, so the quote in 10'2 travels as data.
		StringBuilder sql = new StringBuilder("INSERT INTO " + table + " VALUES (?");
		for (int i = 1; i < values.length; i++) {
			sql.append(", ?");
		}
		PreparedStatement ps = db.prepareStatement(sql.append(")").toString());
		for (int i = 0; i < values.length; i++) {
			ps.setString(i + 1, values[i]);
		}
		ps.executeUpdate();
	}

	private static String overallStatus(String build, String release) throws Exception {
		// main takes the build id, then the release; trim drops the line ending from the written
		// file.
		EvalBuildStatus.main(new String[] {build, release});
		return read(new File("OVERALLSTS.BAT")).trim();
	}

	@Test
	public void evalBuildStatusFailsABuildWithAFailedRow() throws Exception {
		// Build 100 has only a passed row, 101 has both a passed and a failed row, 10'2 has a
		// quote in its id, and 10'3 has no rows.
		insert("buildsts", "7", "100", "passed");
		insert("buildsts", "7", "101", "passed");
		insert("buildsts", "7", "101", "failed");
		insert("buildsts", "7", "10'2", "failed");

		// One failed row fails a build even next to a passed one; a build with no rows at all
		// counts as SUCCESSFUL.
		assertEquals("@SET OVERALL_STATUS=SUCCESSFUL", overallStatus("100", "7"));
		assertEquals("@SET OVERALL_STATUS=FAILED", overallStatus("101", "7"));
		assertEquals("@SET OVERALL_STATUS=FAILED", overallStatus("10'2", "7"));
		assertEquals("@SET OVERALL_STATUS=SUCCESSFUL", overallStatus("10'3", "7"));

		// Without the settings file, build 100, which just passed, now reports FAILED.
		new File("DBConnector.properties").delete();
		assertEquals("@SET OVERALL_STATUS=FAILED", overallStatus("100", "7"));
	}

	private void builds() throws Exception {
		// Of release 7, only 41 and 42 are both SUCCESSFUL and NOT RUN; 43 failed and 44 is
		// already running. Releases 8 and 9 each have one eligible build.
		insert("BUILDINFO", "41", "7", "2026-12-01", "SUCCESSFUL", "NOT RUN");
		insert("BUILDINFO", "42", "7", "2026-12-10", "SUCCESSFUL", "NOT RUN");
		insert("BUILDINFO", "43", "7", "2026-12-12", "Failed", "NOT RUN");
		insert("BUILDINFO", "44", "7", "2026-12-13", "SUCCESSFUL", "Install_Running");
		insert("BUILDINFO", "81", "8", "2026-12-14", "SUCCESSFUL", "NOT RUN");
		insert("BUILDINFO", "91", "9", "2026-12-14", "SUCCESSFUL", "NOT RUN");
	}

	/**
	 * Sorting makes the assertion independent of the order in which the query returns rows.
	 */
	private static List<String> ids(Vector jobs) {
		List<String> ids = new ArrayList<String>();
		for (Object job : jobs) {
			ids.add(((JobRequest) job).getBldid());
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void jobListingsFindsSuccessfulBuildsNotRunOfSupportedReleases() throws Exception {
		builds();
		JobListings listings = new JobListings();

		// Limiting to 18.0 leaves 41 and 42. With no version list, 81 from release 8 joins them,
		// while 91 stays out because release 9 is another product.
		assertEquals("[41, 42]", ids(listings.searchForJobs("ModelManager", new String[] {"18.0"})).toString());
		assertEquals("[41, 42, 81]", ids(listings.searchForJobs("ModelManager")).toString());
	}

	@Test
	public void answerListingChangesTheInstallStatus() throws Exception {
		builds();
		JobListings listings = new JobListings();

		// Marking 42 as running both writes INST_STS and drops 42 from the next search.
		listings.answerListing(new JobRequest("42", "7", JobRequest.PATH_LOCAL), JobRequest.FIELD_INSTSTS,
				JobListings.STATUS_INSTALL_RUN);

		PreparedStatement ps = db.prepareStatement("SELECT INST_STS FROM BUILDINFO WHERE BLD_ID = ?");
		ps.setString(1, "42");
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertEquals("Install_Running", rs.getString(1));
		assertEquals("[41]", ids(listings.searchForJobs("ModelManager", new String[] {"18.0"})).toString());
	}

	@Test
	public void theWorkerTakesTheYoungestJob() throws Exception {
		builds();
		// Copied in before the worker is constructed.
		Files.copy(new File(CONFIG, "Worker.properties").toPath(), new File("Worker.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		PESInstallWorker worker = new PESInstallWorker();

		// Picks 42, the later-dated of the two eligible release-7 builds.
		JobRequest job = worker.chooseJob(worker.lookForWork());

		assertEquals("42", job.getBldid());
	}

	/** The package folder holds run.bat and the rest, named as the worker joins them. */
	@Test(timeout = 30000)
	public void theWorkerFailsAJobWhoseInstallFails() throws Exception {
		PESInstallWorker worker = new PESInstallWorker();
		// The worker joins names with backslashes, so on a non-Windows host each joined path is
		// one file name inside the temporary folder. 18.0.42 is release 7's version 18.0 followed
		// by build id 42.
		worker.packageDir = Files.createTempDirectory("packages") + "/builds";
		String dir = worker.packageDir + "\\18.0.42";
		new File(dir).mkdir();
		// A shell script that exits with 3, made executable so that the host can run it;
		// runInstall must turn that exit into false.
		write(new File(dir + "\\run.bat"), "#!/bin/sh\nexit 3\n").setExecutable(true);
		// The other names only need to exist, so they are empty files.
		for (String name : new String[] {"verify.bat", "env.properties", "resources"}) {
			write(new File(dir + "\\" + name), "");
		}

		assertFalse(worker.runInstall(new JobRequest("42", "7", JobRequest.PATH_LOCAL)));
	}
}
