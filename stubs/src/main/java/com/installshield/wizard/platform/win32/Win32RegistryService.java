// Stand-in for the installer host (InstallShield): the Windows registry service. A folder named by
// the system property win32.registry.root stands in for the registry: a key is a folder, a value
// is a file in it holding the value's text, and the key's default value is the file named "@".
// The hive is not modelled.
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Win32RegistryService {

	public static final String ROOT_PROPERTY = "win32.registry.root";

	public boolean keyExists(int hive, String key) {
		return keyFolder(key).isDirectory();
	}

	public String[] getSubkeyNames(int hive, String key) throws ServiceException {
		File[] subkeys = existingKey(key).listFiles(File::isDirectory);
		String[] names = new String[subkeys.length];
		for (int i = 0; i < subkeys.length; i++) {
			names[i] = subkeys[i].getName();
		}
		return names;
	}

	public String getStringValue(int hive, String key, String name, boolean expand) throws ServiceException {
		File value = new File(existingKey(key), name.isEmpty() ? "@" : name);
		try {
			return new String(Files.readAllBytes(value.toPath()), "UTF-8").trim();
		} catch (IOException e) {
			throw new ServiceException("Value " + name + " of key " + key + " can't be read: " + e.getMessage());
		}
	}

	private File existingKey(String key) throws ServiceException {
		File folder = keyFolder(key);
		if (!folder.isDirectory()) {
			throw new ServiceException("Key " + key + " does not exist");
		}
		return folder;
	}

	private File keyFolder(String key) {
		return new File(System.getProperty(ROOT_PROPERTY, "registry"), key.replace('\\', File.separatorChar));
	}
}
