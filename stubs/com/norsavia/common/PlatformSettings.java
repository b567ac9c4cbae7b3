// Working replacement, written for this project, of the maker's platform settings (their library
// can't be had). An application is saved as two variants side by side, App.gapp (Java
// serialization) and App.gappj (JSON), with an optional suffix after the extension. The home
// folder is the system property norsavia.home, by default the working directory.
package com.norsavia.common;

import java.io.File;

public final class PlatformSettings {
	private static final String BINARY_EXT = ".gapp";
	private static final String JSON_EXT = ".gappj";

	private PlatformSettings() {
	}

	public static File GetHomeDirectory() {
		return new File(System.getProperty("norsavia.home", System.getProperty("user.dir"))).getAbsoluteFile();
	}

	public static File GetDocsDirectory() {
		return new File(GetHomeDirectory(), "docs");
	}

	/** The folder for an application's runtime data: runtime/<application name> under home. */
	public static String GetApplicationRuntimeDataDirectory(String appFileName) {
		return new File(new File(GetHomeDirectory(), "runtime"), GetApplicationNameFromFile(new File(appFileName))).getAbsolutePath();
	}

	public static boolean IsApplicationFileName(String fileName) {
		String lower = fileName.toLowerCase();
		return lower.endsWith(BINARY_EXT) || lower.endsWith(JSON_EXT);
	}

	/** The file name without its .gapp or .gappj extension. */
	public static String GetApplicationNameFromFile(File file) {
		String name = file.getName();
		int at = name.toLowerCase().lastIndexOf(BINARY_EXT);
		return at > 0 ? name.substring(0, at) : name;
	}

	/** The .gapp or .gappj variant of appFile, with suffix (may be null) after the extension. */
	public static File GetAppVariant(File appFile, boolean json, String suffix) {
		File parent = appFile.getAbsoluteFile().getParentFile();
		String name = GetApplicationNameFromFile(appFile) + (json ? JSON_EXT : BINARY_EXT);
		return new File(parent, suffix == null ? name : name + suffix);
	}

	/** One key for both variants of an application: its absolute .gapp file. */
	public static File GetCanonicalAppFile(File appFile) {
		return GetAppVariant(appFile, false, null);
	}

	/**
	 * The variant to read: the newer of the two when both exist, the asked-for one when they are
	 * as new, else whichever exists.
	 */
	public static File ResolveAppFileToLoad(File appFile) {
		File asked = appFile.getAbsoluteFile();
		File other = GetAppVariant(appFile, !asked.getName().toLowerCase().endsWith(JSON_EXT), null);
		if (!other.exists()) {
			return asked;
		}
		if (!asked.exists() || other.lastModified() > asked.lastModified()) {
			return other;
		}
		return asked;
	}
}
