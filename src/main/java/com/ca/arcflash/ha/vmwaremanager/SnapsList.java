package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class is used with SnapBind to provide snapshots information for each
 * virtual machine.
 */

@XmlRootElement(name = "Snaps")
public class SnapsList {

	@XmlElement(name = "SnapBind", required = true)
	public List<SnapBind> getSnapBind() {
		return snapBind;
	}

	private final List<SnapBind> snapBind = new ArrayList<SnapBind>();

}
