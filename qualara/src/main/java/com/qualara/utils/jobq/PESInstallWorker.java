/*
 * Runs an endless loop that installs builds. doWork asks lookForWork for listings that match the
 * component and the versions read from Worker.properties, and lets chooseJob pick one. It claims
 * that job by writing the run status through changeJobStatus, then runs retrieveInstallPackage and
 * runInstall and records success or failure. runInstall first needs the job's package directory to
 * pass verifyPack. It then runs run.bat, waits, and runs verify.bat, and a nonzero exit from
 * either script counts as failure. Every status write goes to the listing field held in
 * statusField.
 */
package com.qualara.utils.jobq;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class PESInstallWorker extends JobWorker
{

    /**
     * The listing field that every status change in this class writes; changeJobStatus passes it
     * to answerListing.
     */
    protected String statusField = JobRequest.FIELD_INSTSTS;
    /**
     * Root of the install packages. Each job's package is the subdirectory named by its full build
     * ID, so a build ID B gives C:\ModelManager\instjob\B.
     */
    protected String packageDir = "C:\\ModelManager\\instjob";

    /**
     * Component name used to filter the job search.
     */
    private static final String COMPONENT = "ModelManager";

    public void doWork() {
        try {
            // The loop has no exit condition. Only an exception thrown inside it ends the loop;
            // the catch below prints it and doWork returns.
            do {
                Vector matches = lookForWork();
                JobRequest bestjob = chooseJob(matches);

                if (bestjob == null) {
                    System.out.println("Worker Status: Unable to find a job...");
                    takeBreak(300);
                }
                else {
                    // try to send an answer, and if answered, begin the job
                    System.out.println("Worker Status: Applying for a job...");
                    // The job runs only if this status change is accepted. If it is refused, the
                    // loop goes straight back to searching without a pause.
                    if (changeJobStatus(bestjob, JobListings.STATUS_INSTALL_RUN)) {
                        System.out.println("Worker Status: Got the job!");
                        isBusy = true;
                        // first retrieve the install package, then run it
                        if (retrieveInstallPackage(bestjob) && runInstall(bestjob)) {
                            changeJobStatus(bestjob, JobListings.STATUS_INSTALL_SUCC);
                        }
                        else {
                            changeJobStatus(bestjob, JobListings.STATUS_INSTALL_FAIL);
                        }
                        takeBreak(10);
                    }
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR: " + e.getMessage());
        }

    }

    protected Vector lookForWork()
    {
        System.out.println("Worker Status: Searching the classifieds...");
        // This may be null when Worker.properties or its supported_versions entry is missing; it
        // is passed on to the search unchanged.
        String[] supported = getSupportedRels();
        return classifieds.searchForJobs(COMPONENT, supported);
    }

    /**
     * Returns true only when the package passes verifyPack and both run.bat and verify.bat end
     * with exit value 0. Any exception while running them also gives false.
     */
    protected boolean runInstall(JobRequest job) {
        String dir = packageDir + "\\"+classifieds.getFullBuildID(job);
        if (!verifyPack(dir)) {
            System.out.println("Worker Status: Can't do that job, package is incomplete!");
            takeBreak(10);
            return false;
        }
        else {
            System.out.println("Worker Status: Running install job...");
            JobThread thread = new JobThread();

            // construct the command
            StringBuffer command = new StringBuffer();
            command.append(dir + "\\run.bat");
            System.out.println("About to run command: " + command.toString());
            try {
                thread.setCommand(command.toString());
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                // Polls every 10 ms until the script thread ends, so the exit value read below is
                // final.
                while (thread.isAlive()) {
                    Thread.currentThread().sleep(10);
                }
                // A failed install is not verified.
                if (thread.getExitValue() != 0) {
                    return false;
                }
                System.out.println("Worker Status: Allowing 10 minutes for server to start and deploy...");
                // Gives the server started by run.bat time to deploy before verify.bat checks it;
                // the log line above describes this pause as ten minutes.
                takeBreak(600);
                // A new thread object is needed because a Java Thread cannot be started twice.
                thread = new JobThread();
                command = new StringBuffer();
                command.append(dir + "\\verify.bat");
                thread.setCommand(command.toString());
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                while (thread.isAlive()) {
                    Thread.currentThread().sleep(10);
                }
                System.out.println("Worker Status: Job Finished!");
                if (thread.getExitValue() != 0) {
                    return false;
                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * A package passes only if dir is an existing directory that holds run.bat, verify.bat,
     * env.properties and resources. Only existence is checked, so resources may be a file or a
     * directory. The first missing item is reported and ends the check.
     */
    protected boolean verifyPack(String dir) {
        System.out.println("Worker Status: Evaluating Job package..."+dir);
        File f = new File(dir);
        if (f.exists() && f.isDirectory()) {
            f = new File(dir + "\\run.bat");
            if (!f.exists()) {
                System.out.println("ERROR: Package does not contain " + f.getAbsolutePath());
                return false;
            }
            f = new File(dir + "\\verify.bat");
            if (!f.exists()) {
                System.out.println("ERROR: Package does not contain " + f.getAbsolutePath());
                return false;
            }
            f = new File(dir + "\\env.properties");
            if (!f.exists()) {
                System.out.println("ERROR: Package does not contain " + f.getAbsolutePath());
                return false;
            }
            f = new File(dir + "\\resources");
            if (!f.exists()) {
                System.out.println("ERROR: Package does not contain " + f.getAbsolutePath());
                return false;
            }
            return true;
        }
        else {
            // Here f still refers to dir itself, so the message names the package directory.
            System.out.println("ERROR: Package does not contain " + f.getAbsolutePath());
            return false;
        }
    }

    protected boolean retrieveInstallPackage(JobRequest job) {
        return true;
    }

    protected boolean changeJobStatus(JobRequest job, String newListing) {
        return classifieds.answerListing(job, statusField, newListing);
    }

    /**
     * Reads supported_versions from Worker.properties in the working directory and splits it on
     * semicolons, so "7.0;7.1" gives {"7.0", "7.1"}. Any failure, including a missing entry, is
     * printed and null is returned.
     */
    protected String[] getSupportedRels()
    {
        String[] vers = null;
        try {
            // get the list of supported product versions
            FileInputStream is = new FileInputStream("Worker.properties");
            Properties props = new Properties();
            props.load(is);
            is.close();
            String versions = props.getProperty("supported_versions");
            if (versions == null) throw new Exception("ERROR: unable to retrieve class name");
            vers = versions.split(";");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return vers;
    }
}
