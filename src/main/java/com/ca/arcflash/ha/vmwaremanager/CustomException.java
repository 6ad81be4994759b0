/*
 * Static helpers that each look up a message by key through VMwareMgrMessages.getResource and
 * throw it as a plain java.lang.Exception. None of them ever returns normally, so a call acts like
 * a throw statement. The compiler cannot see that, though, so callers may still need a return or
 * throw after the call.
 */
package com.ca.arcflash.ha.vmwaremanager;

/**
 * The class is not itself an exception type; it only builds and throws generic Exception
 * instances.
 */
public class CustomException {

	public static void throwCantFindVm() throws Exception {
		String msg = VMwareMgrMessages.getResource("CanNotFindSpecifiedVM");
		throw new Exception(msg);
	}

	public static void throwCantFindDc() throws Exception {
		String msg = VMwareMgrMessages.getResource("CanNotFindSpecifiedDC");
		throw new Exception(msg);
	}

	public static void throwFailedToRevertSnapshot() throws Exception {
		String msg = VMwareMgrMessages
				.getResource("FailedToRevertToLastSnapshot");
		throw new Exception(msg);
	}

	public static void throwCantFindSnapshot() throws Exception {
		String msg = VMwareMgrMessages.getResource("CanNotFindSpecifiedSnapshot");
		throw new Exception(msg);
	}

	public static void throwFailedToRemoveSnapshot() throws Exception {
		String msg = VMwareMgrMessages
				.getResource("FailedToRemoveSpecifiedSnapshot");
		throw new Exception(msg);
	}

	public static void throwCantFindComputeResource() throws Exception {
		String msg = VMwareMgrMessages.getResource("CanNotFindComputeResource");
		throw new Exception(msg);
	}

	public static void throwCantFindDataStore() throws Exception {
		String msg = VMwareMgrMessages.getResource("CanNotFindDataStore");
		throw new Exception(msg);
	}

}
