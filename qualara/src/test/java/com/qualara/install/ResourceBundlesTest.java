/*
 * Checks that the installer's resource bundles resolve keys for the root and Japanese locales. It
 * also checks that a key absent from a Japanese bundle falls back to the root bundle's text. Each
 * lookup compares one string with the exact expected text.
 */
package com.qualara.install;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class ResourceBundlesTest {

	@Test
	public void installerStringsInEnglishAndJapanese() {
		// Asking for Locale.ROOT returns the base bundle directly, so the English result does not
		// depend on the JVM's default locale.
		ResourceBundle english = ResourceBundle.getBundle("com.qualara.install.MMResource", Locale.ROOT);
		ResourceBundle japanese = ResourceBundle.getBundle("com.qualara.install.MMResource", Locale.JAPANESE);

		assertEquals("Expanding Archive...", english.getString("INFO_EXPAND_ARC"));
		assertEquals("\u30A2\u30FC\u30AB\u30A4\u30D6\u3092\u5C55\u958B\u3057\u3066\u3044\u307E\u3059...",
				japanese.getString("INFO_EXPAND_ARC"));
		// MMResource_ja has no iSeries strings; they fall back to the English ones.
		assertEquals("Please Insert Disk 2", japanese.getString("ISERIES_CONT"));
	}

	@Test
	public void adapterAndServerStrings() {
		// Two more bundle families are checked, one per locale.
		assertEquals("Launching Package Manager, please wait...",
				ResourceBundle.getBundle("com.qualara.install.StratPluginsResource", Locale.ROOT).getString("INFO_LAUNCH_SETUP"));
		// The Japanese RPS bundle is expected to hold the same text for INFO_EXPAND_ARC as the
		// Japanese MM bundle.
		assertEquals("\u30A2\u30FC\u30AB\u30A4\u30D6\u3092\u5C55\u958B\u3057\u3066\u3044\u307E\u3059...",
				ResourceBundle.getBundle("com.qualara.install.RPSResource", Locale.JAPANESE).getString("INFO_EXPAND_ARC"));
	}
}
