/*
 * Contract for a named event server. It broadcasts typed events to its clients through a
 * replaceable filter and tells listeners when clients connect or close. It also binds observables
 * and observable lists, whose current state and later changes are then sent under a change id.
 */
package li.rudin.rt.api;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.api.property.RTProperty;

public interface RTServer {

    void send(String type, Object o, RTProperty... properties);

    void send(Object o, RTProperty... properties);

    RTConfig getConfig();

    <O extends Observable<T>, T> O bind(O obs, String changeId);

    <O extends ObservableList<T>, T> O bind(O obs, String changeId);

    void addListener(RTListener listener);

    void removeListener(RTListener listener);

    RTFilter getFilter();

    void setFilter(RTFilter filter);

    String getId();

    long getCount();

    int getClientCount();

    boolean isActive();
}
