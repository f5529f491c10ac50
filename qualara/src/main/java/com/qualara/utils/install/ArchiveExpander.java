package com.qualara.utils.install;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Expands a zip archive into a destination folder.
 */
public class ArchiveExpander {

	private String archive;
	private String destDir;

	/**
	 * @param archive the archive file
	 * @param destDir the destination folder, without a trailing separator
	 */
	public ArchiveExpander(String archive, String destDir) {
		this.archive = archive;
		this.destDir = destDir;
	}

	/**
	 * Extracts every entry under the destination folder, creating folders as needed. Throws when
	 * the archive can't be read, an entry can't be written, or an entry resolves outside the
	 * destination.
	 */
	public void expandArc() throws IOException {
		File dest = new File(destDir).getCanonicalFile();
		ZipFile zip = new ZipFile(archive);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName()).getCanonicalFile();
				if (!target.toPath().startsWith(dest.toPath())) {
					throw new IOException("Archive entry " + entry.getName() + " lies outside of " + destDir);
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					try {
						Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} finally {
						in.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}
}
