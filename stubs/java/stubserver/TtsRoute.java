package stubserver;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (stubs/): the WebSocket speech service behind AndroidAliyunTTS, at /api-ws/...
 * It takes JSON text frames with header.action run-task, continue-task or finish-task and a
 * header.task_id. run-task answers task-started; each text to speak (payload.input.text) answers a
 * result-generated event and binary frames of 16-bit mono PCM, one short tone per character whose
 * pitch follows the character; finish-task answers task-finished. No speech engine is rebuilt.
 * The upgrade needs an Authorization header, as the real service does.
 */
public final class TtsRoute implements StubServer.Route {

    static final int MILLIS_PER_CHAR = 40;

    @Override
    public MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        if (path == null || !path.startsWith("/api-ws/") || !"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return null;
        }
        if (request.getHeader("Authorization") == null) {
            return new MockResponse().setResponseCode(401).setBody("missing Authorization");
        }
        return new MockResponse().withWebSocketUpgrade(new Session());
    }

    /** PCM samples for the text: a tone per character, pitch from its code point. */
    static byte[] tones(String text, int sampleRate) {
        int[] codePoints = text.codePoints().toArray();
        int perChar = sampleRate * MILLIS_PER_CHAR / 1000;
        byte[] pcm = new byte[codePoints.length * perChar * 2];
        for (int c = 0; c < codePoints.length; c++) {
            double hz = 220 + (codePoints[c] % 64) * 15;
            for (int i = 0; i < perChar; i++) {
                short sample = (short) (Math.sin(2 * Math.PI * hz * i / sampleRate) * 8000);
                int at = (c * perChar + i) * 2;
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }

    private static final class Session extends WebSocketListener {
        private int sampleRate = 16000;

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject frame = new JSONObject(text);
                JSONObject header = frame.getJSONObject("header");
                String taskId = header.optString("task_id");
                JSONObject payload = frame.optJSONObject("payload");
                String action = header.optString("action");
                if ("run-task".equals(action)) {
                    JSONObject parameters = payload == null ? null : payload.optJSONObject("parameters");
                    if (parameters != null) {
                        sampleRate = parameters.optInt("sample_rate", sampleRate);
                    }
                    webSocket.send(event("task-started", taskId, null).toString());
                }
                JSONObject input = payload == null ? null : payload.optJSONObject("input");
                String speak = input == null ? "" : input.optString("text");
                if (!speak.isEmpty()) {
                    byte[] pcm = tones(speak, sampleRate);
                    JSONObject usage = new JSONObject().put("characters", speak.codePointCount(0, speak.length()));
                    webSocket.send(event("result-generated", taskId, usage).toString());
                    for (int at = 0; at < pcm.length; at += 3200) {
                        webSocket.send(ByteString.of(pcm, at, Math.min(3200, pcm.length - at)));
                    }
                }
                if ("finish-task".equals(action)) {
                    webSocket.send(event("task-finished", taskId, null).toString());
                }
            } catch (JSONException e) {
                webSocket.send("{\"header\":{\"event\":\"task-failed\",\"error_message\":" + JSONObject.quote(e.getMessage()) + "}}");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        private static JSONObject event(String name, String taskId, JSONObject usage) throws JSONException {
            JSONObject payload = new JSONObject();
            if (usage != null) {
                payload.put("usage", usage);
            }
            return new JSONObject().put("header", new JSONObject().put("event", name).put("task_id", taskId))
                    .put("payload", payload);
        }
    }
}
