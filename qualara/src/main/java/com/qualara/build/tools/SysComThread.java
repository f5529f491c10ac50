/*
 * Runs one external command on its own thread. setCommand stores the command line, and start then
 * calls run, which launches the process and starts two helper threads that copy its standard
 * output and error output to System.out. run then blocks until the process exits. If no command
 * was set, exec throws, and the trace is printed instead.
 */
package com.qualara.build.tools;

import java.io.IOException;
import java.io.InputStream;

public class SysComThread extends Thread {
	
	/**
	 * Null until setCommand is called.
	 */
	private String command;
	
	public SysComThread () {
		super();
	}
	
	public SysComThread(Runnable target) {
		super(target);
	}

	public SysComThread(String name) {
		super(name);
	}

	public SysComThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public SysComThread(Runnable target, String name) {
		super(target, name);
	}

	public SysComThread(ThreadGroup group, String name) {
		super(group, name);
	}

	public SysComThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public SysComThread(
		ThreadGroup group,
		Runnable target,
		String name,
		long stackSize) {
		super(group, target, name, stackSize);
	}
	
	/**
	 * This is where we run our command...
	 * 
	 */
	public void run () {
		
		try {
			
			final int 	
				BUF_SIZE = 1024;
			
			// Runtime.exec splits this string on whitespace, so an argument containing spaces
			// cannot be passed as one token.
			Process p = Runtime.getRuntime().exec(command);
		
			final InputStream
				stdout = p.getInputStream()
				;
		
			final InputStream
				stderr = p.getErrorStream()
		;
			// Drain p's stdout and stderr to System.out
			new Thread () {
				public void run () {
					byte[] buf = new byte[BUF_SIZE];
					int i;
					try {
						while ((i = stdout.read(buf, 0, BUF_SIZE)) != -1) {
							System.out.write(buf, 0, i);
						}
						stdout.close();
					} catch (IOException e){
						e.printStackTrace();
					}
				}
			}.start();
			
			// Each stream is read on its own thread so that a full pipe cannot stall the process
			// while waitFor blocks.
			new Thread () {
				public void run () {					
					byte[] buf = new byte[BUF_SIZE];
					int i;
					try {
						while ((i = stderr.read(buf, 0, BUF_SIZE)) != -1) {
							System.out.write(buf, 0, i);
						}
						stderr.close();
					} catch (IOException e){
						e.printStackTrace();
					}
					
				}
			}.start();
			
			
			// Only the process is awaited; the copy threads are not joined and may still print
			// after run returns.
			p.waitFor();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the command to run, trimmed of surrounding whitespace.
	 * 
	 * @param s the command line
	 */
	public void setCommand(String s){
		// s must not be null, or trim throws a NullPointerException.
		command = s.trim();	
	}

	public static void main(String[] args) {
	}
}
