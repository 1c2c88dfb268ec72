package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (stubs/) for the RTC parts of the chat server.
 * POST /chat/rtc-token: a token made from the room, the user and the expiry, with the app id from
 * the setting stubserver.rtc.appId; a request without a bearer token is refused with 403, as an
 * account whose desktop pet is not activated is.
 * POST /chat/rtc-proxy: the voice agent actions BanRoomUser, StartVoiceChat (a task id and a bot
 * user id made per start) and StopVoiceChat (ends a started task), each answered as flat JSON.
 */
public final class RtcRoute implements StubServer.Route {

    /** Each proxy request body in the order it arrived. */
    public final List<JSONObject> actions = Collections.synchronizedList(new ArrayList<>());
    /** The voice agent task running in each room. */
    public final Map<String, String> tasks = new ConcurrentHashMap<>();

    private final String appId = System.getProperty("stubserver.rtc.appId", "stub-rtc-app");

    @Override
    public MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        if (!"POST".equals(request.getMethod()) || path == null) {
            return null;
        }
        try {
            if (path.equals("/chat/rtc-token")) {
                return token(request);
            }
            if (path.equals("/chat/rtc-proxy")) {
                return proxy(new JSONObject(request.getBody().readUtf8()));
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody("{\"error\":\"bad json\"}");
        }
        return null;
    }

    private MockResponse token(RecordedRequest request) throws JSONException {
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
            return json(403, new JSONObject().put("error", "desktop pet not activated"));
        }
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        String roomId = body.optString("roomId");
        String userId = body.optString("userId");
        if (roomId.isEmpty() || userId.isEmpty()) {
            return json(400, new JSONObject().put("msg", "roomId and userId are required"));
        }
        long expireAt = System.currentTimeMillis() / 1000 + body.optLong("expireSeconds", 3600);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(
                (appId + ":" + roomId + ":" + userId + ":" + expireAt).getBytes(StandardCharsets.UTF_8));
        JSONObject data = new JSONObject().put("token", token).put("appId", appId);
        return json(200, new JSONObject().put("data", data).put("msg", "ok"));
    }

    private MockResponse proxy(JSONObject body) throws JSONException {
        String action = body.optString("action");
        String roomId = body.optString("RoomId");
        if (!appId.equals(body.optString("AppId")) || roomId.isEmpty()) {
            return json(400, new JSONObject().put("error", "AppId and RoomId are required"));
        }
        actions.add(body);
        switch (action) {
            case "BanRoomUser":
                return json(200, new JSONObject().put("Result", new JSONObject().put("Message", "success")));
            case "StartVoiceChat": {
                String id = UUID.randomUUID().toString().substring(0, 8);
                String taskId = "task_" + id;
                tasks.put(roomId, taskId);
                return json(200, new JSONObject().put("TaskId", taskId).put("BotUserId", "bot_" + id));
            }
            case "StopVoiceChat":
                if (!tasks.remove(roomId, body.optString("TaskId"))) {
                    return json(404, new JSONObject().put("error", "no such task"));
                }
                return json(200, new JSONObject().put("Result", "ok"));
            default:
                return json(400, new JSONObject().put("error", "unknown action: " + action));
        }
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }
}
