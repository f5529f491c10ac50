// Stand-in for the installed server's package manager (a separate program). It deploys nothing:
// it checks and prints each quoted path of an "install '<path>' '<path>' ..." list.
package com.qualara.setup.packagemanager.cli;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CLIPlatformPackageTool {

	/** Returns 0 when every listed package exists, otherwise -1. */
	public Integer execute(String user, String password, String packageList) {
		Matcher quoted = Pattern.compile("'([^']*)'").matcher(packageList);
		int result = 0;
		while (quoted.find()) {
			boolean exists = new File(quoted.group(1)).isFile();
			System.out.println((exists ? "Package " : "Missing package ") + quoted.group(1));
			if (!exists) {
				result = -1;
			}
		}
		return result;
	}
}
