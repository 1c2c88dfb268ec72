/*
 * Holds an immutable set of twenty-two voice chat settings with value semantics: equality, hashing
 * and the text form each cover every field in declaration order. withSystemPrompt is the only way
 * shown to derive a variant, copying every field except the system prompt into a new instance. The
 * ignoreBracketText list is stored by reference, so the config stays unchanged only as long as
 * that list is not modified.
 */
package app.bridge;

import java.util.List;

import uniffi.memory_uniffi.MemoryUtil;
import kotlin.jvm.internal.Intrinsics;

public final class VoiceChatConfig {
    public final String serverUrl;
    public final String authToken;
    public final String accountId;
    public final String analyticsId;
    public final String asrMode;
    public final int asrStreamMode;

    public final String modelName;
    public final int maxTokens;
    public final double temperature;
    public final double topP;
    public final int historyLength;
    public final String thinkingType;
    public final String systemPrompt;

    public final String ttsVoice;
    public final int ttsSpeechRate;
    public final List<Integer> ignoreBracketText;

    public final boolean enableVision;
    public final int visionStreamType;
    public final String visionImageDetail;
    public final int visionHeight;
    public final int visionInterval;
    public final int visionImagesLimit;

    /**
     * Rejects null for nine reference arguments, including systemPrompt and the list, through
     * Intrinsics, which throws NullPointerException naming the parameter. serverUrl and authToken
     * are not checked here and may be stored as null, and no numeric argument is range-checked.
     */
    public VoiceChatConfig(String serverUrl, String authToken, String accountId, String analyticsId, String asrMode, int asrStreamMode, String modelName, int maxTokens, double temperature, double topP, int historyLength, String thinkingType, String systemPrompt, String ttsVoice, int ttsSpeechRate, List<Integer> ignoreBracketText, boolean enableVision, int visionStreamType, String visionImageDetail, int visionHeight, int visionInterval, int visionImagesLimit) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(analyticsId, "analyticsId");
        Intrinsics.checkNotNullParameter(asrMode, "asrMode");
        Intrinsics.checkNotNullParameter(modelName, "modelName");
        Intrinsics.checkNotNullParameter(thinkingType, "thinkingType");
        Intrinsics.checkNotNullParameter(systemPrompt, "systemPrompt");
        Intrinsics.checkNotNullParameter(ttsVoice, "ttsVoice");
        Intrinsics.checkNotNullParameter(ignoreBracketText, "ignoreBracketText");
        Intrinsics.checkNotNullParameter(visionImageDetail, "visionImageDetail");
        this.serverUrl = serverUrl;
        this.authToken = authToken;
        this.accountId = accountId;
        this.analyticsId = analyticsId;
        this.asrMode = asrMode;
        this.asrStreamMode = asrStreamMode;
        this.modelName = modelName;
        this.maxTokens = maxTokens;
        this.temperature = temperature;
        this.topP = topP;
        this.historyLength = historyLength;
        this.thinkingType = thinkingType;
        this.systemPrompt = systemPrompt;
        this.ttsVoice = ttsVoice;
        this.ttsSpeechRate = ttsSpeechRate;
        this.ignoreBracketText = ignoreBracketText;
        this.enableVision = enableVision;
        this.visionStreamType = visionStreamType;
        this.visionImageDetail = visionImageDetail;
        this.visionHeight = visionHeight;
        this.visionInterval = visionInterval;
        this.visionImagesLimit = visionImagesLimit;
    }

    // Copy of the config with only the system prompt replaced
    public static VoiceChatConfig withSystemPrompt(VoiceChatConfig voiceChatConfig, String systemPrompt) {
        // Every other field is read from the source, so the copy equals the source except in
        // systemPrompt. The new prompt is checked only by the constructor, so null fails there.
        // Unlike the constructor, this path also requires serverUrl and authToken to be non-null
        // and throws otherwise.
        String serverUrl = voiceChatConfig.serverUrl;
        String authToken = voiceChatConfig.authToken;
        String accountId = voiceChatConfig.accountId;
        String analyticsId = voiceChatConfig.analyticsId;
        String asrMode = voiceChatConfig.asrMode;
        int asrStreamMode = voiceChatConfig.asrStreamMode;
        String modelName = voiceChatConfig.modelName;
        int maxTokens = voiceChatConfig.maxTokens;
        double temperature = voiceChatConfig.temperature;
        double topP = voiceChatConfig.topP;
        int historyLength = voiceChatConfig.historyLength;
        String thinkingType = voiceChatConfig.thinkingType;
        String ttsVoice = voiceChatConfig.ttsVoice;
        int ttsSpeechRate = voiceChatConfig.ttsSpeechRate;
        // The same list instance ends up in both configs.
        List<Integer> ignoreBracketText = voiceChatConfig.ignoreBracketText;
        boolean enableVision = voiceChatConfig.enableVision;
        int visionStreamType = voiceChatConfig.visionStreamType;
        String visionImageDetail = voiceChatConfig.visionImageDetail;
        int visionHeight = voiceChatConfig.visionHeight;
        int visionInterval = voiceChatConfig.visionInterval;
        int visionImagesLimit = voiceChatConfig.visionImagesLimit;
        Intrinsics.checkNotNullParameter(serverUrl, "serverUrl");
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(analyticsId, "analyticsId");
        Intrinsics.checkNotNullParameter(asrMode, "asrMode");
        Intrinsics.checkNotNullParameter(modelName, "modelName");
        Intrinsics.checkNotNullParameter(thinkingType, "thinkingType");
        Intrinsics.checkNotNullParameter(ttsVoice, "ttsVoice");
        Intrinsics.checkNotNullParameter(ignoreBracketText, "ignoreBracketText");
        Intrinsics.checkNotNullParameter(visionImageDetail, "visionImageDetail");
        return new VoiceChatConfig(serverUrl, authToken, accountId, analyticsId, asrMode, asrStreamMode, modelName, maxTokens, temperature, topP, historyLength, thinkingType, systemPrompt, ttsVoice, ttsSpeechRate, ignoreBracketText, enableVision, visionStreamType, visionImageDetail, visionHeight, visionInterval, visionImagesLimit);
    }

    /**
     * Compares all twenty-two fields. Strings and the list go through Intrinsics.areEqual, which
     * treats two nulls as equal and otherwise calls equals, so lists match element by element.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoiceChatConfig)) {
            return false;
        }
        VoiceChatConfig voiceChatConfig = (VoiceChatConfig) obj;
        // Doubles use Double.compare, so NaN equals NaN while 0.0 and -0.0 differ, which agrees
        // with the Double.hashCode used in hashCode.
        if (!Intrinsics.areEqual(this.serverUrl, voiceChatConfig.serverUrl) || !Intrinsics.areEqual(this.authToken, voiceChatConfig.authToken) || !Intrinsics.areEqual(this.accountId, voiceChatConfig.accountId) || !Intrinsics.areEqual(this.analyticsId, voiceChatConfig.analyticsId) || !Intrinsics.areEqual(this.asrMode, voiceChatConfig.asrMode) || this.asrStreamMode != voiceChatConfig.asrStreamMode || !Intrinsics.areEqual(this.modelName, voiceChatConfig.modelName) || this.maxTokens != voiceChatConfig.maxTokens || Double.compare(this.temperature, voiceChatConfig.temperature) != 0 || Double.compare(this.topP, voiceChatConfig.topP) != 0 || this.historyLength != voiceChatConfig.historyLength || !Intrinsics.areEqual(this.thinkingType, voiceChatConfig.thinkingType) || !Intrinsics.areEqual(this.systemPrompt, voiceChatConfig.systemPrompt) || !Intrinsics.areEqual(this.ttsVoice, voiceChatConfig.ttsVoice) || this.ttsSpeechRate != voiceChatConfig.ttsSpeechRate || !Intrinsics.areEqual(this.ignoreBracketText, voiceChatConfig.ignoreBracketText) || this.enableVision != voiceChatConfig.enableVision || this.visionStreamType != voiceChatConfig.visionStreamType || !Intrinsics.areEqual(this.visionImageDetail, voiceChatConfig.visionImageDetail) || this.visionHeight != voiceChatConfig.visionHeight || this.visionInterval != voiceChatConfig.visionInterval || this.visionImagesLimit != voiceChatConfig.visionImagesLimit) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in declaration order, with serverUrl innermost and visionImagesLimit added
     * last. String steps use hashWith and int steps use MemoryUtil.combineHash, both with factor
     * 31. Doubles go through Double.hashCode and enableVision adds 1 or 0. Only fields that equals
     * compares feed into the result.
     */
    public final int hashCode() {
        int iCombineHash = (this.ignoreBracketText.hashCode() + MemoryUtil.combineHash(this.ttsSpeechRate, hashWith(this.ttsVoice, hashWith(this.systemPrompt, hashWith(this.thinkingType, MemoryUtil.combineHash(this.historyLength, (Double.hashCode(this.topP) + (Double.hashCode(this.temperature) + MemoryUtil.combineHash(this.maxTokens, hashWith(this.modelName, MemoryUtil.combineHash(this.asrStreamMode, hashWith(this.asrMode, hashWith(this.analyticsId, hashWith(this.accountId, hashWith(this.authToken, this.serverUrl.hashCode() * 31, 31), 31), 31), 31), 31), 31), 31)) * 31) * 31, 31), 31), 31), 31), 31)) * 31;
        return Integer.hashCode(this.visionImagesLimit) + MemoryUtil.combineHash(this.visionInterval, MemoryUtil.combineHash(this.visionHeight, hashWith(this.visionImageDetail, MemoryUtil.combineHash(this.visionStreamType, (iCombineHash + (this.enableVision ? 1 : 0)) * 31, 31), 31), 31), 31);
    }

    // One step of the data-class hash: (value.hashCode() + acc) * factor.
    private static int hashWith(String value, int acc, int factor) {
        // value must be non-null because its hashCode is called. For example, hashWith("a", 0, 31)
        // is (97 + 0) * 31 = 3007, and larger results wrap around in int arithmetic.
        return (value.hashCode() + acc) * factor;
    }

    /**
     * Produces VoiceChatConfig(serverUrl=..., ..., visionImagesLimit=...) with every field,
     * authToken included, in declaration order. Null strings appear as "null", doubles in Java's
     * default form such as 0.7, and the list through its own toString, such as [1, 2].
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("VoiceChatConfig(serverUrl=");
        sb.append(this.serverUrl);
        sb.append(", authToken=");
        sb.append(this.authToken);
        sb.append(", accountId=");
        sb.append(this.accountId);
        sb.append(", analyticsId=");
        sb.append(this.analyticsId);
        sb.append(", asrMode=");
        sb.append(this.asrMode);
        sb.append(", asrStreamMode=");
        sb.append(this.asrStreamMode);
        sb.append(", modelName=");
        sb.append(this.modelName);
        sb.append(", maxTokens=");
        sb.append(this.maxTokens);
        sb.append(", temperature=");
        sb.append(this.temperature);
        sb.append(", topP=");
        sb.append(this.topP);
        sb.append(", historyLength=");
        sb.append(this.historyLength);
        sb.append(", thinkingType=");
        sb.append(this.thinkingType);
        sb.append(", systemPrompt=");
        sb.append(this.systemPrompt);
        sb.append(", ttsVoice=");
        sb.append(this.ttsVoice);
        sb.append(", ttsSpeechRate=");
        sb.append(this.ttsSpeechRate);
        sb.append(", ignoreBracketText=");
        sb.append(this.ignoreBracketText);
        sb.append(", enableVision=");
        sb.append(this.enableVision);
        sb.append(", visionStreamType=");
        sb.append(this.visionStreamType);
        sb.append(", visionImageDetail=");
        sb.append(this.visionImageDetail);
        sb.append(", visionHeight=");
        sb.append(this.visionHeight);
        sb.append(", visionInterval=");
        sb.append(this.visionInterval);
        sb.append(", visionImagesLimit=");
        sb.append(this.visionImagesLimit);
        sb.append(')');
        return sb.toString();
    }
}
