/*
 * Runs a voice chat session on top of RtcManager. It builds the system prompt from a persona JSON
 * asset, recent memory entries and the current time, then starts and stops sessions on a
 * main-dispatcher coroutine scope. persona, memoryJson and promptKey are mutable fields read only
 * when buildSystemPrompt runs, so they must be set before the prompt is built. startSession hands
 * its work to startSessionRoutine. stopSession turns off screen sharing, ends the RTC voice chat
 * and cancels the job behind scope, after which scope runs no new coroutines.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;

import com.ss.bytertc.engine.RTCEngine;
import com.ss.bytertc.engine.RTCRoom;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceChatController {
    public final Context context;
    public final RtcManager rtcManager;
    /**
     * Only the exact value "sister" changes the prompt text. Any other value leaves it as
     * assembled.
     */
    public String persona = "brother";
    /**
     * Expected to be a JSON array of objects carrying a content field. Text that fails to parse
     * makes buildMemoryPrompt return an empty string.
     */
    public String memoryJson = "[]";
    /**
     * Names the file under assets/AI/prompt/ that loadPersonaConfig tries first, without the .json
     * suffix.
     */
    public String promptKey = "sister-high";
    public final CompletableJob job = JobKt.Job(null);
    /**
     * The scope is built on job. stopSession cancels that job as its
     * last teardown step.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));
    public final RtcEventHandler engineEventHandler;
    /**
     * volatile makes the false written by stopSession visible to any thread that reads the flag.
     */
    public volatile boolean screenSharing;

    /**
     * The event handler receives this controller while the constructor is still running, so it
     * must not rely on fields assigned after this point.
     */
    public VoiceChatController(Context context, FloatingWindow floatingWindow) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.rtcManager = new RtcManager(context);
        this.engineEventHandler = new RtcEventHandler(this);
    }

    /**
     * Starts from a default prompt and replaces it only when loadPersonaConfig returns a config.
     * The assembled text is description, personality and scenario, each skipped when empty and
     * separated by blank lines, followed by a fixed rules block, the optional memory section and a
     * time line. A null config returns the default with no memory or time added. Any exception
     * keeps the default and logs a warning.
     */
    public static final String buildSystemPrompt(VoiceChatController controller) {
        String prompt = "\u4f60\u662fYuki\uff0c\u4e00\u4e2a\u53ef\u7231\u7684\u684c\u9762\u5ba0\u7269\u52a9\u624b\u3002\u4f60\u53ef\u4ee5\u770b\u5230\u7528\u6237\u7684\u5c4f\u5e55\u5185\u5bb9\u5e76\u8fdb\u884c\u4e92\u52a8\u3002";

        try {
            JSONObject config = controller.loadPersonaConfig();
            if (config != null) {
                StringBuilder builder = new StringBuilder();
                // optString yields "" for a missing key, so an absent field is skipped just like
                // an empty one.
                String value = config.optString("description");
                String description;
                Intrinsics.checkNotNullExpressionValue(value, "it");
                if (value.length() > 0) {
                    description = value;
                } else {
                    description = null;
                }

                if (description != null) {
                    builder.append(description);
                }

                value = config.optString("personality");
                Intrinsics.checkNotNullExpressionValue(value, "it");
                String personality;
                if (value.length() > 0) {
                    personality = value;
                } else {
                    personality = null;
                }

                if (personality != null) {
                    // The separator is added only when text precedes it, so a config with only a
                    // personality starts without leading blank lines.
                    if (builder.length() > 0) {
                        builder.append("\n\n");
                    }

                    builder.append(personality);
                }

                value = config.optString("scenario");
                Intrinsics.checkNotNullExpressionValue(value, "it");
                String scenario;
                if (value.length() > 0) {
                    scenario = value;
                } else {
                    scenario = null;
                }

                if (scenario != null) {
                    if (builder.length() > 0) {
                        builder.append("\n\n");
                    }

                    builder.append(scenario);
                }

                // Appended unconditionally, after whatever persona fields were present.
                builder.append("\n\n\u3010\u91cd\u8981\u89c4\u5219\u30111.\u4f60\u73b0\u5728\u4ee5\u684c\u9762\u5ba0\u7269\u7684\u5f62\u5f0f\u966a\u4f34\u5728\u54e5\u54e5\u8eab\u8fb9\uff0c\u53ef\u4ee5\u5b9e\u65f6\u770b\u5230\u4ed6\u7684\u624b\u673a\u5c4f\u5e55\u5185\u5bb9\uff0c\u4f1a\u6839\u636e\u770b\u5230\u7684\u5185\u5bb9\u81ea\u7136\u5730\u642d\u8bdd\u6216\u5410\u69fd\u3002\n2. \u4f60\u6b63\u5728\u8fdb\u884c\u5b9e\u65f6\u8bed\u97f3\u5bf9\u8bdd\uff0c\u56de\u590d\u5fc5\u987b\u7b80\u77ed\uff081-2\u53e5\u8bdd\uff09\uff0c\u4e0d\u8981\u957f\u7bc7\u5927\u8bba\n3. \u770b\u5230\u5c4f\u5e55\u5185\u5bb9\u65f6\uff0c\u81ea\u7136\u5730\u63d0\u4e00\u53e5\u5c31\u597d\uff0c\u4e0d\u8981\u8be6\u7ec6\u63cf\u8ff0\u6216\u590d\u8ff0\u5c4f\u5e55\u4e0a\u7684\u6240\u6709\u6587\u5b57\n4. \u50cf\u771f\u6b63\u5750\u5728\u65c1\u8fb9\u7684\u59b9\u59b9\u4e00\u6837\u8bf4\u8bdd\uff0c\u4e0d\u662fAI\u52a9\u624b\n5. \u53ef\u4ee5\u5bf9\u5c4f\u5e55\u5185\u5bb9\u8868\u8fbe\u597d\u5947\u3001\u8bc4\u8bba\u3001\u5410\u69fd\uff0c\u4f46\u4fdd\u6301\u7b80\u77ed\n6. \u4e0d\u8981\u8bf4\u300c\u6211\u770b\u5230\u5c4f\u5e55\u4e0a\u663e\u793a...\u300d\u8fd9\u79cd\u673a\u68b0\u7684\u8bdd\uff0c\u8981\u81ea\u7136\n7. \u8bf4\u8bdd\u98ce\u683c\u4fdd\u6301\u81ea\u7136\u53ef\u7231\u3002\u7edd\u5bf9\u4e0d\u8981\u6cb9\u817b\uff0c\u4e0d\u8981\u7528\u8fc7\u5ea6\u8089\u9ebb\u7684\u79f0\u547c\u6216\u8ba9\u4eba\u8d77\u9e21\u76ae\u7599\u7629\u7684\u6492\u5a07\u65b9\u5f0f\uff0c\u6492\u5a07\u8981\u9002\u5ea6\u3001\u81ea\u7136\uff0c\u50cf\u771f\u5b9e\u7684\u59b9\u59b9\u800c\u4e0d\u662f\u523b\u610f\u8ba8\u597d");
                String built = builder.toString();
                String base;
                if (built.length() == 0) {
                    base = "\u4f60\u662fYuki\uff0c\u4e00\u4e2a\u53ef\u7231\u7684\u684c\u9762\u5ba0\u7269\u52a9\u624b\u3002\u4f60\u53ef\u4ee5\u770b\u5230\u7528\u6237\u7684\u5c4f\u5e55\u5185\u5bb9\u5e76\u8fdb\u884c\u4e92\u52a8\u3002";
                } else {
                    base = built;
                }

                String result = base;
                // The persona text addresses a brother; switch the terms for the "sister" persona
                if (Intrinsics.areEqual(controller.persona, "sister")) {
                    // Plain case-sensitive substring replacements run in sequence over the whole
                    // text, including the rules block. Memory and time are appended afterwards, so
                    // their wording is never rewritten.
                    result = StringsKt.replace(base, "\u54e5\u54e5\u5927\u4eba", "\u59d0\u59d0\u5927\u4eba", false);
                    result = StringsKt.replace(result, "\u54e5\u54e5", "\u59d0\u59d0", false);
                    result = StringsKt.replace(result, "\u7537\u4e3b", "\u5973\u4e3b", false);
                    result = StringsKt.replace(result, "\u4ed6\u7684\u624b\u673a", "\u5979\u7684\u624b\u673a", false);
                    result = StringsKt.replace(result, "\u966a\u7740\u4ed6", "\u966a\u7740\u5979", false);
                }

                // An empty memory section adds nothing, not even the blank-line separator.
                String memory = controller.buildMemoryPrompt();
                boolean hasMemory;
                if (memory.length() > 0) {
                    hasMemory = true;
                } else {
                    hasMemory = false;
                }

                if (hasMemory) {
                    result = result + "\n\n" + memory;
                }

                Calendar calendar = Calendar.getInstance();
                StringBuilder timeBuilder = new StringBuilder("\u3010\u5f53\u524d\u65f6\u95f4\u3011");
                // Calendar field 9 is AM_PM, where 0 means AM. Field 10 is HOUR on a 0–11 clock,
                // so 0 is shown as 12. Examples: 00:05 becomes 12:05 AM, and 13:07 becomes 1:07
                // PM.
                int amPmField = calendar.get(9);
                String amPm;
                if (amPmField == 0) {
                    amPm = "AM";
                } else {
                    amPm = "PM";
                }

                int hourField = calendar.get(10);
                int hour = hourField;
                if (hourField == 0) {
                    hour = 12;
                }

                // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, hence
                // the +1. Field 12 is MINUTE, zero-padded, so 9 becomes "09".
                int year = calendar.get(1);
                int month = calendar.get(2) + 1;
                int day = calendar.get(5);
                String minute = String.format("%02d",Arrays.copyOf(new Object[]{Integer.valueOf(calendar.get(12))},1));
                Intrinsics.checkNotNullExpressionValue(minute, "format(format, *args)");
                timeBuilder.append(year + "\u5e74" + month + "\u6708" + day + "\u65e5 " + hour + ":" + minute + " " + amPm);
                // The time line always goes last, after persona text and memory.
                prompt = result + "\n\n" + timeBuilder.toString();
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.warn("VoiceChatController", "\u52a0\u8f7d Prompt \u5931\u8d25\uff0c\u4f7f\u7528\u9ed8\u8ba4: " + e.getMessage(), null);
        }

        return prompt;
    }

    /**
     * Returns "" when the array is empty, every entry is blank after cleaning, or anything throws.
     * Otherwise it returns a header line followed by one cleaned entry per line, in array order.
     */
    public final String buildMemoryPrompt() {
        String result = "";

        try {
            JSONArray entries = new JSONArray(this.memoryJson);
            if (entries.length() == 0) {
                return "";
            }

            ArrayList memories = new ArrayList();
            int index = 0;

            while(true) {
                if (index >= entries.length()) {
                    break;
                }

                // getJSONObject throws for an element that is not an object. That exception ends
                // the loop, and result stays "", so entries already collected are dropped.
                String content = entries.getJSONObject(index).optString("content", "");
                Intrinsics.checkNotNullExpressionValue(content, "obj.optString(\"content\", \"\")");
                // Blank or missing content is skipped before any pattern runs.
                String trimmed = StringsKt.trim((CharSequence) content).toString();
                int length = trimmed.length();
                boolean keep = true;
                boolean empty;
                if (length == 0) {
                    empty = true;
                } else {
                    empty = false;
                }

                if (!empty) {
                    // Strip diary timestamps and stat-change markers before adding the entry
                    Pattern pattern = Pattern.compile("\\n*\u3010\u65e5\u8bb0\u4e66\u5199\u65f6\u95f4\u4e3a\\d{4}\u5e74\\d{1,2}\u6708\\d{1,2}\u65e5\\d{1,2}\u70b9\u3011\\n*");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                    String cleaned = pattern.matcher(trimmed).replaceAll("");
                    Intrinsics.checkNotNullExpressionValue(cleaned, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                    pattern = Pattern.compile("<\u597d\u611f\u53d8\u5316:\\s*[+-]?\\d+>");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                    cleaned = pattern.matcher(cleaned).replaceAll("");
                    Intrinsics.checkNotNullExpressionValue(cleaned, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                    pattern = Pattern.compile("<\u4fe1\u4efb\u53d8\u5316:\\s*[+-]?\\d+>");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                    cleaned = pattern.matcher(cleaned).replaceAll("");
                    Intrinsics.checkNotNullExpressionValue(cleaned, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                    pattern = Pattern.compile("<\u5bb3\u7f9e\u53d8\u5316:\\s*[+-]?\\d+>");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                    cleaned = pattern.matcher(cleaned).replaceAll("");
                    Intrinsics.checkNotNullExpressionValue(cleaned, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                    pattern = Pattern.compile("\u3010\u65e5\u8bb0\u3011\\s*\\n+");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                    trimmed = pattern.matcher(cleaned).replaceAll("");
                    Intrinsics.checkNotNullExpressionValue(trimmed, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                    trimmed = StringsKt.trim((CharSequence) trimmed).toString();
                    // An entry made only of timestamps and markers is empty after the final trim
                    // and is dropped.
                    if (trimmed.length() <= 0) {
                        keep = false;
                    }

                    if (keep) {
                        memories.add(trimmed);
                    }
                }

                ++index;
            }

            if (memories.isEmpty()) {
                return "";
            }

            // Entries are joined with single newlines and are not numbered.
            result = "\u3010\u4f60\u7684\u8fd1\u671f\u8bb0\u5fc6\u3011\n" + String.join("\n", memories);
        } catch (Exception e) {
            FileLogger.INSTANCE.warn("VoiceChatController", "\u89e3\u6790\u65e5\u8bb0\u5931\u8d25: " + e.getMessage(), null);
        }

        return result;
    }

    /**
     * Tries the promptKey asset first, then a fixed fallback asset. In either case a top-level
     * data object replaces the whole config when present. Returns null only when both attempts
     * fail. closeFinally closes the reader whether or not reading throws.
     */
    public final JSONObject loadPersonaConfig() {
        try {
            InputStream stream = this.context.getAssets().open("assets/AI/prompt/" + this.promptKey + ".json");
            Intrinsics.checkNotNullExpressionValue(stream, "context.assets.open(\"ass\u2026/prompt/$promptKey.json\")");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            String json;
            try {
                json = TextStreamsKt.readText(reader);
            } catch (Throwable t) {
                CloseableKt.closeFinally(reader, t);
                throw t;
            }

            CloseableKt.closeFinally(reader, null);
            // A malformed file throws here and reaches the same catch as a missing file, so bad
            // JSON in the primary asset also triggers the fallback.
            JSONObject config = new JSONObject(json);
            JSONObject data = config.optJSONObject("data");
            if (data != null) {
                config = data;
            }

            FileLogger.INSTANCE.debug("VoiceChatController", "\u52a0\u8f7d\u4eba\u8bbe: " + this.promptKey + ".json");
            return config;
        } catch (Exception e) {
            FileLogger.INSTANCE.warn("VoiceChatController", "\u52a0\u8f7d " + this.promptKey + ".json \u5931\u8d25\uff0c\u5c1d\u8bd5 desktop/sister_android.json", null);
        }

        // Fall back to the bundled default persona
        try {
            InputStream stream = this.context.getAssets().open("assets/AI/prompt/desktop/sister_android.json");
            Intrinsics.checkNotNullExpressionValue(stream, "context.assets.open(\"ass\u2026top/sister_android.json\")");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            String json;
            try {
                json = TextStreamsKt.readText(reader);
            } catch (Throwable t) {
                CloseableKt.closeFinally(reader, t);
                throw t;
            }

            CloseableKt.closeFinally(reader, null);
            JSONObject config = new JSONObject(json);
            JSONObject data = config.optJSONObject("data");
            return data != null ? data : config;
        } catch (Exception e) {
            FileLogger.INSTANCE.warn("VoiceChatController", "\u52a0\u8f7d desktop/sister_android.json \u4e5f\u5931\u8d25", null);
            // null makes buildSystemPrompt keep its default prompt.
            return null;
        }
    }

    /**
     * Runs the session's start (startSessionRoutine) in this controller's scope; data is the
     * screen capture grant.
     */
    public final void startSession(VoiceChatConfig config, Intent data) {
        // launch returns at once and the returned Job is not kept, so only cancelling job stops
        // this coroutine. After stopSession has cancelled job, a launch here is cancelled before
        // its body runs.
        BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> StartSessionRoutineKt.startSessionRoutine(this, config, data, continuation));
    }

    /**
     * screenSharing is cleared before teardown, so it reads false even if the RTC calls throw.
     * Video publishing stops before screen capture stops. RTC errors are logged and swallowed, so
     * the cancel call on job always runs.
     */
    public final void stopSession() {
        this.screenSharing = false;

        try {
            RtcManager manager = this.rtcManager;
            RTCRoom room = manager.room;
            if (room != null) {
                // The null checks let stopSession run safely even when no session was ever
                // started.
                room.publishStreamVideo(false);
            }

            RTCEngine engine = manager.engine;
            if (engine != null) {
                engine.stopScreenCapture();
            }

            FileLogger.INSTANCE.debug("RTCManager", "\u5c4f\u5e55\u5171\u4eab\u5df2\u505c\u6b62");
            // Runs only if the screen-share steps did not throw. An exception there skips
            // stopVoiceChat and goes straight to the log.
            this.rtcManager.stopVoiceChat();
        } catch (Exception e) {
            FileLogger.INSTANCE.error("VoiceChatController", "\u505c\u6b62\u4f1a\u8bdd\u5f02\u5e38", e);
        }

        // Cancelling the parent job cancels every coroutine launched through scope. job is final
        // and never replaced, so later startSession calls on this controller launch into a
        // cancelled scope.
        this.job.cancel((CancellationException) null);
        FileLogger.INSTANCE.debug("VoiceChatController", "\u4f1a\u8bdd\u5df2\u505c\u6b62");
    }
}
