/*
 * Holds one connected client's outgoing queue. Server-wide events are read through a NodeTracker
 * over the server's shared event list, and events sent to this client alone go into a separate
 * locked list; copyAndClear drains both. Both send here and RTServerImpl.send call notifyAll on
 * this object, so a thread parked in waitForChange wakes when either source gets data. getOrCreate
 * registers a new client with the server, which replays cached objects into it, and only then
 * notifies the listeners.
 */
package li.rudin.rt.core.client;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.property.PropertyKey;
import li.rudin.rt.api.property.RTProperty;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.handler.RTServerImpl;
import li.rudin.rt.core.queue.list.NodeTracker;

public class RTClientImpl implements RTClient {

    private final String clientId;

    public RTClientImpl(RTServerImpl rt, String clientId) {
        this.clientId = clientId;
        tracker = new NodeTracker<>(rt.getEventList());
    }


    private final List<ObjectContainer> localEvents = new LinkedList<>();
    private final ReadWriteLock localEventLock = new ReentrantReadWriteLock();
    private final NodeTracker<ObjectContainer> tracker;

    private long count = 0;

    /**
     * Blocks for at most delay milliseconds (0 means no limit, as with Object.wait) or until a
     * send notifies this monitor. Interrupts and other exceptions are swallowed, so the caller
     * just returns and should recheck available().
     */
    public void waitForChange(long delay) {
        synchronized (this) {
            try {
                this.wait(delay);
            } catch (Exception ignore) {

            }
        }
    }

    private boolean closed = false;

    public void onClose() {
        this.closed = true;
    }

    public boolean available() {
        // Checks the shared events first; the read lock is taken only when none are pending there.
        if(tracker.available()) {
            return true;
        }
        localEventLock.readLock().lock();
        boolean available = !localEvents.isEmpty();
        localEventLock.readLock().unlock();
        return available;
    }

    public List<ObjectContainer> copyAndClear() {
        return copyAndClear(new NoOpFilter());
    }

    /**
     * The result lists shared events first, then local ones. Local events the filter rejects are
     * still discarded, because the whole local list is cleared.
     */
    public List<ObjectContainer> copyAndClear(RTFilter filter) {
        List<ObjectContainer> ret = new ArrayList<>();
        for (ObjectContainer o : tracker.track()) {
            if (filter.accept(o.getType(), o.getData())) {
                ret.add(o);
            }
        }
        localEventLock.writeLock().lock();
        for (ObjectContainer o : localEvents) {
            if (filter.accept(o.getType(), o.getData())) {
                ret.add(o);
            }
        }
        localEvents.clear();
        localEventLock.writeLock().unlock();
        return ret;
    }

    /**
     * Fails once onClose has run. Only CACHE_ID properties are used, and if several are given the
     * last one wins.
     */
    public void send(String type, Object o, RTProperty... properties) {
        if(closed) {
            throw new IllegalArgumentException("client closed");
        }
        ObjectContainer container = new ObjectContainer(type, o);
        for (RTProperty p : properties) {
            if (p.getKey() == PropertyKey.CACHE_ID) {
                container.setCacheId(p.getValue());
            }
        }

        localEventLock.writeLock().lock();
        localEvents.add(container);
        localEventLock.writeLock().unlock();
        count++;

        // Holding the monitor is required for notifyAll; it wakes any waitForChange caller.
        synchronized (this) {
            this.notifyAll();
        }
    }

    public void send(Object o, RTProperty ... properties) {
        if (o == null) {
            throw new IllegalArgumentException("null payload");
        }
        String id = o.getClass().getSimpleName();
        ChangeId changeId = o.getClass().getAnnotation(ChangeId.class);
        if (changeId != null) {
            id = changeId.value();
        }
        send(id, o, properties);
    }

    public long getCount() {
        return count;
    }

    public String getId() {
        return clientId;
    }

    public boolean isActive() {
        return !closed;
    }

    /**
     * The int id becomes the string id, so 42 becomes "42". handler.get also refreshes the poll of
     * an existing client. Registering before onConnect means cached objects are already queued
     * when listeners react. Null listeners are skipped.
     */
    public static RTClientImpl getOrCreate(RTServerImpl handler, int clientId) {
        RTClientImpl queue = handler.get(clientId);
        if (queue == null) {
            queue = new RTClientImpl(handler, "" + clientId);
            handler.register(clientId, queue);
            for(RTListener l : handler.getListeners()) {
                if(l != null) {
                    l.onConnect(queue, handler);
                }
            }
        }
        return queue;
    }
}
