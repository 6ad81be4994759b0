/*
 * Resolves the engine install directory once at class load from a registry value, falls back to a
 * fixed default, and copies the result into both static paths.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class DeviceListObject {

	public static String D2DInstallPath;
	public static String D2DHAInstallPath;

	static {
		D2DHAInstallPath = "..\\..\\";
		D2DInstallPath = "C:\\Program Files\\arcserve\\Unified Data Protection\\Engine\\";
		getAllRegistryItems_();
		// Overwrites the relative default from above, so both fields hold the same path after
		// loading.
		D2DHAInstallPath = D2DInstallPath;
	}

	private static void getAllRegistryItems_() {
		RegUtils registry = new RegUtils();
		int handle = 0;
		String installPath = "";
		// query the InstallPath
		try {
			handle = registry.openKey( "SOFTWARE\\Arcserve\\Unified Data Protection\\Engine\\InstallPath" );
			try {
				installPath = registry.getValue( handle, "Path" );
			} finally {
				// The key is closed even if reading the value throws.
				registry.closeKey( handle );
			}
			// A null or empty value keeps the default path.
			if(installPath != null && installPath.length() != 0){
				int len = installPath.length();
				// Appends a missing trailing backslash, so "D:\UDP" becomes "D:\UDP\", matching
				// the default's form.
				if(installPath.charAt(len - 1) != '\\'){
					installPath += "\\";
				}
				D2DInstallPath = installPath;
			}
		}
		catch( Exception ex ) {
			// keep the default install path
		}

	}

}
