package com.qualara.eclipse.installation.client.preinstall;

import com.qualara.eclipse.installation.client.IProgressListener;
import com.qualara.eclipse.installation.client.InstallationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Provides methods to support the upgrade pre-installation phase.
 * Pre-installation generates a collection of commands which perform
 * various "fix ups" to be performed before the regular eclipse
 * installation takes place.
 */
public class PreEclipseInstallation {

	/**
	 * Feature identifier of the old feature whose presence triggers cleanup
	 * of the installation target and application data.
	 */
	private static final String OLD_FEATURE_ID = "com.qualara.mgmt.feature";

	/**
	 * Plugin ID for the core runtime plug-in, used to compare the installed
	 * core runtime version against the one being installed.
	 */
	private static final String CORE_RUNTIME_PLUGIN_ID = "org.eclipse.core.runtime";

	/**
	 * Identifier of the core feature whose site archive contains the core
	 * runtime plug-in.
	 */
	private static final String ECLIPSE_CORE_FEATURE_ID = "com.qualara.eclipse.core.feature";

	/**
	 * Names of the features which must be pre-installed before the ECL
	 * core feature can be installed.
	 */
	private static final String[] BOOTSTRAP_FEATURES =
		{ECLIPSE_CORE_FEATURE_ID, "com.qualara.eclipse.installation.feature"};


	/** Directory containing the update site being installed via this ECL Installer. */
	private File i_sourceLocation;

	/** ECL installation location. */
	private File i_targetLocation;

	/** Progress/status listener. */
	private IProgressListener i_progressListener;


	/**
	 * Constructor.
	 *
	 * @param sourceLocation directory containing update site for feature being installed by
	 *                       the ECL Installer.
	 *
	 * @param targetLocation ECL installation location.
	 *
	 * @param progressListener progress/status listener.
	 */
	public PreEclipseInstallation(
			File sourceLocation,
			File targetLocation,
			IProgressListener progressListener) {
		// The references are stored as given; each call to gatherCommands reads the file system
		// through them again.
		i_sourceLocation = sourceLocation;
		i_targetLocation = targetLocation;
		i_progressListener = progressListener;
	}


	/**
	 * Gathers the commands which must be executed before normal Eclipse
	 * installation takes place.
	 * <p>
	 * This method may be called more than once. Each call starts from
	 * scratch (i.e., the previously constructed commands are not reused).
	 *
	 * @return An array with the pre-installation commands.
	 *
	 * @throws IOException if an I/O error occurs while gathering the commands.
	 *
	 * @throws InstallationException if an installation application condition
	 *                               occurs while preparing for installation,
	 *                               such as a missing bootstrap feature.
	 */
	public ICommand[] gatherCommands()
	throws IOException, InstallationException {
		// Order matters: target cleanup runs first so old plugins and executables are moved aside
		// before bootstrap executables and features are installed into the same directories.
		i_progressListener.log("Gathering preinstallation commands", null);

		/*
		 * Bootstrap features are (re)installed unless they are present and up to date;
		 * bootstrap executables are (re)installed unless the features are up to date
		 * and the executables are present. Both are reinstalled when the old feature is
		 * present, since its cleanup moves them to the backup directory.
		 */
		boolean checkForBootstrapFeatures = hasOldFeature() || !hasUpToDateBootstrapFeatures();
		// Out-of-date features force the executables to be reinstalled as well, even if they are
		// present.
		boolean checkForBootstrapExecutables = checkForBootstrapFeatures || !hasBootstrapExecutables();

		ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
		// The flag also decides whether the old executables are moved aside, so an executable is
		// moved only when a new one will replace it.
		gatherCleanupInstallationTargetCommands(commands, checkForBootstrapExecutables);
		gatherCleanupApplicationDataCommands(commands);

		if (checkForBootstrapExecutables) {
			i_progressListener.log("Adding command to install bootstrap executables", null);
			commands.add(new InstallBootstrapExecutablesCommand(
				i_sourceLocation, i_targetLocation, i_progressListener));
		}

		if (checkForBootstrapFeatures) {
			i_progressListener.log("Adding command to install bootstrap features", null);
			gatherBootstrapFeatureInstallCommands(commands);
		}

		i_progressListener.log("Done gathering preinstallation commands", null);
		// Each call builds a new list, so commands from an earlier call are never returned again.
		return commands.toArray(new ICommand[commands.size()]);
	}

	private void addNewTargetMoveFileCommand(
			ArrayList<AbstractCommand> commands, File sourceDirectory, File targetDirectory, String fileName) {

		File sourceFile = new File(sourceDirectory, fileName);
		File targetFile = new File(targetDirectory, fileName);
		commands.add(new MoveFileCommand(sourceFile, targetFile, i_progressListener));
	}

	private void gatherBootstrapFeatureInstallCommands(ArrayList<AbstractCommand> commands)
	throws InstallationException {

		// Every bootstrap feature needs exactly one archive; any other count ends the whole
		// gathering with an exception.
		for (int i = 0; i < BOOTSTRAP_FEATURES.length; ++i) {
			File archive = getFeatureSiteArchive(BOOTSTRAP_FEATURES[i]);
			if (archive == null) {
				throw new InstallationException("Missing bootstrap feature archive " + BOOTSTRAP_FEATURES[i]);
			}

			commands.add(new BasicInstallSiteCommand(archive, i_targetLocation, i_progressListener));
		}
	}

	private void gatherCleanupApplicationDataCommands(ArrayList<AbstractCommand> commands)
	throws IOException {
		File applicationDataLocation = getApplicationDataLocation();
		if (applicationDataLocation.exists() && isApplicationDataOutOfDate(applicationDataLocation)) {
			i_progressListener.log("Gathering cleanup commands for old application data", null);

			gatherConfigurationFolderCleanupCommands(applicationDataLocation, commands);

			// The workspace metadata is moved as a single entry, unlike the configuration folder,
			// which is moved file by file.
			File sourceMetadataLocation = new File(applicationDataLocation, "workspace/.metadata");
			File destinationMetadataLocation = new File(applicationDataLocation, "workspace/.metadata.old");
			commands.add(
				new MoveFileCommand(sourceMetadataLocation, destinationMetadataLocation, i_progressListener));

			i_progressListener.log("Done gathering cleanup commands for old application data", null);
		} else {
			i_progressListener.log("Application data location appears up to date or does not yet exist", null);
		}
	}

	private void gatherConfigurationFolderCleanupCommands(File applicationDataLocation, ArrayList<AbstractCommand> commands) {
		File resourcesDirectory = new File(applicationDataLocation, "configuration");
		// Each file keeps its relative path under "configuration.old", e.g. configuration/a/b.ini
		// goes to configuration.old/a/b.ini.
		File moveDestinationDirectory = new File(applicationDataLocation, "configuration.old");
		createMoveCommands(resourcesDirectory, moveDestinationDirectory, commands);
	}

	private File getFeatureSiteArchive(final String featureId) {
		File archive = null;

		// The trailing "_" keeps IDs that only start with the same text from matching, e.g.
		// "x.feature.extra_1.0site.zip" does not match "x.feature".
		final String filterFeaturePrefix = featureId+"_";
		File[] matches = i_sourceLocation.listFiles(new FileFilter() {
			public boolean accept(File file) {
				String fileName = file.getName();
				return file.isFile() && fileName.startsWith(filterFeaturePrefix) && fileName.endsWith("site.zip");
			}
		});

		// Zero or several matches both yield null.
		if (matches != null && matches.length == 1) {
			archive = matches[0];
		}

		return archive;
	}

	private Manifest getJarManifest(InputStream in) throws IOException {
		boolean found = false;
		Manifest mf = null;
		JarInputStream zin = new JarInputStream(in);
		try {
			ZipEntry entry = null;
			// JarInputStream reads a manifest stored at the start of the archive itself and does
			// not return it as an entry, so this loop only finds a manifest stored further in. The
			// match ignores case.
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.getName().equalsIgnoreCase(JarFile.MANIFEST_NAME)) {
					mf = new Manifest(zin);
					found = true;
					break;
				}
			}

			if (!found) {
				// Falls back to the manifest JarInputStream read on its own; this is null when the
				// archive has none.
				mf = zin.getManifest();
			}
		} finally {
			// Closing the jar stream also closes the stream passed in.
			zin.close();
		}

		return mf;
	}

	private Version getPluginVersion(File plugin) throws IOException {
		return getPluginVersion(new FileInputStream(plugin));
	}

	private Version getPluginVersion(InputStream in) throws IOException {
		String versionString;

		Manifest mf = getJarManifest(in);
		if (mf != null && mf.getMainAttributes().getValue("Bundle-Version") != null) {
			versionString = mf.getMainAttributes().getValue("Bundle-Version");
		} else {
			// A plugin without a manifest or without a Bundle-Version counts as 0.0.0, which never
			// raises a maximum that starts at 0.0.0.
			versionString = "0.0.0";
		}

		return new Version(versionString);
	}

	private Version getSourceCoreRuntimeVersion()
	throws IOException {
		File[] featureSiteFiles = i_sourceLocation.listFiles(new FileFilter() {
				public boolean accept(File file) {
					String fileName = file.getName();
					return fileName.startsWith(ECLIPSE_CORE_FEATURE_ID) && fileName.endsWith("site.zip");
				}
			});

		// With no matching archive, or no core runtime plugin in any of them, the result stays
		// 0.0.0.
		Version maxVersion = new Version("0.0.0");
		if (featureSiteFiles != null) {
			for (int i = 0; i < featureSiteFiles.length; ++i) {
				File featureSite = featureSiteFiles[i];
				// Every site archive is closed after its plugin version is read, including when
				// reading fails.
				ZipFile featureSiteZipFile = new ZipFile(featureSite);
				try {
					InputStream coreRuntimeJarIn = findEclipseCorePlugin(featureSiteZipFile);
					if (coreRuntimeJarIn != null) {
						Version nextVersion = getPluginVersion(coreRuntimeJarIn);
						if (nextVersion.compareTo(maxVersion) > 0) {
							maxVersion = nextVersion;
						}
					}
				} finally {
					featureSiteZipFile.close();
				}
			}
		}

		return maxVersion;
	}

	private Version getTargetCoreRuntimeVersion()
	throws IOException {
		File installedPluginsDir = new File(i_targetLocation, "plugins");
		File[] coreRuntimeJars = installedPluginsDir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					String fileName = file.getName();
					return fileName.startsWith(CORE_RUNTIME_PLUGIN_ID) && fileName.endsWith(".jar");
				}
			});

		// With no installed core runtime jars the result is 0.0.0.
		Version maxVersion = new Version("0.0.0");
		if (coreRuntimeJars != null) {
			for (int i = 0; i < coreRuntimeJars.length; ++i) {
				Version nextVersion = getPluginVersion(coreRuntimeJars[i]);
				if (nextVersion.compareTo(maxVersion) > 0) {
					maxVersion = nextVersion;
				}
			}
		}

		return maxVersion;
	}

	private void createMoveCommands(File source, File destination, ArrayList<AbstractCommand> commands) {
		if (source.isDirectory()) {
			// The destination directory command comes before the commands that move its children
			// into it.
			commands.add(new CreateTempDirectoryCommand(destination, i_progressListener));

			File[] children = source.listFiles();
			// An empty directory yields only the create-directory command.
			for (int i = 0; i < children.length; ++i) {
				File child = children[i];
				File childDestination = new File(destination, child.getName());
				createMoveCommands(child, childDestination, commands);
			}
		} else {
			commands.add(new MoveFileCommand(source, destination, i_progressListener));
		}
	}

	/**
	 * @param commands command collection to add to
	 *
	 * @param checkForBootstrapExecutables whether the bootstrap executables are to be
	 *                                     moved to the backup directory as well.
	 */
	private void gatherCleanupInstallationTargetCommands(ArrayList<AbstractCommand> commands, boolean checkForBootstrapExecutables) {

		if (hasOldFeature()) {
			i_progressListener.log("Gathering cleanup commands for installation target", null);

			// The backup directory is created inside the target location and before any move into
			// it.
			File backupDirectory = new File(i_targetLocation, "install.bak");
			commands.add(new CreateTempDirectoryCommand(backupDirectory, i_progressListener));

			addNewTargetMoveFileCommand(commands, i_targetLocation, backupDirectory, "configuration");
			addNewTargetMoveFileCommand(commands, i_targetLocation, backupDirectory, "features");
			addNewTargetMoveFileCommand(commands, i_targetLocation, backupDirectory, "plugins");

			if (checkForBootstrapExecutables) {
				addNewTargetMoveFileCommand(commands, i_targetLocation, backupDirectory, "spssemgr.exe");
				addNewTargetMoveFileCommand(commands, i_targetLocation, backupDirectory, "spssemgr.ico");
			}

			i_progressListener.log("Done gathering cleanup commands for old feature", null);
		} else {
			i_progressListener.log("Old feature not found, skipping cleanup", null);
		}
	}

	private boolean doesFileContainString(File file, String searchString) throws IOException {
		boolean found = false;

		FileInputStream fin = null;
		BufferedReader reader = null;
		try {
			fin = new FileInputStream(file);
			// Lines are searched one at a time, so a search string split across a line break is
			// not found.
			reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
			String nextLine;
			while ((nextLine = reader.readLine()) != null) {
				int index = nextLine.indexOf(searchString);
				if (index != -1) {
					found = true;
					break;
				}
			}
		} finally {
			// Closing the reader also closes the file stream; the file stream is closed directly
			// only when the reader was never created.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
					// Nothing we can do at this point.
				}
			} else if (fin != null) {
				try {
					fin.close();
				} catch (IOException ignored) {
					// Nothing we can do at this point.
				}
			}
 		}

		return found;
	}

	private boolean featureExists(final String featureId) {
		boolean found = false;

		File featuresDirectory = new File(i_targetLocation, "features");
		if (featuresDirectory.exists()) {
			final String featureIdPrefix = featureId + "_";
			File[] featureDirectories = featuresDirectory.listFiles(new FileFilter() {
				public boolean accept(File file) {
					String fileName = file.getName();
					return file.isDirectory() && fileName.startsWith(featureIdPrefix);
				}
			});

			// Exactly one matching feature directory is required; two installed versions count as
			// missing and lead to reinstallation.
			if (featureDirectories.length == 1) {
				File featureXmlFile = new File(featureDirectories[0], "feature.xml");
				found = featureXmlFile.exists();
			}
		}

		return found;
	}

	private InputStream findEclipseCorePlugin(ZipFile archive)
	throws IOException {
		InputStream pluginIn = null;
		// Only the first matching entry is used, even if the archive holds several versions.
		String pluginEntryNamePrefix = "plugins/org.eclipse.core.runtime_";

		Enumeration entriesEnum = archive.entries();
		while (entriesEnum.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entriesEnum.nextElement();
			if (entry.getName().startsWith(pluginEntryNamePrefix)) {
				pluginIn = archive.getInputStream(entry);
				break;
			}
		}

		return pluginIn;
	}

	private File getApplicationDataLocation() {
		File userHome = new File(System.getProperty("user.home"));
		// Resolved under the user.home system property.
		return new File(userHome, "Application Data/SPSSInc/Deployment Manager");
	}

	private boolean hasBootstrapExecutables() {
		return targetFileExists("spssemgr.exe") && targetFileExists("plugins") &&
			targetFileExists("features") && targetFileExists("configuration") &&
			targetFileExists("configuration/config.ini");
	}

	private boolean hasUpToDateBootstrapFeatures()
		throws IOException {

		boolean upToDate = true;
		int index = 0;

		// Stops at the first missing feature.
		while (index < BOOTSTRAP_FEATURES.length && upToDate) {
			upToDate &= featureExists(BOOTSTRAP_FEATURES[index]);
			++index;
		}

		if (upToDate) {
			// The core runtime check opens the archives and jars, so it runs only when all
			// features are present.
			upToDate &= isCoreRuntimeUpToDate();
		}

		return upToDate;
	}

	private boolean hasOldFeature() {
		boolean found = false;

		File featuresDirectory = new File(i_targetLocation, "features");
		if (featuresDirectory.exists()) {
			File[] oldFeatures = featuresDirectory.listFiles(new FileFilter() {
					public boolean accept(File file) {
						// There is no "_" separator here, so any directory whose name starts with
						// the old ID counts.
						return file.isDirectory() && file.getName().startsWith(OLD_FEATURE_ID);
					}
				});

			if (oldFeatures.length != 0) {
				found = true;
			}
		}

		return found;
	}

	private boolean isApplicationDataOutOfDate(File applicationDataLocation) throws IOException {
		boolean outOfDate = false;

		File platformDotXml = new File(applicationDataLocation, "configuration/org.eclipse.update/platform.xml");
		if (platformDotXml.exists()) {
			// The closing quote keeps longer feature IDs that start with the old ID from matching.
			StringBuffer oldFeatureElementStart = new StringBuffer("<feature id=\"");
			oldFeatureElementStart.append(OLD_FEATURE_ID).append('\"');

			outOfDate = doesFileContainString(platformDotXml, oldFeatureElementStart.toString());
		}

		return outOfDate;
	}

	private boolean isCoreRuntimeUpToDate()
		throws IOException {

		Version sourceVersion = getSourceCoreRuntimeVersion();
		Version targetVersion = getTargetCoreRuntimeVersion();

		// Equal versions count as up to date. A source without a core runtime (0.0.0) never makes
		// the target out of date.
		return targetVersion.compareTo(sourceVersion) >= 0;
	}

	private boolean targetFileExists(String fileName) {
		return new File(i_targetLocation, fileName).exists();
	}


	/**
	 * Holds an Eclipse version-ID.
	 */
	private class Version {

		private String[] i_components;


		Version(String versionText) {
			super();
			// The limit of 4 keeps any further dots in the qualifier, e.g. "3.2.1.v20060.x" gives
			// 3, 2, 1 and "v20060.x"; "3.2" gives micro 0 and an empty qualifier.
			i_components = versionText.split("\\.", 4);
		}

		int compareTo(Version other) {
			/*
			 * Major, minor and micro components that aren't numeric are
			 * treated as 0.
			 */
			int difference = getMajor() - other.getMajor();
			if (difference == 0) {
				difference = getMinor() - other.getMinor();
			}

			if (difference == 0) {
				difference = getMicro() - other.getMicro();
			}

			if (difference == 0) {
				// Qualifiers compare as plain strings, so an empty qualifier sorts before any
				// non-empty one.
				difference = getQualifier().compareTo(other.getQualifier());
			}

			return difference;
		}

		int getMajor() {
			return getIntValueForIndex(0);
		}

		int getMinor() {
			return getIntValueForIndex(1);
		}

		int getMicro() {
			return getIntValueForIndex(2);
		}

		String getQualifier() {
			return (i_components.length > 3) ? i_components[3] : "";
		}

		private int getIntValueForIndex(int index) {
			int value = 0;
			if (index < i_components.length) {
				value = getIntValue(i_components[index]);
			}

			return value;
		}

		private int getIntValue(String text) {
			int i = 0;
			try {
				i = Integer.parseInt(text);
			} catch (NumberFormatException ignored) {
				// Default to 0.
			}

			return i;
		}
	}
}
