// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualDiskVFlashCacheConfigInfo implements java.io.Serializable {
	private Long reservationInMB;

	public Long getReservationInMB() {
		return reservationInMB;
	}

	public void setReservationInMB(Long value) {
		this.reservationInMB = value;
	}
}
