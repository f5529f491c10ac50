package com.qualara.utils.jobq;

import java.sql.Date;

/**
 * One build record. isOlderThan, isYoungerThan and compareTo all order by updated.
 */
public class JobRequest {

  public static final String FIELD_BUILDID = "BLD_ID";
  public static final String FIELD_RELEASEID = "RLS_ID";
  public static final String FIELD_BLDEND = "BLD_END";
  public static final String FIELD_BLDSTS = "BLD_STS";
  public static final String FIELD_INSTSTS = "INST_STS";
  public static final String PATH_LOCAL = "LOCAL";

  private String bldid;
  private String rlsid;

  private Date updated;
  private String path;

  /**
   * updated stays null here. Set it with setUpdated before any comparison.
   */
  public JobRequest() {
    super();
  }

  public JobRequest(String b, String r, String p) {
    bldid = b;
    rlsid = r;
    path = p;
    // Stamps the job with the current time as a java.sql.Date.
    updated = new Date(new java.util.Date().getTime());
  }

  public JobRequest(String b, String r, String p, Date d) {
    bldid = b;
    rlsid = r;
    path = p;
    updated = d;
  }

  /**
   * Equal dates give false from both this method and isYoungerThan.
   */
  public boolean isOlderThan(JobRequest j) {
    boolean ret = false;
    int comparison = updated.compareTo(j.getUpdated());
    //this is 0 if j has the same date as this instance.
    if (comparison < 0) {
      ret = true;
    }
    return ret;
  }

  public boolean isYoungerThan(JobRequest j) {
    boolean ret = false;
    int comparison = updated.compareTo(j.getUpdated());
    //this is 0 if j has the same date.
    if (comparison > 0) {
      ret = true;
    }
    return ret;
  }

  /**
   * Same sign as Date.compareTo: negative when this job is older. The class does not implement
   * Comparable, so collection sorts will not use this.
   */
  public int compareTo(JobRequest j) {
    return updated.compareTo(j.getUpdated());
  }

  /**
   * @return Returns the bldid.
   */
  public String getBldid() {
    return bldid;
  }

  /**
   * @param bldid The bldid to set.
   */
  public void setBldid(String bldid) {
    this.bldid = bldid;
  }
  /**
   * @return Returns the path.
   */
  public String getPath() {
    return path;
  }

  /**
   * @param path The path to set.
   */
  public void setPath(String path) {
    this.path = path;
  }
  /**
   * @return Returns the rlsid.
   */
  public String getRlsid() {
    return rlsid;
  }

  /**
   * @param rlsid The rlsid to set.
   */
  public void setRlsid(String rlsid) {
    this.rlsid = rlsid;
  }

  /**
   * @return Returns the updated.
   */
  public Date getUpdated() {
    return updated;
  }

  /**
   * @param updated The updated to set.
   */
  public void setUpdated(Date updated) {
    this.updated = updated;
  }
}
