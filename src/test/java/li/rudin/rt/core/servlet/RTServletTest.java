package li.rudin.rt.core.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.core.RTServerStore;
import li.rudin.rt.core.RTVersion;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RTServletTest {

    /**
     * Created in the static initializer, before Jetty starts and the servlet's init looks up id
     * http, so the servlet gets this server and its config.
     */
    private static final RTServer rt = RTServerStore.getInstance("http", new RTConfig(10_000));
    private static Server jetty;

    @BeforeAll
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; open reads the chosen one back from the first
        // connector.
        jetty = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(RTServlet.class, "/rt/*").setInitParameter("id", "http");
        jetty.setHandler(context);
        jetty.start();
    }

    @AfterAll
    public static void stop() throws Exception {
        jetty.stop();
    }

    private static URLConnection open(String path) throws IOException {
        return new URL("http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + path).openConnection();
    }

    private static String read(URLConnection connection) throws IOException {
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void waitingPollAnswersEventsSentMeanwhile() throws Exception {
        // Waits until the poll request has registered its client before sending, so the event
        // lands in client 5's queue whether the servlet is already waiting or not.
        new Thread(() -> {
            while (rt.getClientCount() == 0) {
                Thread.yield();
            }
            rt.send("greeting", "hi");
        }).start();

        // The bare /rt path has null path info, so it is treated as a poll for client 5.
        JsonNode events = new ObjectMapper().readTree(read(open("/rt?id=5")));
        // One JSON object, whose type and data fields come from the ObjectContainer getters.
        assertEquals(1, events.size());
        assertEquals("greeting", events.get(0).get("type").asText());
        assertEquals("hi", events.get(0).get("data").asText());
    }

    @Test
    public void versionAnswersJsonp() throws IOException {
        assertEquals("/**/cb('" + RTVersion.getVersion() + "');", read(open("/rt/version?callback=cb")));
    }

    @Test
    public void scriptIsServed() throws IOException {
        URLConnection script = open("/rt/script");
        // The content type comes from the mapped resource; startsWith allows for a charset suffix.
        assertTrue(script.getContentType().startsWith("text/javascript"));
        assertTrue(read(script).contains("connect"));
    }
}
