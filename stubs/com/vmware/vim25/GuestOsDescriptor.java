// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends nothing, unlike the SDK class, which extends DynamicData; this stub has no dynamicType
 * or dynamicProperty and cannot be used as DynamicData.
 */
public class GuestOsDescriptor {
	private String id;
	private String fullName;
	private String recommendedEthernetCard;
	private String recommendedSCSIController;
	private List<String> supportedEthernetCard;
	private List<String> supportedDiskControllerList;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String value) {
		this.fullName = value;
	}

	public String getRecommendedEthernetCard() {
		return recommendedEthernetCard;
	}

	public void setRecommendedEthernetCard(String value) {
		this.recommendedEthernetCard = value;
	}

	public String getRecommendedSCSIController() {
		return recommendedSCSIController;
	}

	public void setRecommendedSCSIController(String value) {
		this.recommendedSCSIController = value;
	}

	public List<String> getSupportedEthernetCard() {
		if (supportedEthernetCard == null) {
			supportedEthernetCard = new ArrayList<String>();
		}
		return supportedEthernetCard;
	}

	public List<String> getSupportedDiskControllerList() {
		if (supportedDiskControllerList == null) {
			supportedDiskControllerList = new ArrayList<String>();
		}
		return supportedDiskControllerList;
	}

	private List<String> supportedFirmware;

	public List<String> getSupportedFirmware() {
		if (supportedFirmware == null) {
			supportedFirmware = new ArrayList<String>();
		}
		return supportedFirmware;
	}
}
