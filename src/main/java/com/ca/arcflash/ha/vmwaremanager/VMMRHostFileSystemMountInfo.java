/*
 * Serializable description of a file system mounted on a host, split into mount details and volume
 * details held in two inner classes, plus a vStorage support string. The two helper methods derive
 * their answers from stored strings and return false while the part they read is unset.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

/**
 * A file system (datastore volume) mounted on a host: how it is mounted, its
 * volume, and whether hardware acceleration (vStorage/VAAI) is supported.
 */
public class VMMRHostFileSystemMountInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String vStorageSupport = null; // vStorageSupported, vStorageUnsupported or vStorageUnknown
	private MountInfo mountInfo = null;
	private Volume volume = null;

	/**
	 * Non-static inner class, so each instance is made through an outer instance and holds a
	 * reference to it; serializing it also serializes that outer object.
	 */
	public class MountInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String accessMode = null;
		/**
		 * Boxed Boolean, so isMounted returns null until it is set, and unboxing that result would
		 * throw.
		 */
		private Boolean mounted = null;
		private String path = null;

		public String getAccessMode() {
			return accessMode;
		}

		public void setAccessMode(String accessMode) {
			this.accessMode = accessMode;
		}

		public Boolean isMounted() {
			return mounted;
		}

		public void setMounted(Boolean mounted) {
			this.mounted = mounted;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	public class Volume implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name = null;
		private String type = null; // VMFS, NFS, NFS41, vsan, ...

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	public String getvStorageSupport() {
		return vStorageSupport;
	}

	public void setvStorageSupport(String vStorageSupport) {
		this.vStorageSupport = vStorageSupport;
	}

	public boolean isvStorageSupported() {
		// Exact, case-sensitive match, so null, vStorageUnsupported and vStorageUnknown all give
		// false.
		return "vStorageSupported".equals(vStorageSupport);
	}

	public boolean isNFS() {
		// Case-insensitive prefix test, so NFS and NFS41 both count: type "nfs41" becomes "NFS41"
		// and matches, while VMFS, a null type or a null volume gives false.
		return volume != null && volume.getType() != null && volume.getType().toUpperCase().startsWith("NFS");
	}

	public MountInfo getMountInfo() {
		return mountInfo;
	}

	public void setMountInfo(MountInfo mountInfo) {
		this.mountInfo = mountInfo;
	}

	public Volume getVolume() {
		return volume;
	}

	public void setVolume(Volume volume) {
		this.volume = volume;
	}
}
