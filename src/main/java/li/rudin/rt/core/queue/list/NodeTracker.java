package li.rudin.rt.core.queue.list;

import java.util.ArrayList;
import java.util.List;

/**
 * A reader of a {@link TrackableLinkedList}: it sees what is appended after it is made.
 */
public class NodeTracker<T> {

    private TrackableLinkedList.Node<T> position;

    public NodeTracker(TrackableLinkedList<T> list) {
        // Starts at the current tail, so items appended before the tracker was made are never
        // seen.
        position = list.getLast();
    }

    public boolean available() {
        return position.next != null;
    }

    /**
     * Returns what was appended since the last call and moves past it; synchronized so two callers
     * never get the same item.
     */
    public synchronized List<T> track() {
        List<T> items = new ArrayList<>();
        for (TrackableLinkedList.Node<T> node = position.next; node != null; node = node.next) {
            items.add(node.item);
            position = node;
        }
        return items;
    }
}
