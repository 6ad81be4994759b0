// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

@javax.xml.bind.annotation.XmlSeeAlso({ VirtualCdromRemotePassthroughBackingInfo.class, VirtualDeviceDeviceBackingInfo.class, VirtualDeviceFileBackingInfo.class, VirtualEthernetCardDistributedVirtualPortBackingInfo.class })
public class VirtualDeviceBackingInfo implements java.io.Serializable {
}
