/*
 * Starts a standalone worker. main reads classname and rootdir from Worker.properties in the
 * working directory and builds a class loader over every entry of rootdir/lib through
 * getDirListings. It then loads the named class, creates it with its no-argument constructor and
 * invokes its public no-argument doWork method. Any failure prints the message and stack trace and
 * exits with status 1.
 */
package com.qualara.utils.jobq;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

/**
 * @description This is a class to serve as the main entrance point for a standalone job worker
 */
public class StartJobWorker {
    public StartJobWorker() {
    }

    public static void main(String[] args) {
        try {
            // get properties
            FileInputStream is = new FileInputStream("Worker.properties");
            Properties props = new Properties();
            props.load(is);
            is.close();
            String classname = props.getProperty("classname");
            String rootdir = props.getProperty("rootdir");
            if (classname == null) throw new Exception("ERROR: unable to retrieve class name");
            // make urls
            URL[] urls = getDirListings(rootdir);
            URLClassLoader loader = new URLClassLoader(urls);
            Class worker = loader.loadClass(classname);
            if (worker == null) throw new Exception("ERROR: unable to instanciate " + classname);

            // doWork must be public, because getMethod finds only public methods.
            Method doWork = worker.getMethod("doWork", null);
            if (doWork == null) throw new Exception("doWork() method not found!");

            Object thisworker = worker.newInstance();
            // This call does not return until doWork does, so for a worker whose doWork loops
            // without end, the lines after it are reached only if that loop stops.
            Integer retCode = (Integer) doWork.invoke(thisworker, null);
            if (retCode < 0) throw new Exception("ERROR: doWork() returned " + retCode);
            else System.out.println("Worker clocked in...");

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Turns each entry of path/lib, files and subdirectories alike, into a URL, in the order
     * listFiles returns them; an empty directory gives an empty array. A URL conversion problem is
     * rethrown as a plain Exception with a fixed message, and other exceptions pass through
     * unchanged.
     */
    public static URL[] getDirListings(String path) throws Exception {
        URL[] urls = null;
        int i = 0;
        try {
            File libDir = new File(path + "/lib");
            if (!libDir.exists()) throw new Exception("ERROR: Directory does not exist.");
            if (!libDir.isDirectory()) throw new Exception("ERROR: Path is not a directory.");
            File[] libFiles = libDir.listFiles();
            urls = new URL[libFiles.length];
            for (int k = 0; k < libFiles.length; k++) {
                URL thisURL = libFiles[k].toURL();
                urls[i] = thisURL;
                i++;
            }
            return urls;
        }
        catch (MalformedURLException URLe) {
            throw new Exception("ERROR: Problem interpreting file set.");
        } catch (Exception e) {
            throw e;
        }

    }
}
