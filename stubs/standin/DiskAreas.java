// Stand-in vCenter (test/example replacement of a real server): changed block tracking, read from the disks' data files.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import com.vmware.vim25.DiskChangeExtent;
import com.vmware.vim25.DiskChangeInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;

/**
 * A disk's content is its chain of data files (-flat.vmdk), the top one first: a block is read from the first file
 * in which it is not all zeros. A snapshot of a VM with change tracking issues a change id for each disk and records
 * the hashes of the disk's blocks at that moment; a query compares the blocks with them (or, for "*", with zeros).
 */
public class DiskAreas {
	/** tracking granularity, unless the inventory gives the disk its own (attribute ctkBlock, bytes) */
	static final int BLOCK = 64 * 1024;
	/** disk uuid -> its tracking granularity */
	static final Map<String, Integer> granularity = new HashMap<>();
	/** blocks covered by one answer; the caller pages on with startOffset */
	static final int PAGE = 128;
	/** change id -> block hashes of the disk when the id was issued */
	private static final Map<String, long[]> issued = new HashMap<>();
	private static int seq;

	/** issues a change id for the disk as it is now and records its block hashes */
	static String issue(VirtualDisk d) throws IOException {
		String id = ((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getUuid() + "/" + (++seq);
		issued.put(id, hashes(d, 0, blocks(d)));
		return id;
	}

	/** true when this disk issued the change id */
	static boolean known(VirtualDisk d, String changeId) {
		return changeId.equals("*") || issued.containsKey(changeId)
				&& changeId.startsWith(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getUuid() + "/");
	}

	/** the areas from startOffset on (one page) that hold data ("*") or differ from the content recorded for changeId */
	static DiskChangeInfo query(VirtualDisk d, long startOffset, String changeId) throws IOException {
		int block = block(d);
		long[] old = changeId.equals("*") ? null : issued.get(changeId);
		long cap = d.getCapacityInKB() * 1024, first = startOffset / block, end = Math.min(blocks(d), first + PAGE);
		long[] now = hashes(d, first, end);
		DiskChangeInfo r = new DiskChangeInfo();
		r.setStartOffset(startOffset);
		r.setLength(Math.min(cap, end * block) - startOffset);
		DiskChangeExtent e = null;
		for (long i = first; i < end; i++) {
			long h = now[(int) (i - first)];
			// vCenter tracks writes, but here a block counts as changed only when its hash
			// differs. A block rewritten with the same bytes is therefore not reported.
			if (old == null ? h == 0 : i < old.length && old[(int) i] == h) {
				e = null;
				continue;
			}
			if (e == null) {
				e = new DiskChangeExtent();
				e.setStart(i * block);
				r.getChangedArea().add(e);
			}
			e.setLength(Math.min(cap, (i + 1) * block) - e.getStart());
		}
		return r;
	}

	static long blocks(VirtualDisk d) {
		return (d.getCapacityInKB() * 1024 + block(d) - 1) / block(d);
	}

	static int block(VirtualDisk d) {
		return granularity.getOrDefault(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getUuid(), BLOCK);
	}

	/** hashes of blocks first..end-1 of the disk's content (0 for a block of zeros) */
	static long[] hashes(VirtualDisk d, long first, long end) throws IOException {
		List<RandomAccessFile> chain = new ArrayList<>();
		try {
			for (VirtualDiskFlatVer2BackingInfo b = (VirtualDiskFlatVer2BackingInfo) d.getBacking(); b != null; b = b.getParent()) {
				if (flat(b.getFileName()).exists()) {
					chain.add(new RandomAccessFile(flat(b.getFileName()), "r"));
				}
			}
			long[] r = new long[(int) (end - first)];
			int block = block(d);
			byte[] buf = new byte[block];
			for (long i = first; i < end; i++) {
				for (RandomAccessFile f : chain) {
					if (read(f, i * block, buf)) {
						CRC32 crc = new CRC32();
						crc.update(buf);
						r[(int) (i - first)] = crc.getValue() << 32 | Arrays.hashCode(buf) & 0xffffffffL | 1;
						break;
					}
				}
			}
			return r;
		} finally {
			for (RandomAccessFile f : chain) {
				f.close();
			}
		}
	}

	/** reads a block (zeros past the end of the file); true when it is not all zeros */
	private static boolean read(RandomAccessFile f, long pos, byte[] buf) throws IOException {
		Arrays.fill(buf, (byte) 0);
		int n = (int) Math.max(0, Math.min(buf.length, f.length() - pos));
		f.seek(pos);
		f.readFully(buf, 0, n);
		for (byte b : buf) {
			if (b != 0) {
				return true;
			}
		}
		return false;
	}

	/** the data file of a disk file "[ds] dir/name.vmdk" */
	static File flat(String fileName) {
		return Inventory.file(Inventory.flatName(fileName));
	}

	/** the change-tracking file of a disk file "[ds] dir/name.vmdk" */
	static File ctk(String fileName) {
		return Inventory.file(fileName.replaceAll("\\.vmdk$", "-ctk.vmdk"));
	}

	/** makes (on) or deletes the change-tracking file of the disk's top file */
	static void tracking(VirtualDisk d, boolean on) throws IOException {
		File f = ctk(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getFileName());
		if (!on) {
			f.delete();
			return;
		}
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(Math.max(512, d.getCapacityInKB() / 64));
		}
	}

	/** a new delta's data file starts empty and grows as it is written; with change tracking on it gets its -ctk.vmdk */
	static void delta(Mo vm, VirtualDisk d) throws IOException {
		try (RandomAccessFile r = new RandomAccessFile(flat(((VirtualDiskFlatVer2BackingInfo) d.getBacking()).getFileName()), "rw")) {
			r.setLength(0);
		}
		tracking(d, vm.is("cbt"));
	}

	/** merges the delta's data into its parent: each block of the delta that is not all zeros overwrites the parent's */
	static void merge(String delta, String parent) throws IOException {
		try (RandomAccessFile from = new RandomAccessFile(flat(delta), "r"); RandomAccessFile to = new RandomAccessFile(flat(parent), "rw")) {
			byte[] buf = new byte[BLOCK];
			for (long pos = 0; pos < from.length(); pos += BLOCK) {
				if (read(from, pos, buf)) {
					to.seek(pos);
					to.write(buf, 0, (int) Math.min(BLOCK, from.length() - pos));
				}
			}
		}
	}
}
