package com.qualara.build.tools;

import com.qualara.utils.DBConnector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class evaluates a given Builds status for a given release and then writes
 * a batch file that sets the env variable OVERALL_STATUS equal to either
 * SUCCESSFUL or FAILED.  This allows the callng bat file to know what signal to send.
 *
 */
public class EvalBuildStatus {

	// **************** Constants *****************
	private static final String BATFILE_NAME = "OVERALLSTS.BAT";
	private static final String VARIABLE_NAME = "OVERALL_STATUS";
	// **************** Globals *******************
	private String releaseid;
	private String buildid;
	private DBConnector dbc;

	/**
	 * 
	 * Constructor for the class.
	 * 
	 * @param bld -- Build id.
	 * @param rls -- Release id.
	 */
	public EvalBuildStatus(String bld, String rls) {
		releaseid = rls;
		buildid = bld;
		// The connection is opened here. It is null if DBConnector could not be created.
		dbc = establishConn();
	}

	/**
	 * This method builds the query for the search for a given build.
	 * 
	 * @return String
	 */
	protected String buildQuery() {

		StringBuffer sql = new StringBuffer();

		// Counts the rows for this release and build whose status is 'failed'. The leading "use
		// builds" selects the database within the same statement batch.
		sql.append("use builds select COUNT(*) ");
		sql.append("from buildsts where rls_id='");
		sql.append(escape(releaseid));
		sql.append("' and bld_id='");
		sql.append(escape(buildid));
		sql.append("' and status='failed' ");

		return sql.toString();
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL string literal.
	 * 
	 * @param value -- The value to escape, may be null.
	 * @return String
	 */
	private static String escape(String value) {
		// An id such as O'Brien becomes O''Brien. A null id stays null, and StringBuffer.append
		// writes it into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * This method returns either the 'SUCCESSFUL' or 'FAILED' text to 
	 * describe the status of the build. 
	 * 
	 * @return String
	 */
	public String getStatus() {
		// Starts as FAILED so that every path that does not read a zero count, including no
		// connection, a failed query, no row and an SQLException, reports FAILED.
		String ret = "FAILED";
		String sql = buildQuery();

		ResultSet rs = dbc == null ? null : dbc.doPost(sql);
		try {
			if (rs != null && rs.next()) {
				String count = rs.getString(1);
				// Only a count read back as exactly "0" failed rows turns the result into
				// SUCCESSFUL.
				if (count.equalsIgnoreCase("0")) {
					ret = "SUCCESSFUL";
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			System.out.println(sqle.getMessage());
		}

		return ret;
	}

	/**
	 * This method writes a DOS batch file that sets a variable named
	 * OVERALL_STATUS equal to the param 'status'.
	 * 
	 * @param status -- The value that this variable should be equal to.
	 */
	protected void setStatusEnv(String status) {
		File f = new File(BATFILE_NAME);

		try {
			if (f.exists() && f.isFile()) {
				// Deletes any earlier file so the new file holds only the one SET line, even
				// though the writer below appends.
				f.delete();
			}
			f.createNewFile();
			FileWriter writer = new FileWriter(f, true);
			// For example, "SUCCESSFUL" writes the line @SET OVERALL_STATUS=SUCCESSFUL. The @
			// stops the batch from echoing the command.
			writer.write("@SET " + VARIABLE_NAME + "=" + status);
			writer.write(System.getProperty("line.separator"));
			writer.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println(ioe.getMessage());
		}
	}

	/**
	 * A convieneince method so that the batch can call these 2 methods 
	 * one after the other.
	 *
	 */
	public void evaluate() {
		String status = getStatus();
		if (status != null) {
			setStatusEnv(status);
		}
	}

	/**
	 * @param args -- args[0] is the Build id, args[1] is the Release id.
	 */
	public static void main(String[] args) {

		// Both ids are required. With fewer, only the usage is printed and no batch file is
		// written.
		if (args.length < 2) {
			showUse();
			return;
		}

		String bldid = args[0];
		String rlsid = args[1];

		EvalBuildStatus evs = new EvalBuildStatus(bldid, rlsid);
		evs.evaluate();

	}

	/**
	 * Prints out usage to the STD:OUT
	 *
	 */
	public static void showUse() {
		System.out.println("EvalBuildStatus usage:");
		System.out.println("Purpose: Search for any failed entries for a given build.");
		System.out.println("OVERALL_STATUS is set to SUCCESS OR FAILED");
		System.out.println("Param1: Build ID");
		System.out.println("Param2: Release ID");
	}

	/**
	 * Create a Database connection and if something goes wrong print the
	 * message to the STD:OUT.
	 * 
	 * @return DBConnector or null
	 */
	private static DBConnector establishConn() {
		// Any failure is printed and null is returned instead of thrown, so the constructor always
		// completes.
		DBConnector connector = null;

		try {
			connector = new DBConnector();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			connector = null;
		}
		return connector;
	}

	/**
	 * @return Returns the buildid.
	 */
	public String getBuildid() {
		return buildid;
	}

	/**
	 * @param buildid The buildid to set.
	 */
	public void setBuildid(String buildid) {
		this.buildid = buildid;
	}

	/**
	 * @return Returns the releaseid.
	 */
	public String getReleaseid() {
		return releaseid;
	}

	/**
	 * @param releaseid The releaseid to set.
	 */
	public void setReleaseid(String releaseid) {
		this.releaseid = releaseid;
	}

}
