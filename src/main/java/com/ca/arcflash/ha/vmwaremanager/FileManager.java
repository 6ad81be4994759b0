package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Datastore file access through the server's HTTP file interface
 * (protocol://server:port/folder/<path>?dcPath=<datacenter>&dsName=<datastore>),
 * authenticated by the session cookie of the vim connection.
 */
public class FileManager {

	private static Logger log = Logger.getLogger(FileManager.class);
	private VMwarePropertyManager vmPropManager = null;

	public void FileManagerInit(VMwarePropertyManager vmPropMgr) {
		vmPropManager = vmPropMgr;
	}

	// URL of the file fileName in the folder of the VM (found by instance UUID or name)
	public String getHTTPURL(String vmName, String vmUUID, String fileName) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		if (vmMor == null) {
			log.error("getHTTPURL: unable to find VM " + vmName);
			CustomException.throwCantFindVm();
		}
		// "[datastore] folder/name.vmx"
		String vmxPath = (String) vmPropManager.getDynamicProperty(vmMor, "config.files.vmPathName");
		String dsName = vmPropManager.getDataStoreFromPath(vmxPath);
		String relPath = vmxPath.substring(vmxPath.indexOf(']') + 1).trim();
		String vmDir = relPath.substring(0, relPath.lastIndexOf('/') + 1);

		ManagedObjectReference dcMor = new ManagedObjectReference();
		dcMor.setType("Datacenter");
		dcMor.setValue(vmPropManager.GetDCNamefromVMMoref(vmMor));
		String dcName = (String) vmPropManager.getDynamicProperty(dcMor, "name");

		String sdkUrl = vmPropManager._urlString;
		String server = sdkUrl.substring(0, sdkUrl.lastIndexOf("/sdk"));
		String url = server + "/folder/" + encode(vmDir + fileName).replace("%2F", "/") + "?dcPath="
				+ encode(dcName) + "&dsName=" + encode(dsName);
		log.debug("getHTTPURL: " + url);
		return url;
	}

	// connection that downloads (GET) the datastore file at httpURL
	public HttpURLConnection getHTTPConnectionForGet(String httpURL) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(httpURL).openConnection();
		conn.setRequestProperty("Cookie", vmPropManager.getSessionCookie());
		return conn;
	}

	// connection that uploads (PUT) the request body, of any length, to the datastore file at httpURL
	public HttpURLConnection getHTTPConnectionForPut(String httpURL) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(httpURL).openConnection();
		conn.setRequestProperty("Cookie", vmPropManager.getSessionCookie());
		conn.setDoOutput(true);
		conn.setRequestMethod("PUT");
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setChunkedStreamingMode(0);
		return conn;
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}
}
