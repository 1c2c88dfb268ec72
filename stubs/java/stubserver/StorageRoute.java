package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in (stubs/) for the object storage behind the URLs the page hands to the memory manager's
 * getFromUrlAsync and putToUrlAsync: a PUT stores the body under its path (query included, as a
 * presigned URL's is), a GET returns it, with the content type it was stored with; a GET of a path
 * never stored falls through to the server's 404.
 */
public final class StorageRoute implements StubServer.Route {

    /** Stored bodies by path. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    @Override
    public MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        if ("PUT".equals(request.getMethod())) {
            objects.put(path, request.getBody().readByteArray());
            String type = request.getHeader("Content-Type");
            types.put(path, type != null ? type : "application/octet-stream");
            return new MockResponse().setResponseCode(200);
        }
        byte[] body = "GET".equals(request.getMethod()) ? objects.get(path) : null;
        if (body == null) {
            return null;
        }
        return new MockResponse().setHeader("Content-Type", types.get(path)).setBody(new Buffer().write(body));
    }
}
