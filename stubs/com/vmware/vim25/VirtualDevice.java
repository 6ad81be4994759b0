// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Describes one virtual device through plain accessors. The key is a primitive int, so it reads 0
 * when unset, while the controller key and unit number are Integer and can be null.
 */
@javax.xml.bind.annotation.XmlSeeAlso({ VirtualCdrom.class, VirtualController.class, VirtualDisk.class, VirtualEthernetCard.class, VirtualFloppy.class, VirtualMachineVideoCard.class, VirtualSerialPort.class })
public class VirtualDevice implements java.io.Serializable {
	private int key;
	private Description deviceInfo;
	private VirtualDeviceBackingInfo backing;
	private VirtualDeviceConnectInfo connectable;
	private VirtualDeviceBusSlotInfo slotInfo;
	private Integer controllerKey;
	private Integer unitNumber;

	public int getKey() {
		return key;
	}

	public void setKey(int value) {
		this.key = value;
	}

	public Description getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Description value) {
		this.deviceInfo = value;
	}

	public VirtualDeviceBackingInfo getBacking() {
		return backing;
	}

	public void setBacking(VirtualDeviceBackingInfo value) {
		this.backing = value;
	}

	public VirtualDeviceConnectInfo getConnectable() {
		return connectable;
	}

	public void setConnectable(VirtualDeviceConnectInfo value) {
		this.connectable = value;
	}

	public VirtualDeviceBusSlotInfo getSlotInfo() {
		return slotInfo;
	}

	public void setSlotInfo(VirtualDeviceBusSlotInfo value) {
		this.slotInfo = value;
	}

	public Integer getControllerKey() {
		return controllerKey;
	}

	public void setControllerKey(Integer value) {
		this.controllerKey = value;
	}

	public Integer getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(Integer value) {
		this.unitNumber = value;
	}
}
