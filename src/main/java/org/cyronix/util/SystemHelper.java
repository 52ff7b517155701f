/*
 * Reports whether the JVM runs on Windows by passing the lower-cased os.name property and
 * "windows" to StringEdit.searchString; a missing or empty property gives false.
 */
package org.cyronix.util;

import java.util.Properties;

public class SystemHelper {

	public static boolean isWindowsSystem() {
		boolean ifIs = false;
		Properties properties = System.getProperties();
		String systemName = (String) properties.get("os.name");
		if (systemName != null && !"".equals(systemName)) {
			systemName = systemName.toLowerCase();
			if (StringEdit.searchString(systemName, "windows")) {
				ifIs = true;
			}
		}
		return ifIs;
	}
}
