package com.ca.arcflash.ha.vmwaremanager;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostResignatureRescanResult;
import com.vmware.vim25.HostUnresolvedVmfsExtent;
import com.vmware.vim25.HostUnresolvedVmfsResignatureSpec;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager
{
    private VMwarePropertyManager vmPropManager = null;
    private static Logger log = Logger.getLogger(FileManager.class);

    public void rescanAllHBA(ESXNode host) throws Exception
    {
        synchronized(vmPropManager)
        {
            if(host==null){
                log.error("esxNode is null");
                return;
            }
            // Without a data center the node is looked up by its ESX name
            if(host.getDataCenter()== null || host.getDataCenter().isEmpty()){
                if(host.getEsxName().length() > 0){
                    rescanAllHBA(host.getEsxName());
                    return;
                }
            }
            if(host.getDataCenter()==null || host.getEsxName()==null){
                log.error("data center or esxhost is null");
                return;
            }
            String dcName = host.getDataCenter();
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
            if(dcMors==null){
                log.error("No datacenters found.");
                CustomException.throwCantFindDc();
            }
            for(int i = 0; i < dcMors.size(); i++){
                if(dcMors.get(i).getValue().contentEquals(dcName)){
                    dcmor = dcMors.get(i);
                    break;
                }
            }
            if(dcmor==null){
                log.error("Datacenter "+dcName+" not found.");
                return;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");
            ManagedObjectReference storageSystem = configManager.getStorageSystem();
            try
            {
                vmPropManager.getServiceInstance().rescanAllHba(storageSystem);
            } catch (Exception e)
            {
                log.error("Exception occured while rescanning ESX  "+host.getEsxName()+". Exception is "+e.getLocalizedMessage());
            }
        }
    }

    public void rescanAllHBA(String esxName) throws Exception
    {
        synchronized(vmPropManager)
        {
            ESXNode host = null;
            ArrayList<ESXNode> esxList = getESXNodeList();
            for(int esxIndex = 0; esxIndex < esxList.size(); esxIndex++)
            {
                if(esxList.get(esxIndex).getEsxName().contentEquals(esxName))
                {
                    host = esxList.get(esxIndex);
                    break;
                }
            }
            if(host==null){
                log.error("esxNode is null");
                return;
            }
            if(host.getDataCenter()==null || host.getEsxName()==null){
                log.error("data center or esxhost is null");
                return;
            }
            String dcName = host.getDataCenter();
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
            if(dcMors==null){
                log.error("No datacenters found.");
                CustomException.throwCantFindDc();
            }
            for(int i = 0; i < dcMors.size(); i++){
                if(dcMors.get(i).getValue().contentEquals(dcName)){
                    dcmor = dcMors.get(i);
                    break;
                }
            }
            if(dcmor==null){
                log.error("Datacenter "+dcName+" not found.");
                return;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");
            ManagedObjectReference storageSystem = configManager.getStorageSystem();
            try
            {
                vmPropManager.getServiceInstance().rescanAllHba(storageSystem);
            } catch (Exception e)
            {
                log.error("Exception occured while rescanning ESX  "+host.getEsxName()+". Exception is "+e.getLocalizedMessage());
            }
        }
    }

    public void rescanHBAForAllESX(ESXNode host) throws Exception
    {
      synchronized(vmPropManager)
      {
        if(host==null){
            log.error("esxNode is null");
            return;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

        ArrayList<ManagedObjectReference> hostmor =vmPropManager.getHosts(hfmor);
        for (ManagedObjectReference objMor : hostmor)
        {
            HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(
                objMor, "configManager");
            ManagedObjectReference storageSystem = configManager.getStorageSystem();
            try
            {
                vmPropManager.getServiceInstance().rescanAllHba(storageSystem);
            } catch (Exception e)
            {
                log.error("Exception occured while rescanning ESX with reference " + objMor.getValue()
                    + ". Exception is " + e.getLocalizedMessage());
            }
        }
      }
    }

    public String addCloneDataStore(ESXNode host, String DSGuid) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return null;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return null;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return null;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");

        ManagedObjectReference HostDatastoreSystemRef = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "configManager.datastoreSystem");

        String devicePath = null;
        List<HostUnresolvedVmfsVolume> unResolvedVolumes = vmPropManager.getServiceInstance().queryUnresolvedVmfsVolumes(HostDatastoreSystemRef);
        log.error("Unresolve volume size for DSGuid " +DSGuid+ " is " + unResolvedVolumes.size());
        for(int j = 0; j < unResolvedVolumes.size(); j++){
            log.error((unResolvedVolumes.get(j).getExtent().get(0)).getVmfsUuid());
            if(unResolvedVolumes.get(j).getExtent().get(0).getVmfsUuid().contentEquals(DSGuid)){
                devicePath = unResolvedVolumes.get(j).getExtent().get(0).getDevicePath();
                log.info("Unresolve volume extent VmfsUuid is equal to DSGuid. Device path is " + devicePath);
                break;
            }else if(unResolvedVolumes.get(j).getExtent().get(0).getVmfsUuid().isEmpty()&&
                    unResolvedVolumes.get(j).getVmfsUuid().contentEquals(DSGuid) &&
                    unResolvedVolumes.get(j).getExtent().get(0).getReason().compareToIgnoreCase("uuidConflict") == 0){
                if(!unResolvedVolumes.get(j).getResolveStatus().isResolvable()){
                    log.error("Unresolved volume with Device path "+unResolvedVolumes.get(j).getExtent().get(0).getDevicePath()+" is not resolvable.");
                }else{
                    devicePath = unResolvedVolumes.get(j).getExtent().get(0).getDevicePath();
                    log.info("Unresolved volume extent VmfsUuid is empty. Device path is " + devicePath);
                }
                break;
            }
        }
        if(devicePath == null){
            log.error("Device path is null");
            return null;
        }

        HostUnresolvedVmfsResignatureSpec fResignatureSpec = new HostUnresolvedVmfsResignatureSpec();
        fResignatureSpec.getExtentDevicePath().add(devicePath);

        ManagedObjectReference taskmor = vmPropManager.getServiceInstance().resignatureUnresolvedVmfsVolumeTask(
              HostDatastoreSystemRef , fResignatureSpec);

        boolean result = vmPropManager.getTaskInfo(taskmor);

        if(!result)
        {
            log.error("renameManagedObject Failed");
            return null;
        }

        HostResignatureRescanResult resigResult = (HostResignatureRescanResult) vmPropManager.getDynamicProperty(taskmor, "info.result");

        ManagedObjectReference DataStore = resigResult.getResult();

        VmfsDatastoreInfo dsInfo = (VmfsDatastoreInfo) vmPropManager.getDynamicProperty(DataStore, "info");

        ArrayList<ManagedObjectReference> hostsmor = new ArrayList<ManagedObjectReference>();
        if(isDisableAllESXNodeRefresh()){
            try{
                hostsmor.add(hostmor);
            }catch(Exception e){
                log.error(e.getLocalizedMessage());
                log.error(e.getMessage());
            }
        }else{
            hostsmor =vmPropManager.getHosts(hfmor);
        }
        if (hostsmor.size() > 0){
            for (ManagedObjectReference objMor : hostsmor)
            {
                HostConfigManager configHostManager = (HostConfigManager) vmPropManager.getDynamicProperty(
                    objMor, "configManager");
                ManagedObjectReference storageSystem = configHostManager.getStorageSystem();
                try
                {
                    vmPropManager.getServiceInstance().refreshStorageSystem(storageSystem);
                } catch (Exception e)
                {
                    log.error("Exception occured while refreshing storage system of ESX with reference " + objMor.getValue()
                        + ". Exception is " + e.getLocalizedMessage());
                }
            }
        }
        return dsInfo.getName();
    }

    public boolean isDisableAllESXNodeRefresh(){
        boolean result = false;
        String isDisableAllRefresh = "1";
        try
        {
          RegUtils registry = new RegUtils();
          String tempAllRefresh = null;
          int handle = registry.openKeyToRead("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine");
          if (handle != 0) {
              tempAllRefresh = registry.getValue(handle, "DisableAllESXNodeRefresh");
            registry.closeKey(handle);
          }
          if (tempAllRefresh != null)
              isDisableAllRefresh = tempAllRefresh;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        if ((isDisableAllRefresh != null) && (!isDisableAllRefresh.isEmpty()) && ("1".equals(isDisableAllRefresh.trim())))
        {
          result = true;
        }
        return result;
    }

    public boolean UnmountDatastore(ESXNode host, String dataStoreName) throws Exception
    {
       boolean isUnmounted = false;
        if(host==null){
            log.error("esxNode is null");
            return false;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return false;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return false;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        if(hostmor == null)
        {
          return false;
        }
        DatastoreConfig datstoreConfig = new DatastoreConfig();

        List<ManagedObjectReference> Datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostmor, "datastore");

        HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostmor, "configManager");

        ManagedObjectReference HostStorageSystemRef = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "configManager.storageSystem");
        ManagedObjectReference HostDatastoreSystemRef = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostmor, "configManager.datastoreSystem");
        if(Datastores.size()!=0)
        {
          for(int i=0;i<Datastores.size();i++)
          {
            String DSName = (String)vmPropManager.getDynamicProperty(Datastores.get(i), "name");
            if(DSName!=null && DSName.contentEquals(dataStoreName))
            {
               String DataStoreUUID = Datastores.get(i).getValue();
               vmPropManager.getServiceInstance().deleteVmfsVolumeState(HostStorageSystemRef,DataStoreUUID);
               vmPropManager.getServiceInstance().removeDatastore(HostDatastoreSystemRef,Datastores.get(i));
               isUnmounted = true;
               break;
            }
          }
        }
        return isUnmounted;
    }

    public String getESXMaxFreeDataStore(ManagedObjectReference hostMor) throws Exception
    {
        if(hostMor==null)
            return null;
        long iMaxFreeDataStoreFreeSize = 0;
        String maxFreeDataStoreName = null;
        List<ManagedObjectReference> Datastores = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostMor, "datastore");
        if(Datastores.size()!=0)
        {
            for(int i=0; i<Datastores.size(); i++)
            {
                DatastoreSummary dsSummary = (DatastoreSummary) vmPropManager.getDynamicProperty(Datastores.get(i), "summary");
                if(dsSummary.getFreeSpace() > iMaxFreeDataStoreFreeSize && dsSummary.isAccessible()){
                    String tempDataStoreName = (String) vmPropManager.getDynamicProperty(Datastores.get(i), "name");
                    // Skip resignatured copies named like "snap-xxx-..."
                    if(!tempDataStoreName.startsWith("snap-") || tempDataStoreName.length() <= 14 || tempDataStoreName.indexOf("-", 5) != 8)
                    {
                        maxFreeDataStoreName = tempDataStoreName;
                        iMaxFreeDataStoreFreeSize = dsSummary.getFreeSpace();
                    }
                }
            }
        }
        return maxFreeDataStoreName;
    }

    public String getESXMaxFreeDataStore(ESXNode host) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return null;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return null;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return null;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        return getESXMaxFreeDataStore(hostmor);
    }

    public boolean isESXPartofVC(ManagedObjectReference hostMor) throws Exception
    {
        if(hostMor==null)
            return false;
        boolean isPart = true;
        ManagedObjectReference container = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostMor, "parent");
        if(container==null || container.getType() == null)
        {
            return false;
        }
        return isPart;
    }

    public boolean isESXPartofVC(ESXNode host) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return false;
        }
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return false;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return false;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        return isESXPartofVC(hostmor);
    }

    public boolean isESXCluster(ManagedObjectReference hostMor) throws Exception
    {
        if(hostMor==null)
            return false;
        ManagedObjectReference parentMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostMor, "parent");
        if(parentMor==null || parentMor.getType() == null)
        {
            return false;
        }
        return parentMor.getType().equalsIgnoreCase("ClusterComputeResource");
    }

    public boolean isESXCluster(ESXNode host) throws Exception
    {
        if(host==null){
            log.error("esxNode is null");
            return false;
        }
        String clusterName = host.getClusterName();
        if(clusterName!=null && !clusterName.isEmpty())
            return true;
        if(host.getDataCenter()==null || host.getEsxName()==null){
            log.error("data center or esxhost is null");
            return false;
        }
        String dcName = host.getDataCenter();
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,"Datacenter");
        if(dcMors==null){
            log.error("No datacenters found.");
            CustomException.throwCantFindDc();
        }
        for(int i = 0; i < dcMors.size(); i++){
            if(dcMors.get(i).getValue().contentEquals(dcName)){
                dcmor = dcMors.get(i);
                break;
            }
        }
        if(dcmor==null){
            log.error("Datacenter "+dcName+" not found.");
            return false;
        }
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        return isESXCluster(hostmor);
    }
}
