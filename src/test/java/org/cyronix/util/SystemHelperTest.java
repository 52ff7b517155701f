/*
 * Checks that isWindowsSystem follows the "os.name" property, setting the property for the test
 * and restoring the real value in finally so later tests see the actual system.
 */
package org.cyronix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemHelperTest {

	@Test
	public void isWindowsSystem() {
		String osName = System.getProperty("os.name");
		try {
			System.setProperty("os.name", "Windows 10");
			assertTrue(SystemHelper.isWindowsSystem());
			System.setProperty("os.name", "Linux");
			assertFalse(SystemHelper.isWindowsSystem());
		} finally {
			System.setProperty("os.name", osName);
		}
	}
}
