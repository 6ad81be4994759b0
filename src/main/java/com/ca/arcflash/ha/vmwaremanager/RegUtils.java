/*
 * Reads and writes registry keys under HKEY_LOCAL_MACHINE by calling private methods of the
 * runtime Preferences implementation through reflection, and also offers JAXB helpers that turn
 * XML strings, streams or files into objects and back, plus a stack-trace formatter. The static
 * initializer looks up each registry method once and stores it in a shared static field; every
 * instance method invokes one of them on the system-root Preferences object. Callers first get an
 * integer handle from openKey, openKeyToRead or createKey, pass it to getValue, setValue,
 * deleteValue or deleteKey, and release it with closeKey. Names go to the registry as
 * NUL-terminated byte arrays built by stringToByteArray.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

public class RegUtils {
	/**
	 * Target object for every reflected call except createKey, which invokes with a null target.
	 */
	private static final Preferences systemRoot = Preferences.systemRoot();
	public static final String REGISTRY_ROOTKEY = "SOFTWARE\\Arcserve\\Unified Data Protection\\Engine";
	public static final String REGISTRY_INSTALLPATH = REGISTRY_ROOTKEY + "\\InstallPath";
	/**
	 * Unlike REGISTRY_INSTALLPATH this path ends with a backslash, so a name appended to it yields
	 * a path one level below AFBackupDll.
	 */
	public static final String REGISTRY_AFBACKUPDLL = REGISTRY_ROOTKEY + "\\AFBackupDll\\";

	public static final int HKEY_LOCAL_MACHINE = 0x80000002;
	public static final int KEY_ALL_ACCESS = 0xf003f;
	private static final int KEY_READ = 0x20019;
	public static final int REG_SUCCESS = 0;
	public static final int REG_NOTFOUND = 2;
	public static final int REG_ACCESSDENIED = 5;

	/**
	 * Filled once by the static initializer. A lookup that fails leaves its field and every later
	 * one null, so the methods that use those fields fail when called.
	 */
	private static Method windowsRegOpenKey = null;
	private static Method windowsRegCloseKey = null;
	private static Method windowsRegQueryValueEx = null;
	private static Method windowsRegCreateKeyEx = null;
	private static Method windowsRegSetValueEx = null;
	private static Method windowsRegDeleteKey = null;
	private static Method windowsRegDeleteValue = null;

	private static Logger log = Logger.getLogger(RegUtils.class);

	static {
		// getDeclaredMethod finds private members and setAccessible lets invoke call them. Each
		// lookup needs the exact parameter list, for example int, byte[], int for
		// WindowsRegOpenKey.
		try {
			Class<? extends Preferences> systemClass = systemRoot.getClass();
			windowsRegOpenKey = systemClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] { int.class,
					byte[].class, int.class });
			windowsRegOpenKey.setAccessible(true);
			windowsRegCloseKey = systemClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] { int.class });
			windowsRegCloseKey.setAccessible(true);
			windowsRegQueryValueEx = systemClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { int.class,
					byte[].class });
			windowsRegQueryValueEx.setAccessible(true);
			windowsRegCreateKeyEx = systemClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[] { int.class,
					byte[].class });
			windowsRegCreateKeyEx.setAccessible(true);
			windowsRegSetValueEx = systemClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[] { int.class,
					byte[].class, byte[].class });
			windowsRegSetValueEx.setAccessible(true);
			windowsRegDeleteKey = systemClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[] { int.class,
					byte[].class });
			windowsRegDeleteKey.setAccessible(true);
			windowsRegDeleteValue = systemClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[] { int.class,
					byte[].class });
			windowsRegDeleteValue.setAccessible(true);
		} catch (SecurityException e) {
			// Failures are only logged, so loading the class never throws; the logger gets the
			// exception itself when it has no message.
			log.error(e.getMessage() == null ? e : e.getMessage());
		} catch (NoSuchMethodException e) {
			log.error(e.getMessage() == null ? e : e.getMessage());
		}
	}

	/**
	 * Opens the key with KEY_ALL_ACCESS and returns the first element of the array the reflected
	 * call yields, which is the handle later passed to the value methods and closeKey.
	 */
	public int openKey(String key) throws Exception {
		int[] result = (int[]) windowsRegOpenKey.invoke(systemRoot, new Object[] { new Integer(HKEY_LOCAL_MACHINE),
				stringToByteArray(key), new Integer(KEY_ALL_ACCESS) });
		return result[0];

	}

	/**
	 * Same as openKey but requests KEY_READ, so the handle is for reading only.
	 */
	public int openKeyToRead(String key) throws Exception {
		int[] result = (int[]) windowsRegOpenKey.invoke(systemRoot, new Object[] { new Integer(HKEY_LOCAL_MACHINE),
				stringToByteArray(key), new Integer(KEY_READ) });
		return result[0];

	}

	/**
	 * The reflected call yields a handle in element 0 and a status in element 1. The handle is
	 * returned only when the status equals REG_SUCCESS and the handle is non-zero; otherwise an
	 * exception is thrown.
	 */
	public int createKey(String keyName) throws Exception {
		int[] result = (int[]) windowsRegCreateKeyEx.invoke(null, new Object[] { new Integer(HKEY_LOCAL_MACHINE),
				stringToByteArray(keyName) });

		if (result[1] == REG_SUCCESS && result[0] != 0)
			return result[0];

		throw new Exception("Find create specified Key");
	}

	/**
	 * Returns null when the query yields no bytes. Otherwise the bytes are decoded with the
	 * platform default charset and trimmed, which also strips the NUL terminator: bytes for "abc"
	 * plus 0 become "abc".
	 */
	public String getValue(int handle, String key) throws Exception {
		byte[] result = (byte[]) windowsRegQueryValueEx.invoke(systemRoot, new Object[] { new Integer(handle),
				stringToByteArray(key) });
		if (result == null)
			return null;

		return new String(result).trim();
	}

	public void deleteKey(int handle, String key) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		windowsRegDeleteKey.invoke(systemRoot, new Object[] { new Integer(handle), stringToByteArray(key) });
	}

	public void setValue(int handle, String name, String value) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		windowsRegSetValueEx.invoke(systemRoot, new Object[] { new Integer(handle), stringToByteArray(name),
				stringToByteArray(value) });

	}

	public void deleteValue(int handle, String name) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		windowsRegDeleteValue.invoke(systemRoot, new Object[] { new Integer(handle), stringToByteArray(name) });

	}

	public void closeKey(int handle) throws Exception {
		windowsRegCloseKey.invoke(systemRoot, new Object[] { new Integer(handle) });
	}

	private byte[] stringToByteArray(String value) {
		byte[] result = new byte[value.length() + 1];
		for (int i = 0; i < value.length(); i++)
			result[i] = (byte) value.charAt(i);
		result[value.length()] = 0;
		return result;
	}

	/**
	 * unmarshal string xml to object
	 */
	public static <T> T unmarshal(String source, Class<T> type) throws JAXBException {
		// A null, empty or whitespace-only string returns null instead of being parsed.
		if (null == source || source.equals(""))
			return null;
		if (source.trim().equals(""))
			return null;
		return JAXB.unmarshal(new StringReader(source), type);
	}

	public static <T> T unmarshal(InputStream source, Class<T> type) throws JAXBException {
		if (null == source)
			return null;
		return JAXB.unmarshal(source, type);
	}

	/**
	 * No null check here, unlike the other two overloads.
	 */
	public static <T> T unmarshal(File source, Class<T> type) throws JAXBException {
		return JAXB.unmarshal(source, type);
	}

	/**
	 * A null object returns null; otherwise the XML text JAXB writes is collected in memory and
	 * returned.
	 */
	public static String marshal(Object script) throws JAXBException {
		if (null == script)
			return null;
		StringWriter buffer = new StringWriter();
		JAXB.marshal(script, buffer);
		return buffer.toString();
	}

	/**
	 * Builds a message from the given stack trace elements, one element per line.
	 * Returns an empty string if there are no elements.
	 */
	public static String getExceptionStackMessage(StackTraceElement[] errorElements) {
		if (errorElements == null || errorElements.length == 0)
			return "";
		String message = "";
		for (StackTraceElement element : errorElements) {
			// Every element, including the last one, is followed by the platform line separator,
			// so two elements a and b give "a\nb\n" on a system that uses "\n".
			message += (element.toString() + "" + System.getProperty("line.separator"));
		}
		return message;
	}
	
	public static final String SNAPSHOT_XML_FILE = "VMSnapshotsModel.xml";
	public static final int MAX_VMWARE_SNAPSHOT = 30;
}
