/*
 * Writers are synchronized; each builds a fresh list from the still-live references and publishes
 * it through the volatile field. Iteration and size read one snapshot without locking. Every write
 * also prunes references whose referents were collected.
 */
package li.rudin.rt.core.util;

import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A set that holds its members by weak reference and copies itself on each change,
 * so that an iteration never meets a concurrent change. Collected members are skipped.
 */
public class CopyOnWriteWeakReferenceSet<T> extends AbstractSet<T> {

    private volatile List<WeakReference<T>> references = new ArrayList<>();

    @Override
    public synchronized boolean add(T item) {
        // contains from AbstractSet iterates a live snapshot, so a member equal to an existing one
        // is not added twice.
        if (contains(item)) {
            return false;
        }
        List<WeakReference<T>> copy = live();
        copy.add(new WeakReference<>(item));
        references = copy;
        return true;
    }

    @Override
    public synchronized boolean remove(Object item) {
        List<WeakReference<T>> copy = live();
        // A null argument throws NullPointerException here, since equals is called on it.
        boolean removed = copy.removeIf(ref -> item.equals(ref.get()));
        references = copy;
        return removed;
    }

    @Override
    public Iterator<T> iterator() {
        List<T> items = new ArrayList<>();
        for (WeakReference<T> ref : references) {
            T item = ref.get();
            if (item != null) {
                items.add(item);
            }
        }
        // The iterator runs over a strong copy, so members cannot vanish mid-iteration, and remove
        // through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(items).iterator();
    }

    @Override
    public int size() {
        return live().size();
    }

    private List<WeakReference<T>> live() {
        List<WeakReference<T>> copy = new ArrayList<>(references);
        copy.removeIf(ref -> ref.get() == null);
        return copy;
    }
}
