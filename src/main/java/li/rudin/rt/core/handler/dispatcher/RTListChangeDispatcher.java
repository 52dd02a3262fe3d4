/*
 * Mirrors an observable list to clients as a stream of ListChange messages under one change id,
 * each holding an operation, an item and an index. On connect it sends INIT carrying the whole
 * list; an append, an insert, a clear, a replace and a remove then send APPEND, ADD, CLEAR,
 * REPLACE and REMOVE. Every message goes through the server-wide send, so one client's connect
 * delivers INIT to all clients.
 */
package li.rudin.rt.core.handler.dispatcher;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.list.ListListener;
import li.rudin.rt.api.observable.list.ObservableList;

public class RTListChangeDispatcher<T> implements ListListener<T>, RTListener {

    private final RTServer handler;
    private final String changeId;
    private final ObservableList<T> observable;

    public RTListChangeDispatcher(String changeId, RTServer handler, ObservableList<T> observable) {
        this.handler = handler;
        this.changeId = changeId;
        this.observable = observable;
    }

    public enum ListOp {
        INIT, APPEND, ADD, CLEAR, REPLACE, REMOVE
    }

    /**
     * The index is 0 for operations that have no position (INIT, APPEND and CLEAR), and the item
     * is null for CLEAR and REMOVE; for example, removing the third element sends REMOVE with a
     * null item and index 2.
     */
    public static class ListChange {
        public final ListOp op;
        public final Object item;
        public final int index;

        public ListChange(ListOp op, Object item, int index) {
            this.index = index;
            this.op = op;
            this.item = item;
        }
    }

    @Override
    public void onConnect(RTClient client, RTServer handler) {
        handler.send(changeId, new ListChange(ListOp.INIT, observable.getList(), 0));
    }

    @Override
    public void onClose(RTClient sender, RTServer handler) {

    }

    public void onAdd(T obj) {
        handler.send(changeId, new ListChange(ListOp.APPEND, obj, 0));
    }

    public void onAdd(T obj, int index) {
        handler.send(changeId, new ListChange(ListOp.ADD, obj, index));
    }

    public void onClear() {
        handler.send(changeId, new ListChange(ListOp.CLEAR, null, 0));
    }

    public void onReplace(T obj, int index) {
        handler.send(changeId, new ListChange(ListOp.REPLACE, obj, index));
    }

    public void onRemove(int index) {
        handler.send(changeId, new ListChange(ListOp.REMOVE, null, index));
    }
}
