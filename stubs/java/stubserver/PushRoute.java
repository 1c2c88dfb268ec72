package stubserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (stubs/) for the game server's push endpoint, POST /push, that NotificationPollWorker
 * polls. It keeps a list of messages for the player; {"action":"list","status":S} returns those in
 * status S as {"success":true,"data":[...]}, and {"action":"update","ids":[...],"status":S} moves
 * the named ones to S. Requests without "Authorization: Bearer &lt;token&gt;" get 401.
 */
public final class PushRoute implements StubServer.Route {

    private final String token;
    private final List<JSONObject> items = new ArrayList<>();

    public PushRoute(String token) {
        this.token = token;
    }

    /** Queues a pending message; a null title or body leaves that field out. */
    public synchronized void add(long id, String title, String body) throws JSONException {
        items.add(new JSONObject().put("id", id).put("title", title).put("body", body).put("status", "pending"));
    }

    /** The ids of the messages now in status. */
    public synchronized List<Long> ids(String status) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject item : items) {
            if (status.equals(item.optString("status"))) {
                ids.add(item.optLong("id"));
            }
        }
        return ids;
    }

    @Override
    public synchronized MockResponse handle(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !"/push".equals(request.getPath())) {
            return null;
        }
        if (!("Bearer " + token).equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).setBody("{\"success\":false,\"message\":\"unauthorized\"}");
        }
        try {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            String status = body.optString("status");
            JSONArray data = new JSONArray();
            if ("update".equals(body.optString("action"))) {
                JSONArray ids = body.getJSONArray("ids");
                for (JSONObject item : items) {
                    for (int i = 0; i < ids.length(); i++) {
                        if (ids.getLong(i) == item.optLong("id")) {
                            item.put("status", status);
                        }
                    }
                }
            } else {
                for (JSONObject item : items) {
                    if (status.equals(item.optString("status"))) {
                        data.put(item);
                    }
                }
            }
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(new JSONObject().put("success", true).put("data", data).toString());
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody("{\"success\":false,\"message\":\"bad request\"}");
        }
    }
}
