/*
 * Exercises the core server through its implementation classes. Each test takes a server under its
 * own id from RTServerStore, so queues and clients stay apart. Clients come from
 * RTClientImpl.getOrCreate, and their queues are drained with copyAndClear to compare event types
 * and data. Together the tests pin down broadcast order, filtering, caching for late clients,
 * listener calls and timeout, waking a waiting poll, the state and changes of bound observables,
 * and JSONP for the version resource.
 */
package li.rudin.rt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Listener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ListListener;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.api.property.PropertyKey;
import li.rudin.rt.api.property.RTProperty;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTServerImpl;
import li.rudin.rt.core.handler.dispatcher.RTListChangeDispatcher.ListChange;
import li.rudin.rt.core.handler.dispatcher.RTListChangeDispatcher.ListOp;
import li.rudin.rt.core.mapping.MappedResource;
import li.rudin.rt.core.mapping.ResourceMapping;

import org.junit.jupiter.api.Test;

public class RTServerTest {

    /**
     * Annotated class: sent without a type, it arrives typed tagged.
     */
    @ChangeId("tagged")
    static class Tagged {
    }

    /**
     * Unannotated class: sent without a type, it arrives under its simple name Plain.
     */
    static class Plain {
    }

    /**
     * Cast to RTServerImpl so tests can call register and hand the server to RTClientImpl, which
     * the interface does not offer.
     */
    private static RTServerImpl server(String id, long clientTimeout) {
        return (RTServerImpl) RTServerStore.getInstance(id, new RTConfig(clientTimeout));
    }

    /**
     * Reduces drained events to their type strings for compact comparison.
     */
    private static List<String> types(List<ObjectContainer> events) {
        return events.stream().map(ObjectContainer::getType).collect(Collectors.toList());
    }

    @Test
    public void broadcastReachesEachConnectedClientOnceInOrder() {
        RTServerImpl server = server("broadcast", 60_000);
        // Sent before any client exists, so neither a nor b sees it; clients get only events sent
        // after they connect.
        server.send("before", 0);
        RTClientImpl a = RTClientImpl.getOrCreate(server, 1);
        RTClientImpl b = RTClientImpl.getOrCreate(server, 2);
        server.send("first", 1);
        server.send(new Tagged());
        server.send(new Plain());

        for (RTClientImpl client : Arrays.asList(a, b)) {
            // Each client gets all three in send order; the second drain is empty because
            // copyAndClear removes what it returns.
            assertEquals(Arrays.asList("first", "tagged", "Plain"), types(client.copyAndClear()));
            assertTrue(client.copyAndClear().isEmpty());
        }
        // Sending a null object is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> server.send(null));
    }

    @Test
    public void filterDropsRejectedAndOwnEventsComeLast() {
        RTServerImpl server = server("filter", 60_000);
        // Rejects only events typed secret.
        server.setFilter((type, data) -> !type.equals("secret"));
        RTClientImpl client = RTClientImpl.getOrCreate(server, 1);
        // Sent to this client alone and before the broadcasts, yet it comes out last.
        client.send("own", 1);
        server.send("secret", 2);
        server.send("public", 3);

        // The filtered drain yields public then own: secret is dropped, and broadcasts precede
        // client-specific events.
        assertEquals(Arrays.asList("public", "own"), types(client.copyAndClear(server.getFilter())));
    }

    @Test
    public void cachedEventReachesLaterClient() throws Exception {
        RTServerImpl server = server("cache", 60_000);
        // CACHE_ID main keeps this event, so a client created afterwards still receives it.
        server.send("config", "v1", new RTProperty(PropertyKey.CACHE_ID, "main"));

        // Client 1 is created after the send, yet its first event is the cached one, carrying the
        // cache id.
        ObjectContainer event = RTClientImpl.getOrCreate(server, 1).copyAndClear().get(0);
        assertEquals("v1", event.getData());
        assertEquals("main", event.getCacheId());

        // Stress part: one thread sends 20,000 events, each under a new cache id, while the main
        // thread keeps registering a fresh client 2.
        Future<?> sender = Executors.newSingleThreadExecutor().submit(() -> {
            for (int i = 0; i < 20_000; i++) {
                server.send("config", i, new RTProperty(PropertyKey.CACHE_ID, "" + i));
            }
        });
        while (!sender.isDone()) {
            server.register(2, new RTClientImpl(server, "2"));
        }
        // get rethrows any exception from the sending thread as ExecutionException, so concurrent
        // sends and registrations that collide fail the test.
        sender.get();
    }

    @Test
    public void listenersHearConnectAndTimeout() throws InterruptedException {
        // A 500 ms client timeout keeps the timing test short.
        RTServerImpl server = server("listeners", 500);
        List<String> calls = new ArrayList<>();
        RTListener listener = new RTListener() {
            public void onConnect(RTClient client, RTServer handler) {
                calls.add("connect " + client.getId());
            }

            public void onClose(RTClient client, RTServer handler) {
                calls.add("close " + client.getId());
            }
        };
        server.addListener(listener);

        RTClientImpl client = RTClientImpl.getOrCreate(server, 7);
        // Timeline: the lookup at 300 ms refreshes the client, so at 600 ms only 300 ms have
        // passed and the count is 1. At 1300 ms, 700 ms have passed, more than 500, and the client
        // is gone with onClose fired.
        Thread.sleep(300);
        // The same id returns the same client, and the lookup counts as a poll.
        assertEquals(client, RTClientImpl.getOrCreate(server, 7));
        Thread.sleep(300);
        assertEquals(1, server.getClientCount());
        Thread.sleep(700);
        assertEquals(0, server.getClientCount());
        assertEquals(Arrays.asList("connect 7", "close 7"), calls);
        // A closed client refuses sends with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> client.send("late", 1));
        server.removeListener(listener);
    }

    @Test
    public void waitForChangeWakesOnSend() {
        RTServerImpl server = server("wait", 60_000);
        RTClientImpl client = RTClientImpl.getOrCreate(server, 1);
        // Sends from another thread after 200 ms to wake the waiting client.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> server.send("wake", 1), 200, TimeUnit.MILLISECONDS);

        long start = System.currentTimeMillis();
        client.waitForChange(10_000);
        // Returning well under the 10 s limit shows the send ended the wait, not the timeout.
        assertTrue(System.currentTimeMillis() - start < 5_000);
    }

    /**
     * Stub observable with the fixed value initial; it keeps the listener the server registers, so
     * the test can fire changes by hand.
     */
    static class Value implements Observable<String> {
        Listener<String> listener;

        public String get() {
            return "initial";
        }

        public void addListener(Listener<String> listener) {
            this.listener = listener;
        }
    }

    /**
     * Stub list with contents [a], which likewise keeps the registered list listener.
     */
    static class Items implements ObservableList<String> {
        ListListener<String> listener;

        public List<String> getList() {
            return Arrays.asList("a");
        }

        public void addListListener(ListListener<String> listener) {
            this.listener = listener;
        }
    }

    @Test
    public void bindSendsCurrentStateOnConnectThenChanges() {
        RTServer rt = server("bind", 60_000);
        Value value = rt.bind(new Value(), "value");
        Items items = rt.bind(new Items(), "items");
        // The client connects after both binds, so it first receives their current state: the
        // value initial, then an INIT change holding the whole list.
        RTClientImpl client = RTClientImpl.getOrCreate((RTServerImpl) rt, 1);
        // Simulated changes, delivered after the initial state in the same order.
        value.listener.onChange("initial", "changed");
        items.listener.onAdd("b", 0);

        List<ObjectContainer> events = client.copyAndClear();
        assertEquals(Arrays.asList("value", "items", "value", "items"), types(events));
        assertEquals("initial", events.get(0).getData());
        // For INIT, item is the whole list; for ADD, it is the added element, and index is its
        // position.
        ListChange init = (ListChange) events.get(1).getData();
        assertEquals(ListOp.INIT, init.op);
        assertEquals(Arrays.asList("a"), init.item);
        assertEquals("changed", events.get(2).getData());
        ListChange add = (ListChange) events.get(3).getData();
        assertEquals(ListOp.ADD, add.op);
        assertEquals("b", add.item);
        assertEquals(0, add.index);
    }

    /**
     * The \A delimiter makes Scanner return the whole stream as one token.
     */
    private static String read(MappedResource resource, String callback) {
        return new Scanner(resource.getInputStream(callback), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void versionIsJsonpOnlyForValidCallback() {
        RTServerStore.getInstance();
        MappedResource version = ResourceMapping.getMapping().stream()
                .filter(r -> r.getName().equals("version")).findFirst().get();

        // The version must start with three dot-separated numbers, such as 1.2.3, followed by
        // anything.
        assertTrue(RTVersion.getVersion().matches("\\d+\\.\\d+\\.\\d+.*"));
        assertEquals("/**/cb('" + RTVersion.getVersion() + "');", read(version, "cb"));
        // a b contains a space and is not a valid callback name, so the plain version comes back
        // instead.
        assertEquals(RTVersion.getVersion(), read(version, "a b"));
    }
}
