package li.rudin.rt.core.queue.list;

/**
 * A list that is only appended to and read through {@link NodeTracker}s. It holds
 * nothing but its last node: nodes that every tracker has passed are garbage.
 */
public class TrackableLinkedList<T> {

    static class Node<T> {
        final T item;
        volatile Node<T> next;

        Node(T item) {
            this.item = item;
        }
    }

    /**
     * An empty head, so a tracker made before any append still has a node to stand on.
     */
    private volatile Node<T> last = new Node<>(null);

    public synchronized void append(T item) {
        Node<T> node = new Node<>(item);
        // Linked before last moves, so a tracker made in between still sees this node; next is
        // volatile, so a reader that sees the link sees the item.
        last.next = node;
        last = node;
    }

    Node<T> getLast() {
        return last;
    }
}
