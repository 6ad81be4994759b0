/*
 * Builds a per-sector change bitmap for one virtual disk of a VM snapshot and writes it either to
 * a local file or by HTTP PUT to the VM's datastore. ChangBlockManagerInit must run first: it
 * stores the property manager, chunk size and sector size and, for local output, opens the file
 * that later calls write to. Each bitmap method resolves the VM and snapshot, then pages through
 * queryChangedDiskAreas, setting one bit per sector, least significant bit first, in a chunk-sized
 * buffer that is written out and zeroed whenever the next area lies beyond it. After the last page
 * the current chunk is flushed, zeroed chunks pad the output toward the end of the disk, and the
 * stream is closed; a remote upload fails unless the server answers with a 2xx status.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.DiskChangeInfo;
import com.vmware.vim25.ManagedObjectReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.log4j.Logger;

public class ChangeBlockManager {

	/**
	 * Supplies the VM, snapshot and disk lookups and the service instance used for
	 * queryChangedDiskAreas; it stays null until ChangBlockManagerInit runs, so calling a bitmap
	 * method first ends in a NullPointerException.
	 */
	private VMwarePropertyManager vmPropManager = null;
	/**
	 * Local bitmap file, opened only when writelocal is true and closed at the end of a bitmap
	 * method, so a new init is needed before another local bitmap.
	 */
	private FileOutputStream out = null;
	String httpURL = null;
	/**
	 * Body of the HTTP PUT request for remote output, opened anew by each bitmap method when
	 * writeLocal is false.
	 */
	private OutputStream fileOut =null;
	/**
	 * Selects the target of both writeToFile overloads: out when true, fileOut otherwise.
	 */
	private boolean writeLocal = false;
	private static Logger log = Logger.getLogger(ChangeBlockManager.class);
	/**
	 * Holds one chunk of the bitmap; bit k of byte b stands for sector 8*b + k, counted from
	 * sectorsWritten.
	 */
	private byte[] bitmap;
	private int bitmapSize = 0;
	/**
	 * Bytes per chunk; each chunk covers chunkSize * 8 sectors, 65536 with the default 8192.
	 */
	private int chunkSize=8192;
	private int noOfwrites = 0;
	/**
	 * Divisor that turns the byte offsets and lengths of changed areas into sector numbers; zero
	 * makes the bitmap methods throw ArithmeticException once an area is processed.
	 */
	private int sectorSize =0;
	/**
	 * When writelocal is false nothing is opened here and the remote connection is made per call;
	 * a failure to open the local file is logged and rethrown.
	 */
	public void ChangBlockManagerInit(VMwarePropertyManager vmpropManager, String filePath,int chunkSize, int sectorSize, boolean writelocal) throws Exception {
		
		vmPropManager = vmpropManager;
		this.chunkSize = chunkSize;
		this.sectorSize = sectorSize;
		
		try {
			if (writelocal){
					out =  new FileOutputStream(new File(filePath));
					writeLocal = true;
			}
		} catch (IOException e) {
			log.error("ChangBlockManagerInit:" + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Clears the chunk after it is written so bits of one chunk's sectors do not carry over into
	 * the next chunk.
	 */
	private void ZeroOutBitmap(){
		for(int i =0; i<bitmapSize; i++){
			bitmap[i] = 0;
		}
	}
	/**
	 * Marks the sectors changed since DiskChangeId for the disk in the snapshot and returns the
	 * disk's total sector count with the number of sectors marked. When nothing changed no bitmap
	 * bytes are written, though the output is still opened and closed. Any exception closes the
	 * local file and the connection, is logged and rethrown.
	 */
	public Disk_Sector_Info getUsedDiskBlocks(String optVmUUID, String vmname, String SnapshotId,
			String DiskChangeId, Integer DiskDeviceKey) throws Exception {
		
		HttpURLConnection conn = null;
		try {
			
			ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
			DiskChangeInfo diskChangeInfo = null;
			Disk_Sector_Info diskSectorInfo = new Disk_Sector_Info();

			long noOfUsedSectors = 0;
			// Remote output goes to a file named after the device key, e.g. key 2000 gives
			// 2000_bitMap.map, sent by HTTP PUT to the URL FileManager builds for this VM.
			if (!writeLocal){
				String remoteFileName = DiskDeviceKey + "_bitMap.map";
				FileManager fileMgr = new FileManager();
				fileMgr.FileManagerInit(vmPropManager);
				httpURL = fileMgr.getHTTPURL(vmname, optVmUUID, remoteFileName);
				conn = fileMgr.getHTTPConnectionForPut(httpURL);
				fileOut = conn.getOutputStream();
			}
			
			if (vmMor == null) {
				log.error("Error: unable to get VM  moref for VM " + vmname);
				CustomException.throwCantFindVm();
			}

			// Versions comparing below vmx-07 are rejected; see checkVMHardwareVersion.
			if (checkVMHardwareVersion(vmMor) == false) {
				log.error("Error: Hardware version for VM " + vmname + " not supported");
				throw new Exception("Hardware version for VM not supported.");
			}
			
			// get Snapshot ID moref
			SnapshotManager snapManager = new SnapshotManager();
			snapManager.snapshotManagerInit(vmPropManager);
			ManagedObjectReference SnapshotMoref = snapManager.getSnapshotReferencefromID(vmMor, SnapshotId);

			if (SnapshotMoref == null) {
				log.error("Error: unable to get Snapshot moref for Snapshot " + SnapshotId);
				CustomException.throwCantFindSnapshot();
			}
			
			long DiskCapacityInKB = vmPropManager.getVMDiskCapacityInKB(SnapshotMoref, DiskDeviceKey);
			long StartOffset = 0;
			// Two sectors per KB, so sectors here are 512-byte units; a 1 GB disk, 1048576 KB,
			// gives 2097152 sectors.
			long noOfSectors = DiskCapacityInKB * 2;
			// One bit per sector, rounded up to whole bytes: 2097152 sectors need 262144 bytes,
			// while 20 sectors need 3.
			long sizeOfBufferLong = (noOfSectors % 8 == 0) ? noOfSectors / 8 : (noOfSectors / 8 + 1);
			int sizeOfBuffer = sizeOfBufferLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sizeOfBufferLong;  
			// The buffer never exceeds one chunk; in the 1 GB example 262144 is at least 8192, so
			// an 8192-byte bitmap is reused for 32 chunks.
			if (sizeOfBuffer >= chunkSize){
				bitmap = new byte[chunkSize];
				bitmapSize = chunkSize;
			}
			else {
				bitmap = new byte[sizeOfBuffer];
				bitmapSize = sizeOfBuffer;				
			}
			
			long sectorsWritten = 0;
			int chunkIndex = 0;
			long chunkBitSize = chunkSize*8;
			
			// Pages through the changed areas: each reply covers a span starting at StartOffset,
			// and the next query starts where that span ends until the offset in KB reaches the
			// disk capacity.
			do {
					log.debug("Calling queryChangedDiskAreas");
					diskChangeInfo =vmPropManager.getServiceInstance().queryChangedDiskAreas(vmMor, SnapshotMoref,
						DiskDeviceKey, StartOffset, DiskChangeId);
					log.debug("QueryChangedDiskAreas returned");
					if (diskChangeInfo == null) {
						if (out != null)
							out.close();
						log.error("Error: DiskChangeInfo returned as NULL for " + vmname + " with snapshot ID "
							+ SnapshotId + " and change ID" + DiskChangeId);
					throw new Exception("DiskChangeInfo returned as NULL.");
					}
				
					// A reply without changed areas only moves the offset forward.
					if (diskChangeInfo.getChangedArea() ==null){
						StartOffset = diskChangeInfo.getStartOffset() + diskChangeInfo.getLength();						
					}
					else {					
					
						for (int i = 0; i < diskChangeInfo.getChangedArea().size(); i++) {
							// Start is floored and length rounded up to whole sectors; with
							// sectorSize 512 an area at byte 4608 of 1100 bytes becomes sector 9,
							// length 3.
							long sectorStart = diskChangeInfo.getChangedArea().get(i).getStart()/sectorSize;
							long sectorLength = (diskChangeInfo.getChangedArea().get(i)
								.getLength() % sectorSize == 0) ? diskChangeInfo.getChangedArea().get(i).getLength() / sectorSize
								: (diskChangeInfo.getChangedArea().get(i).getLength() / sectorSize + 1);
							
							//Since a maximum of chunkSize data can be written in one function call
							//sectorsWritten needs to be incremented if the new set of sectors do no fit
							// into the bitmap. The limit chunkSize is chosen so as to avoid reuse of the
							// bitmap
							long sectorIndex = sectorStart - sectorsWritten;
							// sectorIndex is the area's start relative to the current chunk; while
							// it lies past the chunk, the chunk is written, zeroed and the window
							// advanced. With 65536-sector chunks and sectorStart 140000, two
							// chunks are written and sectorIndex becomes 8928.
							while (sectorIndex >= chunkBitSize){
								writeToFile();
								ZeroOutBitmap();
								sectorIndex = sectorIndex - chunkBitSize;
								sectorsWritten = sectorsWritten + chunkBitSize;								
							}
							// First byte whose sectors all lie at or after the area's start, the
							// start rounded up to a byte boundary; the partial byte before it, if
							// any, is startbitmapIndex.
							chunkIndex = (int) ((sectorIndex % 8 == 0)?(sectorIndex/8):(sectorIndex/8 + 1));
							//Start bit map if sector systems is not byte aligned
							int startbitmapIndex = (int) (sectorIndex / 8);
							// A start that is not a multiple of 8 fills only the upper bits of its
							// byte: offset 1 sets bits 1 to 7 (0xfe) and adds 7 used sectors,
							// offset 7 sets only bit 7 (0x80) and adds 1.
							int sectorMisaligned = (int) (sectorStart	% 8);
							
							switch (sectorMisaligned) {
								case 0: break;
								case 1:{
										bitmap[startbitmapIndex] = (byte) 0xfe;
										noOfUsedSectors = ( noOfUsedSectors + 7);
										break;
									}
								case 2:{
										bitmap[startbitmapIndex] = (byte) 0xfc;
										noOfUsedSectors = (noOfUsedSectors + 6);
										break;
									}
								case 3:{
										bitmap[startbitmapIndex] = (byte) 0xf8;
										noOfUsedSectors = (noOfUsedSectors + 5);
										break;
									}
								case 4:{
										bitmap[startbitmapIndex] = (byte) 0xf0;
										noOfUsedSectors = (noOfUsedSectors + 4);
										break;
									}
								case 5:{
										bitmap[startbitmapIndex] = (byte) 0xe0;
										noOfUsedSectors = (noOfUsedSectors + 3);
										break;
									}
								case 6:{
										bitmap[startbitmapIndex] = (byte) 0xc0;
										noOfUsedSectors  = noOfUsedSectors  + 2;
										break;
									}
								case 7:{
										bitmap[startbitmapIndex] = (byte) 0x80;
										noOfUsedSectors  = noOfUsedSectors  + 1;
										break;
									}
								default: break;
							}
							
							//Main section of bitmap that needs 0xff
							for (long sector = sectorsWritten + chunkIndex * 8L; sector < (sectorStart + sectorLength); sector = sector + 8) {
								// Each byte from chunkIndex up to the area's end is set to 0xff
								// and counted as 8 sectors, including a last byte that may reach
								// past the area; a full chunk is written and zeroed and filling
								// resumes at byte 0.
								if (chunkIndex >= chunkSize){
									chunkIndex = 0;
									writeToFile();
									ZeroOutBitmap();
									sectorsWritten = sectorsWritten + chunkBitSize;
								}
									
								bitmap[chunkIndex] = (byte) 0xff;
								noOfUsedSectors  = noOfUsedSectors  + 8;
								chunkIndex++;
							}
							
							//Dealing with the last few sectors hanging off the array boundary (the loop counted all 8 of its byte)
							int lastbitmapIndex = chunkIndex - 1;
							// The last touched byte is cut back to the area's last sector and the
							// over-count taken back. For sectors 9 and 10, byte 1 gets 0xfe and
							// +7, no full byte follows, then (9+2-1) % 8 = 2 keeps 0x07, leaving
							// 0x06 and a count of 2; an end offset of 7 needs no cut.
							sectorMisaligned = (int) ((sectorStart + sectorLength - 1) % 8);
							
							switch (sectorMisaligned) {
								case 0: {
										bitmap[lastbitmapIndex] &= (byte) 0x01;
										noOfUsedSectors  = noOfUsedSectors  - 7;
										break;
									}
								case 1:{
										bitmap[lastbitmapIndex] &= (byte) 0x03;
										noOfUsedSectors  = noOfUsedSectors  - 6;
										break;
									}
								case 2:{
										bitmap[lastbitmapIndex] &= (byte) 0x07;
										noOfUsedSectors  = noOfUsedSectors  - 5;
										break;
									}
								case 3:{
										bitmap[lastbitmapIndex] &= (byte) 0x0f;
										noOfUsedSectors  = noOfUsedSectors  - 4;
										break;
									}
								case 4:{
										bitmap[lastbitmapIndex] &= (byte) 0x1f;
										noOfUsedSectors  = noOfUsedSectors  - 3;
										break;
									}
								case 5:{
										bitmap[lastbitmapIndex] &= (byte) 0x3f;
										noOfUsedSectors  = noOfUsedSectors  - 2;
										break;
									}
								case 6:{
										bitmap[lastbitmapIndex] &= (byte) 0x7f;
										noOfUsedSectors  = noOfUsedSectors  - 1;
										break;
									}
									default: break;
							}
						}
						StartOffset = diskChangeInfo.getStartOffset() + diskChangeInfo.getLength();
					}
				} while ((StartOffset / 1024) < DiskCapacityInKB);
			
			// A count of zero means no area was marked, so nothing is written below.
			boolean dontCreateBitmap = false;
			if(noOfUsedSectors == 0)
			{
				dontCreateBitmap = true;
			}

			// if only a few sectors are yet to be processed 
			if (!dontCreateBitmap){
				//Last chunk could be partial
				if ((sectorsWritten + chunkBitSize) > noOfSectors){
					// The current chunk is the disk's last, so only sizeOfBuffer % chunkSize bytes
					// are written; 10000 bitmap bytes with 8192-byte chunks write 1808.
					writeToFile(0, (sizeOfBuffer%chunkSize));
					sectorsWritten = sectorsWritten + (sizeOfBuffer%chunkSize) * 8;
				}
				else{
					writeToFile();
					sectorsWritten = sectorsWritten + chunkBitSize;
				}
				ZeroOutBitmap();

				// Chunks after the last marked one come from the zeroed buffer, so unchanged
				// sectors appear as zero bits up to the end of the disk.
				while ((sectorsWritten + chunkBitSize) <= noOfSectors) {
					writeToFile();
					sectorsWritten = sectorsWritten + chunkBitSize;
				}
				// A final partial chunk is written as the leftover sectors rounded up to bytes; 20
				// leftover sectors write 3 bytes.
				if (sectorsWritten < noOfSectors) {
					if ((sectorsWritten + chunkBitSize) > noOfSectors){
						int sectorsToWrite = (int)(noOfSectors - sectorsWritten);
						writeToFile(0, (sectorsToWrite % 8 == 0)?(sectorsToWrite / 8):(sectorsToWrite / 8 + 1));
						sectorsWritten = sectorsWritten + (sizeOfBuffer % chunkSize) * 8;
					}
				}
			}
			// For remote output the PUT body is closed before the response code is read, and a
			// status outside 200 to 299 fails the call.
			if (writeLocal)
				out.close();
			else{
				fileOut.close();
				int status = conn.getResponseCode();
				conn.disconnect();
				if (status / 100 != 2)
					throw new Exception("Upload of the bitmap failed: HTTP " + status);
			}
			diskSectorInfo.setDiskTotalNumSectors(noOfSectors);
			diskSectorInfo.setDiskUsedNumSectors(noOfUsedSectors);
			
			if(dontCreateBitmap)
			{
				log.debug("No Changes detected. Bitmap not created");
			}
			else
			{
				log.debug("Bitmap created");
			}
				
			return diskSectorInfo;
		} catch (Exception ex) {
			// Only the local file is closed here; the remote side is handled by disconnecting the
			// connection.
			try{
			  log.error("Attempting to close the bit map handle");
			  if (out != null)
				  out.close();
			} catch(IOException ioex){
			  log.error("Error while closing bit map handle");
			}
			if (conn != null)
				conn.disconnect();
			if (ex == null) {
				log.error("getUsedDiskBlocks caught exception" );
			} else {
				log.error("getUsedDiskBlocks : " + ex.toString());
			}
			throw ex;
		}
	}	
	
		/**
		 * Writes a bitmap of the disk's areas using change ID "*", which in the vSphere API asks
		 * for all allocated areas rather than changes since an earlier ID, and returns the disk's
		 * sector count. It counts no used sectors and always writes the bitmap; on any exception
		 * it logs, disconnects and returns 0 instead of throwing.
		 */
		public long getUsedDiskBlocksL(String optVmUUID, String vmname, String SnapshotId,
			String DiskURL, Integer DiskDeviceKey) throws Exception{
		HttpURLConnection conn = null;
		try{	
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		DiskChangeInfo diskChangeInfo = null;
		if (!writeLocal){
			// The remote name is the part of DiskURL after its first "/", then the device key and
			// .bin: "[ds] vm/vm.vmdk" with key 2000 gives "vm.vmdk_2000.bin"; without a "/" the
			// whole DiskURL is used.
			String disk = DiskURL.substring(DiskURL.indexOf("/")+1, DiskURL.length());
			String remoteFileName = disk + "_" + DiskDeviceKey + ".bin";
			FileManager fileMgr = new FileManager();
			fileMgr.FileManagerInit(vmPropManager);
			httpURL = fileMgr.getHTTPURL(vmname, optVmUUID, remoteFileName);
			conn = fileMgr.getHTTPConnectionForPut(httpURL);
			fileOut = conn.getOutputStream();
		}
		
		if (vmMor == null) {
			log.error("Error: unable to get VM  mor for VM " + vmname);
			CustomException.throwCantFindVm();
		}

		if (checkVMHardwareVersion(vmMor) == false) {
			log.error("Error: Hardware version for VM " + vmname + " not supported");
			throw new Exception("Hardware version for VM not supported.");
		}
		
		// get Snapshot ID moref
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		ManagedObjectReference SnapshotMoref = snapManager.getSnapshotReferencefromID(vmMor, SnapshotId);
		
		long DiskCapacityInKB = vmPropManager.getVMDiskCapacityInKB(SnapshotMoref, DiskDeviceKey);
		long StartOffset = 0;
		long noOfSectors = DiskCapacityInKB * 2;
		// Unlike getUsedDiskBlocks the byte count is floored here: 20 sectors give 2 bytes.
		long sizeOfBufferLong = noOfSectors /8;
		int sizeOfBuffer = sizeOfBufferLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sizeOfBufferLong;  
		if (sizeOfBuffer >= chunkSize)
			bitmap = new byte[chunkSize];
		else
			bitmap = new byte[sizeOfBuffer];
		bitmapSize = bitmap.length;
		
		long sectorsWritten = 0;
		int chunkIndex = 0;
		long chunkBitSize = chunkSize*8;
		
		
		do {
				diskChangeInfo =vmPropManager.getServiceInstance().queryChangedDiskAreas(vmMor, SnapshotMoref,
					DiskDeviceKey, StartOffset, "*");

				if (diskChangeInfo == null) {
					log.error("Error: DiskChangeInfo returned as NULL for " + vmname + " with snapshot ID "
						+ SnapshotId + " and change ID*");
				throw new Exception("DiskChangeInfo returned as NULL.");
				}
				
				// Each reply's areas are marked with the same start, full-byte and end steps as in
				// getUsedDiskBlocks, without counting sectors.
				for (int i = 0; i < diskChangeInfo.getChangedArea().size(); i++) {
					long sectorStart = diskChangeInfo.getChangedArea().get(i).getStart()/sectorSize;
					long sectorLength = (diskChangeInfo.getChangedArea().get(i)
						.getLength() % sectorSize == 0) ? diskChangeInfo.getChangedArea().get(i).getLength() / sectorSize
						: (diskChangeInfo.getChangedArea().get(i).getLength() / sectorSize + 1);
					long sectorIndex = sectorStart - sectorsWritten;
					while (sectorIndex >= chunkBitSize){
						writeToFile();
						ZeroOutBitmap();
						sectorIndex = sectorIndex - chunkBitSize;
						sectorsWritten = sectorsWritten + chunkBitSize;								
					}
					
					chunkIndex = (int) ((sectorIndex % 8 == 0)?(sectorIndex/8):(sectorIndex/8 + 1));
					//Start bit map if sector systems is not byte aligned
					int startbitmapIndex = (int) (sectorIndex / 8);

					int sectorMisaligned = (int) (sectorStart	% 8);
					
					switch (sectorMisaligned) {
						case 0: break;
						case 1:{
								bitmap[startbitmapIndex] = (byte) 0xfe;
								break;
							}
						case 2:{
								bitmap[startbitmapIndex] = (byte) 0xfc;
								break;
							}
						case 3:{
								bitmap[startbitmapIndex] = (byte) 0xf8;
								break;
							}
						case 4:{
								bitmap[startbitmapIndex] = (byte) 0xf0;
								break;
							}
						case 5:{
								bitmap[startbitmapIndex] = (byte) 0xe0;
								break;
							}
						case 6:{
								bitmap[startbitmapIndex] = (byte) 0xc0;
								break;
							}
						case 7:{
								bitmap[startbitmapIndex] = (byte) 0x80;
								break;
							}
						default: break;
					}
					
					//Main section of bitmap that needs 0xff
					for (long sector = sectorsWritten + chunkIndex * 8L; sector < (sectorStart + sectorLength); sector = sector + 8) {
						if (chunkIndex  >= chunkSize){
							chunkIndex = 0;
							writeToFile();								
							ZeroOutBitmap();
							sectorsWritten = sectorsWritten + chunkBitSize;
						}
							
						bitmap[chunkIndex] = (byte) 0xff;
						chunkIndex++;
					}
					
					int lastbitmapIndex = chunkIndex - 1;
					sectorMisaligned = (int) ((sectorStart + sectorLength - 1) % 8);
					
					switch (sectorMisaligned) {
						case 0: {
								bitmap[lastbitmapIndex] &= (byte) 0x01;
								break;
							}
						case 1:{
								bitmap[lastbitmapIndex] &= (byte) 0x03;
								break;
							}
						case 2:{
								bitmap[lastbitmapIndex] &= (byte) 0x07;
								break;
							}
						case 3:{
								bitmap[lastbitmapIndex] &= (byte) 0x0f;
								break;
							}
						case 4:{
								bitmap[lastbitmapIndex] &= (byte) 0x1f;
								break;
							}
						case 5:{
								bitmap[lastbitmapIndex] &= (byte) 0x3f;
								break;
							}
						case 6:{
								bitmap[lastbitmapIndex] &= (byte) 0x7f;
								break;
							}
							default: break;
					}
				}
				StartOffset = diskChangeInfo.getStartOffset() + diskChangeInfo.getLength();
			} while ((StartOffset / 1024) < DiskCapacityInKB);
			
			// Flushes the current chunk as in getUsedDiskBlocks, then pads with zeroed chunks and
			// a rounded-up final partial chunk toward the end of the disk.
			if ((sectorsWritten + chunkBitSize) > noOfSectors){
				writeToFile(0, (sizeOfBuffer%chunkSize));
				sectorsWritten = sectorsWritten + (sizeOfBuffer%chunkSize) * 8;
			}
			else{
				writeToFile();
				sectorsWritten = sectorsWritten + chunkBitSize;
				ZeroOutBitmap();
			}
			
			// if only a few sectors are yet to be processed 
			while ((sectorsWritten + chunkBitSize) <= noOfSectors) {
				writeToFile();
				sectorsWritten = sectorsWritten + chunkBitSize;
			}
			if (sectorsWritten < noOfSectors) {
				int sectorsToWrite = (int)(noOfSectors - sectorsWritten);
				writeToFile(0, (sectorsToWrite % 8 == 0)?(sectorsToWrite / 8):(sectorsToWrite / 8 + 1));
			}
			
			if (writeLocal)
				out.close();
			else{
				fileOut.close();
				int status = conn.getResponseCode();
				
				conn.disconnect();
				if (status / 100 != 2)
					throw new Exception("Upload of the bitmap failed: HTTP " + status);
			}
			// A zero-capacity disk also returns 0, the same value the catch block returns on
			// failure.
			return noOfSectors;
		} catch (Exception ex) {
				log.error("getUsedDiskBlocks:" + ex.getMessage());
				if (conn != null)
					conn.disconnect();
				return 0;
		}
	}
	
   /**
    * Compares the version string ignoring case, character by character, so vmx-07 and strings such
    * as vmx-08 or vmx-10 pass; a null version fails.
    */
   private Boolean checkVMHardwareVersion(ManagedObjectReference vmMor)throws Exception
   {   				
				
		String vmHardwareVersion = vmPropManager.getVMHardwareVersion(vmMor);
		if(vmHardwareVersion != null && vmHardwareVersion.compareToIgnoreCase("vmx-07") >= 0)
		{
			return true;
		}
	
		return false;
   }
   
  
   /**
    * Writes the whole bitmap array, one full chunk, to the selected output and counts the write in
    * noOfwrites.
    */
   private void writeToFile() throws IOException {
		try {
			if (writeLocal)
				out.write(bitmap);
			else
				fileOut.write(bitmap);
			noOfwrites++;
		} catch (IOException e) {
			log.error("writeToFile:" + e.getMessage());
			throw e;
		}
	}
  
   /**
    * Writes only length bytes from offset, used for partial chunks at the end of the disk; errors
    * are logged and rethrown like the full write.
    */
   private void writeToFile(int offset, int length) throws IOException {
		try {
			if (writeLocal)
				out.write(bitmap,offset, length);
			else
				fileOut.write(bitmap,offset, length);
		} catch (IOException e) {
			log.error("ChangBlockManagerInit:" + e.getMessage());
			throw e;
		}
	}
  
  
}
