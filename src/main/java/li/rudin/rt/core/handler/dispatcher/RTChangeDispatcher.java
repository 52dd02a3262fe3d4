/*
 * Bridges one observable value to the server under a fixed change id. Every change sends the new
 * value, and every new client connection sends the current value from the getter. Both go through
 * the server-wide send, so all clients receive them, not only the client that connected.
 */
package li.rudin.rt.core.handler.dispatcher;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Listener;
import li.rudin.rt.api.observable.base.Getter;

public class RTChangeDispatcher<T> implements Listener<T>, RTListener {

    private final RTServer handler;
    private final String changeId;
    private final Getter<T> observable;

    public RTChangeDispatcher(String changeId, RTServer handler, Getter<T> observable) {
        this.handler = handler;
        this.changeId = changeId;
        this.observable = observable;
    }

    public void onChange(T oldValue, T newValue) {
        handler.send(changeId, newValue);
    }

    @Override
    public void onConnect(RTClient client, RTServer handler) {
        handler.send(changeId, observable.get());
    }

    @Override
    public void onClose(RTClient sender, RTServer handler) {

    }
}
