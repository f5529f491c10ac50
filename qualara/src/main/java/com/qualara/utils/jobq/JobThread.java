package com.qualara.utils.jobq;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the configured command in a separate process and copies the
 * process's output and error streams to standard output until it finishes.
 *
 */
public class JobThread extends Thread {

  /**
   * Must be set with setCommand before the thread starts.
   */
  private String command;

  /**
   * The command's exit code, or -1 while it runs or when it could not be run.
   */
  private int exitValue = -1;

  public void run() {
    try {
      int BUF_SIZE = 1024;
      // exec splits the string on whitespace, so a single argument cannot contain spaces.
      Process p = Runtime.getRuntime().exec(command);
      final InputStream stdout = p.getInputStream();
      final InputStream stderr = p.getErrorStream();
      // Each stream is drained on its own thread so the child does not stall on a full pipe. Both
      // streams go to standard output.
      new Thread() {
        public void run() {
          byte[] buf = new byte[BUF_SIZE];
          int i;
          try {
            while ((i = stdout.read(buf, 0, BUF_SIZE)) != -1) {
                System.out.write(buf, 0, i);
            }
            stdout.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }.start();
      new Thread() {
        public void run() {
          byte[] buf = new byte[BUF_SIZE];
          int i;
          try {
            while ((i = stderr.read(buf, 0, BUF_SIZE)) != -1) {
                System.out.write(buf, 0, i);
            }
            stderr.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }.start();
      // This returns when the process exits. The copier threads may still be writing at that
      // point.
      exitValue = p.waitFor();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int getExitValue() {
    return exitValue;
  }

  public void setCommand(String s) {
    command = s.trim();
  }

  public static void main(String[] args) {
  }
}
