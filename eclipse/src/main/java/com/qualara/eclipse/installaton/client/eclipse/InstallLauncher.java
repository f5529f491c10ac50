package com.qualara.eclipse.installaton.client.eclipse;

import com.qualara.eclipse.installation.client.IProgressListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Handles the launching of the install application.
 */
public class InstallLauncher {

	/**
	 * {0} becomes the launcher jar name; the relative plugins path resolves because the process
	 * runs in the target directory.
	 */
	private static final String COMMAND_STRING_BASE =
			" -jar plugins/{0} "
					+ "-application com.qualara.eclipse.installation.installApplication "
					+ "-clean ";
	/**
	 * Used only when no matching launcher jar is found under the target's plugins directory.
	 */
	private static final String DEFAULT_LAUNCHER_JAR = "org.eclipse.equinox.launcher_1.0.100.v20080509-1800.jar";

	private File i_source;
	private File i_target;
	private IProgressListener i_progressListener;

	public InstallLauncher(File i_source, File i_target, IProgressListener i_progressListener) {
		this.i_source = i_source;
		this.i_target = i_target;
		this.i_progressListener = i_progressListener;
	}

	public int execute() throws IOException, InterruptedException {
		String commandString = getLaunchCommand();
		i_progressListener.log("Eclipse launch command \"" + commandString + "\"", null);
		// The same command as a list of arguments, so that paths with spaces stay whole.
		ArrayList<String> command = new ArrayList<String>();
		command.add(getJavaExecutable().toString());
		command.addAll(Arrays.asList(buildCommandStringStart().trim().split(" ")));
		command.add(i_source.toString());
		command.add(i_target.toString());
		// The target is the working directory; the null environment makes the child inherit this
		// process's environment.
		Process process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]), null, i_target);

		// Both streams are drained on their own threads before waitFor, so the child cannot stall
		// on a full output pipe, and both are read to their end before execute returns.
		Thread outputPump = new StandardOutputPump(process.getInputStream(), i_progressListener);
		Thread errorPump = new StandardErrorPump(process.getErrorStream(), i_progressListener);
		outputPump.start();
		errorPump.start();

		int exitCode = process.waitFor();
		outputPump.join();
		errorPump.join();
		i_progressListener.log("Eclipse execution returned code = " + exitCode, null);
		return exitCode;
	}

	private void appendJavaExecutable(StringBuffer i_commandString) {
		i_commandString.append(getJavaExecutable());
	}

	private void appendQuotedString(StringBuffer i_sb, File i_path) {
		String pathString = i_path.toString();
		if (pathString.indexOf(" ") != -1) {
			i_sb.append("\"").append(pathString).append("\"");
		} else {
			i_sb.append(pathString);
		}
	}

	/**
	 * Produces "<java> -jar plugins/<launcher> -application
	 * com.qualara.eclipse.installation.installApplication -clean <source> <target>", with source and
	 * target as the last two arguments.
	 */
	private String getLaunchCommand() {
		StringBuffer commandString = new StringBuffer();
		appendJavaExecutable(commandString);
		commandString.append(buildCommandStringStart());
		appendQuotedString(commandString, i_source);
		commandString.append(" ");
		appendQuotedString(commandString, i_target);

		return commandString.toString();
	}

	private String buildCommandStringStart() {
		String launcherJar = getLatestLauncherJarName();
		return MessageFormat.format(COMMAND_STRING_BASE, launcherJar);
	}

	private String getLatestLauncherJarName() {

		File pluginsDirectory = new File(i_target, "plugins");
		File[] launcherJarFiles = pluginsDirectory.listFiles(new LauncherFilter());

		String launcherJar;
		// listFiles returns null when plugins is not a directory or cannot be read.
		if (launcherJarFiles == null || launcherJarFiles.length == 0) {
			launcherJar = DEFAULT_LAUNCHER_JAR;
			i_progressListener.log("Failed to discover launcher jar.", null);
		} else if (launcherJarFiles.length == 1) {
			launcherJar = launcherJarFiles[0].getName().trim();
		} else {
			launcherJar = chooseLatestLauncher(launcherJarFiles);
		}
		return launcherJar;
	}

	/**
	 * Names sort descending, ignoring case, and the first wins, so "launcher_1.0.200.jar" beats
	 * "launcher_1.0.100.jar"; this is string order, not numeric.
	 */
	private String chooseLatestLauncher(File[] i_files) {

		String[] fileNames = new String[i_files.length];

		for (int i = 0; i < i_files.length; i++) {
			fileNames[i] = i_files[i].getName().trim();
		}

		Arrays.sort(fileNames, new DescendingCompare());
		return fileNames[0];
	}

	/**
	 * Gets a filename of the java executable. By default, an executable in a new install
	 * location is returned, but if none exists, then the executable within this eclipse
	 * executing JVM is returned.
	 */
	private File getJavaExecutable() {

		// Prefers a JRE in the target, trying the plain name before the .exe name. Otherwise it
		// falls back to the running JVM's bin/java, which is returned unchecked.
		File javaExec = new File(i_target, "jre/bin/java");
		if (!javaExec.exists()) {
			javaExec = new File(i_target, "jre/bin/java.exe");
		}
		if (!javaExec.exists()) {
			String javaHome = System.getProperty("java.home");
			if (javaHome == null) {
				throw new IllegalStateException("java.home property missing");
			}
			javaExec = new File(javaHome, "bin/java");
		}
		return javaExec;
	}

	private static class DescendingCompare implements Comparator<String> {

		public int compare(String i_o1, String i_o2) {
			return String.CASE_INSENSITIVE_ORDER.compare(i_o2, i_o1);
		}
	}

	private static class LauncherFilter implements FileFilter {

		private static final String LAUNCHER = "org.eclipse.equinox.launcher_";
		private static final String JARFILE = ".jar";

		/*
		 * (non-Javadoc)
		 * @see java.io.FileFilter#accept(java.io.File)
		 */
		public boolean accept(File i_file) {
			if (i_file.isFile()) {
				String name = i_file.getName();
				if (name.startsWith(LAUNCHER) && name.endsWith(JARFILE)) {
					return true;
				}
			}
			return false;
		}
	}
}
