/*
 * Two maps share one key set: values holds the entries, and polled holds the last time each was
 * put or polled, both guarded by the tracker's monitor. put, get and getAll sweep expired entries
 * first. poll only refreshes the time of a key already present and never sweeps. Listeners run
 * after the lock is released, so other threads are not held up while they work.
 */
package li.rudin.rt.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps values by key while they are polled: a value that is neither put nor polled
 * within the timeout is dropped when the tracker is next used, and the cleanup listeners are told.
 */
public class PolledReferenceTracker<K, V> {

    public interface CleanupListener<V> {
        void onCleanup(V obj);
    }

    private final long timeout;
    private final Map<K, V> values = new HashMap<>();
    private final Map<K, Long> polled = new HashMap<>();
    /**
     * Copy-on-write, so listeners can be added while a sweep is iterating them.
     */
    private final List<CleanupListener<V>> cleanupListeners = new CopyOnWriteArrayList<>();

    public PolledReferenceTracker(long timeout) {
        this.timeout = timeout;
    }

    public void addCleanupListener(CleanupListener<V> listener) {
        cleanupListeners.add(listener);
    }

    public void put(K key, V value) {
        sweep();
        synchronized (this) {
            values.put(key, value);
            polled.put(key, System.currentTimeMillis());
        }
    }

    public V get(K key) {
        sweep();
        synchronized (this) {
            return values.get(key);
        }
    }

    public synchronized void poll(K key) {
        // An unknown key is ignored, so polling cannot create a timestamp without a value.
        if (values.containsKey(key)) {
            polled.put(key, System.currentTimeMillis());
        }
    }

    public Iterator<V> iterator() {
        return getAll().iterator();
    }

    public List<V> getAll() {
        sweep();
        synchronized (this) {
            return new ArrayList<>(values.values());
        }
    }

    private void sweep() {
        List<V> expired = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<K, Long>> it = polled.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<K, Long> entry = it.next();
                // Strictly greater: with a timeout of 500, an entry last touched 500 ms ago
                // survives, and one touched 501 ms ago is dropped.
                if (now - entry.getValue() > timeout) {
                    it.remove();
                    expired.add(values.remove(entry.getKey()));
                }
            }
        }
        for (V value : expired) {
            for (CleanupListener<V> listener : cleanupListeners) {
                listener.onCleanup(value);
            }
        }
    }
}
