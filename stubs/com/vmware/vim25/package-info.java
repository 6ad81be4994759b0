// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
/**
 * Data objects are read and written by their fields, as the SDK's JAXB-bound classes are: the code's own serialization
 * (RegUtils.marshal/unmarshal) of a VirtualMachineConfigInfo relies on it; base classes name their subclasses with
 * {@code @XmlSeeAlso}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.vmware.vim25;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
