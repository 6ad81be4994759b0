/*
 * Carries a vSphere managed object reference together with an error message. Both start null and
 * change only through their setters, so callers can test either one for null.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;

public class CreateVM_Details {

	private ManagedObjectReference moref = null;
	private String errorString = null;

	public void setMoref (ManagedObjectReference _moref)
	{
		moref = _moref;
	}

	public ManagedObjectReference getMoref ()
	{
		return this.moref;
	}

	public void setErrorString (String errMsg)
	{
		this.errorString = errMsg;
	}

	public String getErrorString(){
		return this.errorString;
	}

}
