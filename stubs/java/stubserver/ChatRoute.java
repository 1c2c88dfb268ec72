package stubserver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (stubs/): an OpenAI-style chat model API for AndroidApiProxy.
 * POST .../chat/completions answers the last user message (with the conversation's length), as one
 * JSON reply, or with "stream": true as "data: {chunk}" lines and a final "data: [DONE]".
 * GET .../models lists the one model it serves.
 */
public final class ChatRoute implements StubServer.Route {

    static final String MODEL = "stub-chat";

    /**
     * Unlike the OpenAI API, no API key is checked, and any model name is accepted and echoed
     * back.
     */
    @Override
    public MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        if (path == null) {
            return null;
        }
        if ("GET".equals(request.getMethod()) && path.endsWith("/models")) {
            return json(200, "{\"object\":\"list\",\"data\":[{\"id\":\"" + MODEL + "\",\"object\":\"model\",\"owned_by\":\"stubserver\"}]}");
        }
        if (!"POST".equals(request.getMethod()) || !path.endsWith("/chat/completions")) {
            return null;
        }
        try {
            JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
            JSONArray messages = body.getJSONArray("messages");
            String model = body.optString("model", MODEL);
            String reply = reply(messages);
            // The answer has no created or usage fields, unlike the real API. The id comes from
            // the reply's hash, so equal replies share one.
            String id = "chatcmpl-" + Integer.toHexString(reply.hashCode());
            if (!body.optBoolean("stream", false)) {
                JSONObject message = new JSONObject().put("role", "assistant").put("content", reply);
                JSONObject choice = new JSONObject().put("index", 0).put("message", message).put("finish_reason", "stop");
                JSONObject answer = new JSONObject().put("id", id).put("object", "chat.completion").put("model", model)
                        .put("choices", new JSONArray().put(choice));
                return json(200, answer.toString());
            }
            StringBuilder events = new StringBuilder();
            int[] codePoints = reply.codePoints().toArray();
            // Each chunk carries four code points. Unlike the real stream, no first chunk sets the
            // assistant role.
            for (int start = 0; start < codePoints.length; start += 4) {
                String piece = new String(codePoints, start, Math.min(4, codePoints.length - start));
                events.append("data: ").append(chunk(id, model, new JSONObject().put("content", piece), null)).append("\n\n");
            }
            events.append("data: ").append(chunk(id, model, new JSONObject(), "stop")).append("\n\n");
            events.append("data: [DONE]\n\n");
            return new MockResponse().setHeader("Content-Type", "text/event-stream").setChunkedBody(events.toString(), 64);
        } catch (JSONException e) {
            return json(400, "{\"error\":{\"message\":" + JSONObject.quote(e.getMessage()) + ",\"type\":\"invalid_request_error\"}}");
        }
    }

    /** The answer: the last user message's text, prefixed with how many messages came in. */
    static String reply(JSONArray messages) throws JSONException {
        String last = "";
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if ("user".equals(message.optString("role"))) {
                Object content = message.opt("content");
                if (content instanceof JSONArray) {
                    StringBuilder text = new StringBuilder();
                    JSONArray parts = (JSONArray) content;
                    for (int p = 0; p < parts.length(); p++) {
                        text.append(parts.getJSONObject(p).optString("text"));
                    }
                    last = text.toString();
                } else {
                    last = String.valueOf(content);
                }
            }
        }
        // This is a fixed echo, not a model: a system message followed by the user message "hi"
        // gives "[2] hi".
        return "[" + messages.length() + "] " + last;
    }

    private static JSONObject chunk(String id, String model, JSONObject delta, String finishReason) throws JSONException {
        JSONObject choice = new JSONObject().put("index", 0).put("delta", delta)
                .put("finish_reason", finishReason == null ? JSONObject.NULL : finishReason);
        return new JSONObject().put("id", id).put("object", "chat.completion.chunk").put("model", model)
                .put("choices", new JSONArray().put(choice));
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }
}
