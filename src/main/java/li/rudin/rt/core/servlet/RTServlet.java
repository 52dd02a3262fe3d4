/*
 * Handles GET requests under the servlet path in two ways. If the path info is a slash followed by
 * a mapped resource's name, that resource is streamed back, and the callback parameter lets the
 * version resource answer as JSONP. Otherwise the request is a long poll: the id parameter selects
 * or creates a client of the server named by the init parameter id. When nothing is queued, the
 * call blocks up to half the client timeout, then writes the queued events that pass the server
 * filter as a JSON array.
 */
package li.rudin.rt.core.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import li.rudin.rt.core.RTServerStore;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.handler.RTServerImpl;
import li.rudin.rt.core.mapping.MappedResource;
import li.rudin.rt.core.mapping.ResourceMapping;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Serves the mapped resources by name and answers the long polls of the clients
 * of the server named by the init parameter "id".
 */
public class RTServlet extends HttpServlet {

    private final ObjectMapper mapper = new ObjectMapper();
    private RTServerImpl server;

    @Override
    public void init() {
        server = (RTServerImpl) RTServerStore.getInstance(getInitParameter("id"));
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        for (MappedResource resource : ResourceMapping.getMapping()) {
            // Path info is null for the bare servlet path, so /rt?id=5 matches no resource and
            // falls through to polling.
            if (("/" + resource.getName()).equals(req.getPathInfo())) {
                resp.setContentType(resource.getContentType());
                try (InputStream in = resource.getInputStream(req.getParameter("callback"))) {
                    OutputStream out = resp.getOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return;
            }
        }
        // A missing or non-numeric id parameter makes parseInt throw NumberFormatException.
        RTClientImpl client = RTClientImpl.getOrCreate(server, Integer.parseInt(req.getParameter("id")));
        if (!client.available()) {
            // If nothing arrives within half the timeout, copyAndClear returns nothing and an
            // empty JSON array is written.
            client.waitForChange(server.getConfig().getClientTimeout() / 2);
        }
        resp.setContentType("application/json");
        mapper.writeValue(resp.getOutputStream(), client.copyAndClear(server.getFilter()));
    }
}
