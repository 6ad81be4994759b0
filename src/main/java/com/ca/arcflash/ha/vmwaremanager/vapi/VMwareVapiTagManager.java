/*
 * Reads tagging data through the vSphere Automation API: tag categories, the tags in a category,
 * and the objects attached to a tag. The attached objects are returned as vim25
 * ManagedObjectReference values. initialize builds three service stubs from the shared connection,
 * and the list methods call those stubs, so they depend on initialize having run. Until then the
 * stub fields are null. The static helpers only inspect id strings or references and need no
 * connection.
 */
package com.ca.arcflash.ha.vmwaremanager.vapi;

import com.ca.arcflash.ha.vmwaremanager.VMwaremanagerErrorCode;
import com.vmware.cis.tagging.Category;
import com.vmware.cis.tagging.CategoryModel;
import com.vmware.cis.tagging.Tag;
import com.vmware.cis.tagging.TagAssociation;
import com.vmware.cis.tagging.TagModel;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class VMwareVapiTagManager extends VMwareVapiBaseManager {

    private Category                categoryService;
    private Tag                     taggingService;
    private TagAssociation          tagAssociation;
    private static Logger           logger               = Logger.getLogger(VMwareVapiTagManager.class);

    public VMwareVapiTagManager(VMwareVapiConnection vapiConnection) throws Exception {
        super(vapiConnection);
    }

    public VMwareVapiTagManager(String server, String username, String password) throws Exception {
        super(server, username, password);
    }

    @Override
    protected void initialize() throws Exception {
        // Without a connection no stubs can be created, so a SOAPFaultException is thrown carrying
        // the manager's inventory-service error code. This reports the problem the same way as
        // other SOAP faults.
        if (vapiConnection == null) {
            SOAPFactory soapFactory = SOAPFactory.newInstance();
            SOAPFault soapFault = soapFactory.createFault();
            soapFault.setFaultString("Inventory Service is not connected. verify it is vCenter 6.0 or later.");
            soapFault.setFaultCode(VMwaremanagerErrorCode.VAPI_CANNOT_CONNECT_INVENTORY_SERVICE);
            throw new SOAPFaultException(soapFault);
        }
        logger.debug(String.format("vapiConnection = %s, vapiConnection.getStubFactory() = %s, vapiConnection.getStubConfiguration() = %s", vapiConnection, vapiConnection.getStubFactory(), vapiConnection
                .getStubConfiguration()));
        // All three stubs come from the same factory and stub configuration, so they share the
        // connection's session settings.
        categoryService = vapiConnection.getStubFactory().createStub(Category.class, vapiConnection.getStubConfiguration());
        taggingService = vapiConnection.getStubFactory().createStub(Tag.class, vapiConnection.getStubConfiguration());
        tagAssociation = vapiConnection.getStubFactory().createStub(TagAssociation.class, vapiConnection.getStubConfiguration());

    }

    public List<CategoryModel> getCategoryList() {
        List<CategoryModel> result = new ArrayList<CategoryModel>();
        // list returns only ids, so each category is fetched with a separate get call. A null id
        // list yields an empty result, and ids whose get returns null are skipped.
        List<String> ids = categoryService.list();
        if (ids != null) {
            for (String id : ids) {
                CategoryModel model = categoryService.get(id);
                if (model != null) {
                    result.add(model);
                }
            }
        }
        logger.debug(String.format("catagory count: %d", result.size()));
        return result;
    }

    public List<TagModel> getTagList(String categoryId) {
        List<TagModel> result = new ArrayList<TagModel>();
        // This uses the same two-step fetch as the category list, limited to the tags of one
        // category id.
        List<String> ids = taggingService.listTagsForCategory(categoryId);
        if (ids != null) {
            for (String id : ids) {
                TagModel model = taggingService.get(id);
                if (model != null) {
                    result.add(model);
                }
            }
        }
        logger.debug(String.format("categoryId: %s, tag count: %d", categoryId, result.size()));
        return result;
    }

    public List<ManagedObjectReference> getTaggedObjectList(String tagId) {
        List<ManagedObjectReference> result = new ArrayList<ManagedObjectReference>();
        List<DynamicID> ids = tagAssociation.listAttachedObjects(tagId);
        // Each attached DynamicID is converted by the protected getMor overload, which keeps its
        // id as the value and its type as the type.
        for (DynamicID id : ids) {
            result.add(getMor(id));
        }
        logger.debug(String.format("tagId: %s, tagged object count: %d", tagId, result.size()));
        return result;
    }

    /**
     * The whole id becomes the value. For "a:b:VirtualMachine:x" the split gives 4 fields, 4 > 3,
     * so the type is "VirtualMachine". An id with three or fewer fields, or a null or empty id,
     * returns null.
     */
    public static ManagedObjectReference getMor(String id) {
        ManagedObjectReference result = null;
        if (id != null && !id.isEmpty()) {

            // the type is the third colon-separated field of the id
            String[] array = id.split(":");
            if (array != null && array.length > 3) {
                result = new ManagedObjectReference();
                result.setValue(id);
                result.setType(array[2]);
            }

        }
        return result;
    }

    /**
     * This is a plain case-sensitive substring test on the id text. It returns false for null or
     * empty input.
     */
    public static boolean isCategory(String id) {
        boolean result = false;
        if (id != null && !id.isEmpty()) {
            result = id.contains("InventoryServiceCategory");
        }
        return result;
    }

    /**
     * Like isCategory, this is a case-sensitive substring test that returns false for null or
     * empty input.
     */
    public static boolean isTag(String id) {
        boolean result = false;
        if (id != null && !id.isEmpty()) {
            result = id.contains("InventoryServiceTag");
        }
        return result;
    }

    /**
     * A null DynamicID maps to null, so callers such as getTaggedObjectList can add null entries.
     */
    protected ManagedObjectReference getMor(DynamicID id) {
        ManagedObjectReference result = null;
        if (id != null) {
            result = new ManagedObjectReference();
            result.setValue(id.getId());
            result.setType(id.getType());
        }
        return result;

    }

    /**
     * Only an exact, case-sensitive type of "VirtualMachine" matches. A null reference or a null
     * type gives false.
     */
    public static boolean isVirtualMachine(ManagedObjectReference id) {
        boolean result = false;
        if (id != null && id.getType() != null) {
            result = id.getType().equals("VirtualMachine");
        }
        return result;
    }

}
