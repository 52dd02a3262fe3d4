package li.rudin.rt.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.core.servlet.RTServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * A host for the library: CDI by Weld SE and RTServlet at /rt/* in Jetty on localhost
 * (port from the system property "port", 8080 when unset). Each line typed on standard
 * input is fired as a CDI event, which the event bridge sends to the clients as "message".
 */
public class Example {

    @ChangeId("message")
    public static class Message {
        /**
         * Public, so Jackson writes it into the JSON the clients receive.
         */
        public final String text;

        Message(String text) {
            this.text = text;
        }
    }

    public static void main(String[] args) throws Exception {
        WeldContainer weld = new Weld().initialize();
        Server jetty = new Server(new InetSocketAddress("localhost", Integer.getInteger("port", 8080)));
        ServletContextHandler context = new ServletContextHandler();
        // No "id" init parameter, so the servlet calls getInstance(null).
        context.addServlet(RTServlet.class, "/rt/*");
        jetty.setHandler(context);
        jetty.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Runs until standard input ends, then stops Jetty and Weld.
        for (String line; (line = in.readLine()) != null; ) {
            weld.event().fire(new Message(line));
        }
        jetty.stop();
        weld.shutdown();
    }
}
