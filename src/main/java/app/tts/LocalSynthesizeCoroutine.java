package app.tts;

import com.example.bertvits2.BertVITS2JNI;
import com.example.cpptokenizer.CppTokenizerJNI;

import java.util.ArrayList;
import java.util.List;

import app.bridge.FileLogger;
import app.g2p.ChineseTextProcessor;
import app.g2p.G2PResult;
import app.g2p.Symbols;
import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import concurrent.NpthLog;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Turns one text into a Base64 WAV string through these steps: normalize, tokenize, G2P, map
 * symbols, intersperse, length checks, inference, encoding. Any failure yields null.
 */
public final class LocalSynthesizeCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final TtsEngine this_synthesize;
    public final String $text;

    public LocalSynthesizeCoroutine(final TtsEngine this_synthesize, final String $text, final Continuation continuation) {
        super(2, continuation);
        this.this_synthesize = this_synthesize;
        this.$text = $text;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new LocalSynthesizeCoroutine(this.this_synthesize, this.$text, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        // An uninitialized engine or any missing component returns null. Only the uninitialized
        // case is logged.
        if (!this.this_synthesize.initialized) {
            FileLogger.INSTANCE.error("LocalTTSEngine", "TTS引擎未初始化", null);
            return null;
        }
        final ChineseTextProcessor preprocess = this.this_synthesize.preprocess;
        if (preprocess == null) {
            return null;
        }
        final CppTokenizerJNI tokenizer = this.this_synthesize.tokenizer;
        if (tokenizer == null) {
            return null;
        }
        final BertVITS2JNI bertVits2Jni = this.this_synthesize.bertVits2Jni;
        if (bertVits2Jni == null) {
            return null;
        }
        try {
            final FileLogger instance = FileLogger.INSTANCE;
            instance.debug("LocalTTSEngine", "开始生成语音: " + this.$text);
            final long currentTimeMillis = System.currentTimeMillis();
            instance.debug("LocalTTSEngine", "步骤1: 开始文本规范化");
            final String normalize = preprocess.normalize(this.$text);
            instance.debug("LocalTTSEngine", "步骤1完成: normalized='" + normalize + '\'');
            instance.debug("LocalTTSEngine", "步骤2: 开始BERT分词");
            int[] encodeTextToIds;
            try {
                encodeTextToIds = TtsEngine.encodeTextToIds(this.this_synthesize, normalize, tokenizer);
            }
            catch (final Exception ex) {
                instance.error("LocalTTSEngine", "步骤2失败 - BERT分词异常: " + ex.getClass().getName() + ": " + ex.getMessage(), null);
                instance.error("LocalTTSEngine", "堆栈: " + ExceptionsKt.stackTraceToString(ex), null);
                throw ex;
            }
            instance.debug("LocalTTSEngine", "步骤2完成: bertResult.size=" + encodeTextToIds.length);
            instance.debug("LocalTTSEngine", "步骤3: 开始G2P预处理");
            G2PResult g2PResult;
            try {
                g2PResult = preprocess.toPhonemes(normalize);
            }
            catch (final Exception ex2) {
                instance.error("LocalTTSEngine", "步骤3失败 - G2P预处理异常: " + ex2.getClass().getName() + ": " + ex2.getMessage(), null);
                instance.error("LocalTTSEngine", "堆栈: " + ExceptionsKt.stackTraceToString(ex2), null);
                throw ex2;
            }
            instance.debug("LocalTTSEngine", "步骤3完成: phones.size=" + g2PResult.phones.size() + ", tones.size=" + g2PResult.tones.size());
            instance.debug("LocalTTSEngine", "步骤4: 转换音素符号");
            final Iterable iterable = g2PResult.phones;
            final ArrayList list = new ArrayList();
            // Phones missing from `symbolToId` are dropped silently, so the mapped list can end up
            // shorter than `tones`.
            for (final String phone : (Iterable<String>)iterable) {
                final Integer n = (Integer)Symbols.symbolToId.get(phone);
                if (n != null) {
                    list.add(n);
                }
            }
            final List<Integer> tones = g2PResult.tones;
            final int size = list.size();
            // One language id of 0 per mapped phone.
            final ArrayList langIds = new ArrayList(size);
            for (int i = 0; i < size; ++i) {
                langIds.add(new Integer(0));
            }
            instance.debug("LocalTTSEngine", "步骤4完成: phones.size=" + list.size() + ", tones.size=" + tones.size());
            // This catches phones dropped during mapping, before inference runs.
            if (list.size() != tones.size()) {
                instance.error("LocalTTSEngine", "phones/tones长度不匹配: " + list.size() + " vs " + tones.size(), null);
                return null;
            }
            instance.debug("LocalTTSEngine", "步骤5: 添加空白符 intersperse");
            // All three sequences are interspersed with the same 0, so they stay the same length
            // as each other.
            final ArrayList intersperse = Symbols.intersperse(list, new Integer(0));
            final ArrayList intersperse2 = Symbols.intersperse(tones, new Integer(0));
            final ArrayList intersperse3 = Symbols.intersperse(langIds, new Integer(0));
            final Iterable iterable2 = g2PResult.word2ph;
            final ArrayList list2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
            for (final Number number : (Iterable<Number>)iterable2) {
                // Each word's phone count is doubled and the first entry gets +1. For example,
                // [1,2,1] becomes [2,4,2] and then [3,4,2], so the sum goes from 4 to 9, which is
                // 2n+1.
                list2.add(new Integer(number.intValue() * 2));
            }
            final List mutableList = CollectionsKt.toMutableList((java.util.Collection) list2);
            // An empty `word2ph` throws here, and the outer catch turns that into null.
            mutableList.set(0, new Integer(((Number)mutableList.get(0)).intValue() + 1));
            instance.debug("LocalTTSEngine", "步骤5完成: phones.size=" + intersperse.size() + ", word2ph.size=" + mutableList.size());
            // `word2ph` needs two more entries than the normalized text has characters. For
            // example, 5 characters need 7 entries.
            if (normalize.length() + 2 != mutableList.size()) {
                instance.error("LocalTTSEngine", "word2ph长度错误: " + mutableList.size() + " vs " + (normalize.length() + 2), null);
                return null;
            }
            // The BERT token count must equal the `word2ph` length.
            if (encodeTextToIds.length != mutableList.size()) {
                instance.error("LocalTTSEngine", "bertResult长度错误: " + encodeTextToIds.length + " vs " + mutableList.size(), null);
                return null;
            }
            instance.debug("LocalTTSEngine", "步骤6: 开始MNN推理, phones.size=" + intersperse.size() + ", bertResult.size=" + encodeTextToIds.length + ", word2ph.size=" + mutableList.size());
            instance.debug("LocalTTSEngine", "推理参数: spkId=" + this.this_synthesize.counter + ", tones.size=" + intersperse2.size() + ", langIds.size=" + intersperse3.size());
            // `counter` is passed as the speaker id.
            final float[] inferAudio = TtsEngine.inferAudio(this.this_synthesize, bertVits2Jni, CollectionsKt.toIntArray(intersperse), CollectionsKt.toIntArray(intersperse2), CollectionsKt.toIntArray(intersperse3), encodeTextToIds, CollectionsKt.toIntArray(mutableList), this.this_synthesize.counter);
            final long currentTimeMillis2 = System.currentTimeMillis();
            final StringBuilder append = new StringBuilder().append("步骤6完成: 推理完成，耗时: ").append(currentTimeMillis2 - currentTimeMillis).append("ms, result=");
            String string;
            if (inferAudio != null) {
                string = "有数据,长度=" + inferAudio.length;
            }
            else {
                string = "null";
            }
            instance.debug("LocalTTSEngine", append.append(string).toString());
            // Timing is logged first, even when inference returned null.
            if (inferAudio == null) {
                instance.error("LocalTTSEngine", "推理结果为空", null);
                return null;
            }
            instance.debug("LocalTTSEngine", "步骤7: 转换为Base64 WAV, audio samples=" + inferAudio.length);
            final String encodeBase64Wav = NpthLog.encodeBase64Wav(inferAudio);
            instance.debug("LocalTTSEngine", "步骤7完成: Base64编码完成, length=" + encodeBase64Wav.length());
            return encodeBase64Wav;
        }
        catch (final Exception ex3) {
            FileLogger.INSTANCE.error("LocalTTSEngine", "语音生成失败: " + ex3.getMessage(), null);
            return null;
        }
    }

    @Override
    public final Object invoke(final Object o, final Object o1) {
        // Returns the body's result directly, unlike the sibling lambdas, which return `Unit`.
        return ((LocalSynthesizeCoroutine)this.create((CoroutineScope)o, (Continuation)o1)).invokeSuspend(Unit.INSTANCE);
    }
}
