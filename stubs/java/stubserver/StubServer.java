package stubserver;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in (stubs/): one small local server for the servers the app talks to, on loopback only.
 * Each Route answers the paths it knows; the first non-null answer wins, anything else is 404.
 * The port comes from the setting stubserver.port (0 picks a free one).
 */
public final class StubServer extends Dispatcher {

    /** One server's part: an answer for the requests it serves, null for the others. */
    public interface Route {
        MockResponse handle(RecordedRequest request);
    }

    private final Route[] routes;
    private final MockWebServer server = new MockWebServer();

    public StubServer(Route... routes) {
        this.routes = routes;
        server.setDispatcher(this);
    }

    public StubServer start() throws IOException {
        server.start(InetAddress.getLoopbackAddress(), Integer.getInteger("stubserver.port", 0));
        return this;
    }

    /** The base URL, e.g. http://127.0.0.1:8765 */
    public String url() {
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        for (Route route : routes) {
            MockResponse response = route.handle(request);
            if (response != null) {
                return response;
            }
        }
        return new MockResponse().setResponseCode(404).setBody("not found: " + request.getPath());
    }
}
