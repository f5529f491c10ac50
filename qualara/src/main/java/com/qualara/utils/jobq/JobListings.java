package com.qualara.utils.jobq;

import com.qualara.utils.DBConnector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Reads and updates build records in the BUILDINFO and RELEASEINFO tables through DBConnector.
 */
public class JobListings {

  //status values stored in the db
  public static final String STATUS_SUCC = "SUCCESSFUL";
  /**
   * These values are compared with the stored text as written. STATUS_SUCC and STATUS_INSTALL_SUCC
   * are the same string.
   */
  public static final String STATUS_COMP = "Completed";
  public static final String STATUS_FAIL = "Failed";

  public static final String STATUS_INSTALL_NOTRUN = "NOT RUN";
  public static final String STATUS_INSTALL_RUN = "Install_Running";
  public static final String STATUS_INSTALL_SUCC = "SUCCESSFUL";
  public static final String STATUS_INSTALL_FAIL = "Install_Failed";

  //other vars
  private static final String DB_NAME = "BUILDS";
  private static final String TABLE_BUILDINFO = "BUILDINFO";
  private static final String TABLE_RELEASEINFO = "RELEASEINFO";
  private DBConnector dbc;

  public JobListings() {
    //initiate connection
    dbc = establishConn();
  }

  /**
   * Returns null instead of throwing when the connector cannot be created. searchForJobs checks
   * for this.
   */
  private static DBConnector establishConn() {
    DBConnector connector = null;
    try {
      connector = new DBConnector();
      return connector;
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns a collection of JobRequest objects that are available
   * and appear to be supported by <code>this</code> instance.
   *
   * @param component - the shortname for the product that this job queue
   * is opened for use by <code>this</code>. E.g.  "PASW"
   * @return
   */
  public Vector searchForJobs(String component) {
    Vector sts = new Vector();
    sts.add(STATUS_INSTALL_NOTRUN);
    return searchForJobs(component,null,sts);
  }

  /**
   * Returns a collection of JobRequest objects that are available
   * and appear to be supported by <code>this</code> instance.
   * @param component - the thing this job queue is opened for.
   * @param supVersions - dot-delimited version strings
   * @return
   */
  public Vector searchForJobs(String component, String[] supVersions) {
    Vector sts = new Vector();
    sts.add(STATUS_INSTALL_NOTRUN);
    return searchForJobs(component,supVersions,sts);
  }

  /**
   * Returns a collection of JobRequest objects that are available
   * and appear to be supported by <code>this</code> instance.
   * @param component - the thing this job queue is opened for.
   * @param supVersions - dot-delimited version strings
   * @param instSts - install statuses to search for
   * @return
   */
  public Vector searchForJobs(String component, String[] supVersions, Vector instSts) {
    Vector v = null;

    // A new connector is made on every search and stored in dbc, so the other methods use this one
    // from now on.
    dbc = establishConn();
    if (dbc == null) {
      System.out.println("Error: Unable to connect to Job Database!");
      return null;
    }

    //get the release for this component; without one there are no jobs
    Vector ids = getReleaseIDs(component);
    if (ids.size() == 0) {
      return new Vector();
    }

    StringBuffer sql = new StringBuffer();
    //values bound to the placeholders, in order
    Vector params = new Vector();

    //get the appropriate builds
    sql.append("select ");
    sql.append(JobRequest.FIELD_BUILDID).append(" , ");
    sql.append(JobRequest.FIELD_RELEASEID).append(" , ");
    sql.append(JobRequest.FIELD_BLDEND).append(" , ");
    sql.append(JobRequest.FIELD_BLDSTS);
    sql.append(" from ").append(TABLE_BUILDINFO);
    sql.append(" WHERE (");
    //add releases
    boolean first = true;
    for (int i = 0; i < ids.size();i++) {
      String thisRls = (String) ids.elementAt(i);
      //check each release ID against a list of allowable versions
      if (isReleaseSupported(thisRls,supVersions)) {
        if (!first)
          sql.append(" OR ");
        sql.append(JobRequest.FIELD_RELEASEID+"= ?");
        params.add(thisRls);
        first = false;
      }
    }
    //no supported release, no jobs
    if (first) {
      return new Vector();
    }
    //finished stating releases
    sql.append(") AND ");

    //only the ones that haven't been taken and successfully built
    sql.append(JobRequest.FIELD_BLDSTS +"='");
    sql.append(STATUS_SUCC).append("'");

    sql.append(" AND (");
    for (int j = 0; j < instSts.size();j++) {
      if (j > 0)
        sql.append(" OR ");
      String thisSts = (String) instSts.elementAt(j);
      sql.append(JobRequest.FIELD_INSTSTS +"= ?");
      params.add(thisSts);
    }
    sql.append(")");

    //try to submit the sql
    try {
      PreparedStatement ps = dbc.getConnection().prepareStatement(sql.toString());
      for (int k = 0; k < params.size(); k++) {
        ps.setString(k + 1, (String) params.elementAt(k));
      }
      ResultSet rs = ps.executeQuery();
      v = listJobs(rs);
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }

    return v;
   }

  /**
   * Determines whether or not this job is supported, based on
   * the specified supported versions.   i.e., it's version must match
   * at least one of these.
   *
   * If no supported versions are specified, this method will
   * return <code>true</code>.
   * @param thisRel
   * @param supported
   * @return
   */
  public boolean isReleaseSupported(String thisRel, String[] supported) {
    boolean retVal = false;

    //if nothing is passed in, everything goes
    if (supported == null || supported.length == 0) {
      return true;
    }

    StringBuffer sql = new StringBuffer();
    sql.append("select VERSION from ").append(TABLE_RELEASEINFO);
    sql.append(" WHERE ");
    sql.append(JobRequest.FIELD_RELEASEID +"= ?");

    try {
      PreparedStatement ps = dbc.getConnection().prepareStatement(sql.toString());
      ps.setString(1, thisRel);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        String ver = rs.getString(1);
        for (int i = 0; i < supported.length;i++) {
          if (ver.equalsIgnoreCase(supported[i]))
            return true;
        }
      } else {
        return false;
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
      return retVal;
    }
    return retVal;
  }

  /**
   * Using the BLD_ID and RLS_ID in the JobRequest object as key,
   * updates the listing replacing the field value with new_lisitng.  If all
   * goes well, the method returns <code>true</code>.
   * If there is a problem, the method returns <code>false</code>.
   * @param job
   * @param field
   * @param new_listing
   * @return
   */
  public boolean answerListing(JobRequest job, String field, String new_listing) {
    boolean ret = false;

    Connection conn = dbc.getConnection();

    StringBuffer sql = new StringBuffer();
    sql.append("update ").append(TABLE_BUILDINFO);
    sql.append(" SET ").append(field);
    sql.append("= ? ");
    sql.append("WHERE ");
    sql.append(JobRequest.FIELD_BUILDID+"= ? ");
    sql.append("AND ");
    sql.append(JobRequest.FIELD_RELEASEID+"= ? ");

    try {
      PreparedStatement ps = conn.prepareStatement(sql.toString());
      ps.setString(1, new_listing);
      ps.setString(2, job.getBldid());
      ps.setString(3, job.getRlsid());
      int rowcount = ps.executeUpdate();
      if (rowcount > 0) {
        ret = true;
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }

    return ret;

  }

  /**
   * Columns are looked up by name, so the result must include BLD_ID, RLS_ID and BLD_END. IDs are
   * trimmed of padding. An error partway through returns the jobs read so far.
   */
  protected static Vector listJobs(ResultSet jobs) {
    Vector v = new Vector();
    JobRequest curJob = null;

    try {
      while (jobs.next()) {

        int curCol = 0;
        curJob = new JobRequest();
        curCol = jobs.findColumn(JobRequest.FIELD_BUILDID);
        curJob.setBldid(jobs.getString(curCol).trim());
        curCol = jobs.findColumn(JobRequest.FIELD_RELEASEID);
        curJob.setRlsid(jobs.getString(curCol).trim());
        curCol = jobs.findColumn(JobRequest.FIELD_BLDEND);
        curJob.setUpdated(jobs.getDate(curCol));
        curJob.setPath(JobRequest.PATH_LOCAL);
        v.add(curJob);
      } // end while

    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }

    return v;
  }

  /**
   * Returns null when no row matches or the query fails.
   */
  protected JobRequest getJobs(int rls_id, int bld_id) {

    JobRequest curJob = null;
    StringBuffer sql = new StringBuffer();

    //get the appropriate builds
    sql.append("select ");
    sql.append(JobRequest.FIELD_BUILDID).append(" , ");
    sql.append(JobRequest.FIELD_RELEASEID).append(" , ");
    sql.append(JobRequest.FIELD_BLDEND).append(" , ");
    sql.append(JobRequest.FIELD_BLDSTS);
    sql.append(" from ").append(TABLE_BUILDINFO);
    //expect a single record since rls_id + bld_id = unique
    sql.append(" WHERE ");
    sql.append(JobRequest.FIELD_RELEASEID+"='"+rls_id+"' AND ");
    sql.append(JobRequest.FIELD_BUILDID+"='"+bld_id+"'");

    //try to submit the sql
    try {
      ResultSet jobs = dbc.doPost(sql.toString());
      if (jobs.next()) {
        int curCol = 0;
        curJob = new JobRequest();
        curCol = jobs.findColumn(JobRequest.FIELD_BUILDID);
        curJob.setBldid(jobs.getString(curCol).trim());
        curCol = jobs.findColumn(JobRequest.FIELD_RELEASEID);
        curJob.setRlsid(jobs.getString(curCol).trim());
        curCol = jobs.findColumn(JobRequest.FIELD_BLDEND);
        curJob.setUpdated(jobs.getDate(curCol));
        curJob.setPath(JobRequest.PATH_LOCAL);
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
    }
    return curJob;
  }

  /**
   * The ID is read from the first column of each row, so this depends on the column order of
   * releaseinfo. Returns an empty vector on error.
   */
  protected Vector getReleaseIDs(String name) {
    Vector ids = new Vector();
    String query = "select * from releaseinfo where PROD_NAME=";

    try {
      StringBuffer sql = new StringBuffer();
      sql.append(query);
      sql.append("?");

      PreparedStatement ps = dbc.getConnection().prepareStatement(sql.toString());
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String thisID = rs.getString(1);
        ids.add(thisID);
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
    }
    return ids;
  }

  /**
   * Joins the release VERSION and the build ID with a dot, e.g. "18.0" and "42" give "18.0.42".
   * Returns null if the release is not found or on error.
   */
  protected String getFullBuildID(JobRequest job) {
    String buildS = null;

    StringBuffer sql = new StringBuffer();
    sql.append("select VERSION from releaseinfo ");
    sql.append("WHERE ");
    sql.append(JobRequest.FIELD_RELEASEID+"= ?");

    try {
      PreparedStatement ps = dbc.getConnection().prepareStatement(sql.toString());
      ps.setString(1, job.getRlsid());
      ResultSet rs = ps.executeQuery();

      if (rs.next()) {
        buildS = rs.getString(1)+"."+job.getBldid();
      }

    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
    }

    return buildS;
  }
}
