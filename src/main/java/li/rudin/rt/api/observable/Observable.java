/*
 * A readable value that accepts change listeners; the server binds these to push changes.
 */
package li.rudin.rt.api.observable;

import li.rudin.rt.api.observable.base.Getter;

public interface Observable<T> extends Getter<T> {

    void addListener(Listener<T> listener);
}
