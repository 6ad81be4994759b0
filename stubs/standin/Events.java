// Stand-in vCenter (test/example replacement of a real server): the event log and the latest page of its collectors.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vim25.Event;
import com.vmware.vim25.VmEventArgument;

/**
 * The server's events, oldest first, kept on the EventManager's node (a reload of the inventory starts a new log).
 * An event on a VM names the VM. Property collectors waiting for updates are woken when an event arrives.
 */
public class Events {
	/** events in an event collector's latest page */
	static final int PAGE = 10;

	@SuppressWarnings("unchecked")
	static List<Event> log() {
		Mo em = Inventory.byId.get("EventManager");
		if (em.data == null) {
			em.data = new ArrayList<Event>();
		}
		return (List<Event>) em.data;
	}

	/** appends an event on the entity with its message */
	static void post(Event e, Mo entity, String message) {
		synchronized (Inventory.class) {
			List<Event> l = log();
			e.setKey(l.size() + 1);
			// Only the key, message and VM are set; vCenter also fills createdTime, chainId and
			// userName.
			e.setFullFormattedMessage(message);
			if ("VirtualMachine".equals(entity.type)) {
				VmEventArgument a = new VmEventArgument();
				a.setVm(entity.ref());
				e.setVm(a);
			}
			l.add(e);
			Inventory.class.notifyAll();
		}
	}

	/** the last events of the log */
	static List<Event> latestPage() {
		List<Event> l = log();
		return new ArrayList<>(l.subList(Math.max(0, l.size() - PAGE), l.size()));
	}
}
