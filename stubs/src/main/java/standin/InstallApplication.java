// Stand-in for the Eclipse install application, which runs inside Eclipse (Equinox), a host
// program. The installer starts it in the target folder as
//   java -jar plugins/org.eclipse.equinox.launcher_<v>.jar -application
//        com.qualara.eclipse.installation.installApplication -clean <source> <target>
// and this class, packed as a runnable jar, takes the launcher jar's place. It installs nothing:
// it writes one <installation> document to standard output, with a <progress> element for each
// site archive (*site.zip) in the source folder and <log> elements, or an <error> element, and
// exits with the installation error codes: 0; 1 for a wrong argument count; 2 for a source that
// is not a folder; 3 for a target that is not a writable folder.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstallApplication {

	public static void main(String[] args) {
		List<String> locations = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-application")) {
				i++;
			} else if (!args[i].equals("-clean")) {
				locations.add(args[i]);
			}
		}
		StringBuilder out = new StringBuilder("<installation>\n");
		int code = install(locations, out);
		out.append("</installation>");
		System.out.println(out);
		System.exit(code);
	}

	private static int install(List<String> locations, StringBuilder out) {
		if (locations.size() != 2) {
			return error(1, "Expected <source> <target>, got " + locations, out);
		}
		File source = new File(locations.get(0));
		File target = new File(locations.get(1));
		if (!source.isDirectory()) {
			return error(2, "Component archives location " + source + " is not a folder", out);
		}
		if (!target.isDirectory() || !target.canWrite()) {
			return error(3, "Install location " + target + " is not a writable folder", out);
		}
		File[] sites = source.listFiles((dir, name) -> name.endsWith("site.zip"));
		Arrays.sort(sites);
		element(out, "log", "text", "Installing from " + source + " into " + target);
		for (int i = 0; i < sites.length; i++) {
			element(out, "progress", "text", "Installed " + sites[i].getName(),
					"percentComplete", String.valueOf((i + 1) * 100 / sites.length));
		}
		element(out, "log", "text", "Installed " + sites.length + " site archives");
		return 0;
	}

	private static int error(int code, String text, StringBuilder out) {
		element(out, "error", "code", String.valueOf(code), "text", text);
		return code;
	}

	/** Appends an empty element with the given attribute names and values. */
	private static void element(StringBuilder out, String name, String... attributes) {
		out.append('<').append(name);
		for (int i = 0; i < attributes.length; i += 2) {
			String value = attributes[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
			out.append(' ').append(attributes[i]).append("=\"").append(value).append('"');
		}
		out.append("/>\n");
	}
}
