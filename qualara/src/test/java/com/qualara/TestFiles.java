package com.qualara;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files and installer variables for the tests.
 */
public class TestFiles {

	/**
	 * Writes a zip of name and content pairs, the content a text or a file to copy; a name ending
	 * in / is a folder.
	 */
	public static File zip(File file, Object... entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			Object content = entries[i + 1];
			out.write(content instanceof File ? Files.readAllBytes(((File) content).toPath())
					: ((String) content).getBytes(StandardCharsets.UTF_8));
		}
		out.close();
		return file;
	}

	public static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The installer's variables, from NAME=value pairs, as the host runner sets them. */
	public static InstallerProxy proxy(String... pairs) {
		InstallerProxy ip = new InstallerProxy();
		for (String pair : pairs) {
			ip.setVariable(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return ip;
	}
}
