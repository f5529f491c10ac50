package com.qualara.utils.jobq;

import java.util.Enumeration;
import java.util.Vector;

/**
 * abstract <code>JobWorker</code> class represents a basic worker in the
 * job request system.
 */
abstract class JobWorker {
  /**
   * These fields are static, so all workers share one busy flag, one status column and one
   * JobListings. Each new worker replaces classifieds.
   */
  protected static boolean isBusy;
  protected static JobListings classifieds;
  //this is the column we care about in the listings
  //however, now we have 2 status columns. Which one
  //we check depends on the job type
  protected static String statusField;

  /**
   * Basic constructor of <code>JobWorker</code>.
   *
   */
  protected JobWorker() {
    isBusy = false;
    classifieds = new JobListings();
    System.out.println("Worker Status: Worker reporting for duty!");
  }

  protected void report() {
    System.out.println("Worker Status: " + this.getClass().getName() + " reporting for duty!");
  }

  /**
   * Central method of a worker activity...should queue up jobs
   * or defer to another worker.
   */
  public abstract void doWork();

  /**
   * A method that can be called to find available work.  Jobs
   * that a worker finds and can perform are returned in a
   * <code>Vector</code>.
   * @return
   */
  protected abstract Vector lookForWork();

  /**
   * Check to see if Worker is currently working
   * @return boolean
   */
  public boolean isBusy() {
    return isBusy;
  }

  /**
   * Sleeps for appropriate amount (in seconds) of time before looking for work again
   * @param amount of time in seconds to sleep
   */
  public static void takeBreak(int seconds) {
    System.out.println("Worker Status: No work to do, taking break for " + seconds + " seconds...");
    JobWorker.isBusy = false;
    try {
      Thread.currentThread().sleep(seconds * 1000);
    } catch (Exception e) {
      System.out.println("COULD NOT SLEEP!");
    }
  }


  /**
   * Examines <code>choices</code> Vector of <code>JobRequests</code> and
   * looks for the one with the most recent date.
   * @param choices
   */
  protected JobRequest chooseJob(Vector choices) {
    System.out.println("Worker Status: Choosing a job from " + choices.size() + " candidates...");
    JobRequest bestjob = null;
    JobRequest thisjob = null;
    Enumeration jobs = choices.elements();
      while (jobs.hasMoreElements()) {
        thisjob = (JobRequest) jobs.nextElement();
        if (bestjob == null || thisjob.isYoungerThan(bestjob))
        bestjob = thisjob;
      }
    return bestjob;
  }

  /**
   * Updates the job listing such that it no longer appears available to
   * other Workers.
   * @param job
   * @param newListing
   */
  protected boolean changeJobStatus(JobRequest job, String newListing) {
    return classifieds.answerListing(job, statusField, newListing);
  }
}
