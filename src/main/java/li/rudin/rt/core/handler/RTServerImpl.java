/*
 * Acts as the server hub. send appends each event to one shared TrackableLinkedList, which every
 * client reads through its own tracker, and then wakes each client waiting on its monitor. Events
 * sent with a CACHE_ID are also remembered and replayed into the local queue of each newly
 * registered client. Clients live in a PolledReferenceTracker keyed by int id: get refreshes a
 * client, and when the tracker drops one, onCleanup tells the listeners and closes the client.
 * Each bind wires an observable into send through a dispatcher that is also a listener.
 */
package li.rudin.rt.core.handler;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.api.property.PropertyKey;
import li.rudin.rt.api.property.RTProperty;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.handler.dispatcher.RTChangeDispatcher;
import li.rudin.rt.core.handler.dispatcher.RTListChangeDispatcher;
import li.rudin.rt.core.queue.list.TrackableLinkedList;
import li.rudin.rt.core.util.CopyOnWriteWeakReferenceSet;
import li.rudin.rt.core.util.PolledReferenceTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTServerImpl implements RTServer, PolledReferenceTracker.CleanupListener<RTClientImpl> {

    private static final Logger logger = LoggerFactory.getLogger(RTServerImpl.class);

    private final String id;
    private final RTConfig config;

    public RTServerImpl(String id, RTConfig config) {
        logger.info("Created new RT Handler with id: {}", id);
        // The tracker is built from the config's client timeout, and this server registers itself
        // to receive the tracker's cleanup callbacks.
        this.tracker = new PolledReferenceTracker<>(config.getClientTimeout());
        this.tracker.addCleanupListener(this);
        this.id = id;
        this.config = config;
    }

    private long count = 0;

    //This is the primary event queue, aka. outgoing messages
    private final TrackableLinkedList<ObjectContainer> eventList = new TrackableLinkedList<>();

    //Keep track of cached objects
    private final Map<String, ObjectContainer> cachedObjects = new ConcurrentHashMap<>();

    //Each new client will be added to this tracker.
    private final PolledReferenceTracker<Integer, RTClientImpl> tracker;

    @Override
    public void send(String type, Object o, RTProperty... properties) {
        logger.trace("Sending event type: '{}' data: '{}'", type, o);
        ObjectContainer obj = new ObjectContainer(type, o);

        for (RTProperty prop : properties) {
            if (prop.getKey() == PropertyKey.CACHE_ID) {
                obj.setCacheId(prop.getValue());
                // The key is "type:cacheId", so type "price" with cache id "eur" gives
                // "price:eur". A later send with the same pair replaces the earlier entry, so new
                // clients get only the latest one.
                cachedObjects.put(type + ":" + prop.getValue(), obj);
            }
        }

        // The event is appended before clients are notified, so a woken client finds it.
        eventList.append(obj);
        count++;
        Iterator<RTClientImpl> it = tracker.iterator();
        while (it.hasNext()) {
            RTClientImpl queue = it.next();
            // notifyAll needs the client's monitor; this wakes that client's waitForChange.
            synchronized (queue) {
                queue.notifyAll();
            }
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

    public void register(int id, RTClientImpl mq) {
        tracker.put(id, mq);
        // Each cached object goes into the new client's own queue with its cache id kept. The
        // order follows map iteration, not the order in which objects were sent.
        for (ObjectContainer c : cachedObjects.values()) {
            mq.send(c.getType(), c.getData(), new RTProperty(PropertyKey.CACHE_ID, c.getCacheId()));
        }
    }

    public RTClientImpl get(int id) {
        // An unknown id returns null and creates nothing; a known id is polled, which refreshes it
        // in the tracker.
        RTClientImpl queue = tracker.get(id);
        if (queue == null) {
            return null;
        }
        tracker.poll(id);
        return queue;
    }

    /**
     * Defaults to NoOpFilter; send does not apply it and only stores it for callers.
     */
    private RTFilter filter = new NoOpFilter();

    public void setFilter(RTFilter filter) {
        this.filter = filter;
    }

    public RTFilter getFilter() {
        return filter;
    }

    private final Set<RTListener> listeners = new CopyOnWriteWeakReferenceSet<>();

    public Set<RTListener> getListeners() {
        return listeners;
    }

    public void addListener(RTListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RTListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCleanup(RTClientImpl obj) {
        for(RTListener l : listeners) {
            l.onClose(obj, this);
        }
        obj.onClose();
    }

    public long getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public int getClientCount() {
        return tracker.getAll().size();
    }

    @Override
    public RTConfig getConfig() {
        return this.config;
    }

    @Override
    public <O extends Observable<T>, T> O bind(O obs, String changeId) {
        RTChangeDispatcher<T> dispatcher = new RTChangeDispatcher<>(changeId, this, obs);
        obs.addListener(dispatcher);
        addListener(dispatcher);
        return obs;
    }

    @Override
    public <O extends ObservableList<T>, T> O bind(O obs, String changeId) {
        RTListChangeDispatcher<T> dispatcher = new RTListChangeDispatcher<>(changeId, this, obs);
        obs.addListListener(dispatcher);
        addListener(dispatcher);
        return obs;
    }

    public TrackableLinkedList<ObjectContainer> getEventList() {
        return this.eventList;
    }

    public boolean isActive() {
        return true;
    }
}
