/*
 * Runs text-to-speech synthesis for one text as a coroutine body and returns a Base64 WAV string,
 * or null on any failure. The text is normalized, then turned into BERT token ids by
 * TtsEngine.encodeTextToIds, and the G2P processor turns it into phonemes and tones. Phonemes are
 * mapped to symbol ids, the three sequences are interspersed with 0 and word2ph is doubled. The
 * lengths are then checked before TtsEngine.inferAudio runs the model. The engine must be
 * initialized, with its processor, tokenizer and model handle set, before this runs.
 */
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
import concurrent.WavEncoder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class LocalSynthesizeCoroutine extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final TtsEngine engine;
    public final String text;

    public LocalSynthesizeCoroutine(final TtsEngine engine, final String text, final Continuation continuation) {
        super(2, continuation);
        this.engine = engine;
        this.text = text;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new LocalSynthesizeCoroutine(this.engine, this.text, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // Rethrows if the coroutine was resumed with a failure, before any engine state is read.
        ResultKt.throwOnFailure(o);
        // Each missing prerequisite returns null rather than throwing, so callers see the same
        // result as a synthesis failure; only the uninitialized case is logged.
        if (!this.engine.initialized) {
            FileLogger.INSTANCE.error("LocalTTSEngine", "TTS引擎未初始化", null);
            return null;
        }
        final ChineseTextProcessor preprocess = this.engine.preprocess;
        if (preprocess == null) {
            return null;
        }
        final CppTokenizerJNI tokenizer = this.engine.tokenizer;
        if (tokenizer == null) {
            return null;
        }
        final BertVITS2JNI bertVits2Jni = this.engine.bertVits2Jni;
        if (bertVits2Jni == null) {
            return null;
        }
        try {
            final FileLogger logger = FileLogger.INSTANCE;
            logger.debug("LocalTTSEngine", "开始生成语音: " + this.text);
            final long startTime = System.currentTimeMillis();
            logger.debug("LocalTTSEngine", "步骤1: 开始文本规范化");
            final String normalized = preprocess.normalize(this.text);
            logger.debug("LocalTTSEngine", "步骤1完成: normalized='" + normalized + '\'');
            logger.debug("LocalTTSEngine", "步骤2: 开始BERT分词");
            int[] bertIds;
            try {
                bertIds = TtsEngine.encodeTextToIds(this.engine, normalized, tokenizer);
            }
            catch (final Exception ex) {
                logger.error("LocalTTSEngine", "步骤2失败 - BERT分词异常: " + ex.getClass().getName() + ": " + ex.getMessage(), null);
                logger.error("LocalTTSEngine", "堆栈: " + ExceptionsKt.stackTraceToString(ex), null);
                // Rethrown after logging the stack, then caught by the outer handler, which logs
                // again and returns null.
                throw ex;
            }
            logger.debug("LocalTTSEngine", "步骤2完成: bertResult.size=" + bertIds.length);
            logger.debug("LocalTTSEngine", "步骤3: 开始G2P预处理");
            G2PResult g2PResult;
            try {
                g2PResult = preprocess.toPhonemes(normalized);
            }
            catch (final Exception ex2) {
                logger.error("LocalTTSEngine", "步骤3失败 - G2P预处理异常: " + ex2.getClass().getName() + ": " + ex2.getMessage(), null);
                logger.error("LocalTTSEngine", "堆栈: " + ExceptionsKt.stackTraceToString(ex2), null);
                throw ex2;
            }
            logger.debug("LocalTTSEngine", "步骤3完成: phones.size=" + g2PResult.phones.size() + ", tones.size=" + g2PResult.tones.size());
            logger.debug("LocalTTSEngine", "步骤4: 转换音素符号");
            final ArrayList phoneIds = new ArrayList();
            // Phones with no entry in Symbols.symbolToId are dropped without a log line, so
            // phoneIds can end up shorter than tones and fail the size check below.
            for (final String phone : g2PResult.phones) {
                final Integer id = Symbols.symbolToId.get(phone);
                if (id != null) {
                    phoneIds.add(id);
                }
            }
            final List<Integer> tones = g2PResult.tones;
            final int size = phoneIds.size();
            // Every language id is 0, one for each mapped phone.
            final ArrayList langIds = new ArrayList(size);
            for (int i = 0; i < size; ++i) {
                langIds.add(new Integer(0));
            }
            logger.debug("LocalTTSEngine", "步骤4完成: phones.size=" + phoneIds.size() + ", tones.size=" + tones.size());
            if (phoneIds.size() != tones.size()) {
                logger.error("LocalTTSEngine", "phones/tones长度不匹配: " + phoneIds.size() + " vs " + tones.size(), null);
                return null;
            }
            logger.debug("LocalTTSEngine", "步骤5: 添加空白符 intersperse");
            // The same filler 0 is applied to phones, tones and language ids, which all enter here
            // with equal sizes.
            final ArrayList phoneSeq = Symbols.intersperse(phoneIds, new Integer(0));
            final ArrayList toneSeq = Symbols.intersperse(tones, new Integer(0));
            final ArrayList langSeq = Symbols.intersperse(langIds, new Integer(0));
            // Each word2ph entry is doubled and the first then gets one more, so [1, 2, 1] yields
            // [3, 4, 2]. An empty word2ph makes the set on index 0 throw, and the outer handler
            // turns that into null.
            final ArrayList doubledWord2ph = new ArrayList(CollectionsKt.collectionSizeOrDefault(g2PResult.word2ph, 10));
            for (final Number number : g2PResult.word2ph) {
                doubledWord2ph.add(new Integer(number.intValue() * 2));
            }
            final List word2ph = CollectionsKt.toMutableList(doubledWord2ph);
            word2ph.set(0, new Integer(((Number)word2ph.get(0)).intValue() + 1));
            logger.debug("LocalTTSEngine", "步骤5完成: phones.size=" + phoneSeq.size() + ", word2ph.size=" + word2ph.size());
            // word2ph must have two more entries than the normalized text has characters; a
            // 2-character text needs 4 entries.
            if (normalized.length() + 2 != word2ph.size()) {
                logger.error("LocalTTSEngine", "word2ph长度错误: " + word2ph.size() + " vs " + (normalized.length() + 2), null);
                return null;
            }
            // BERT ids must match word2ph one for one, so in that example encodeTextToIds must
            // also return 4 ids.
            if (bertIds.length != word2ph.size()) {
                logger.error("LocalTTSEngine", "bertResult长度错误: " + bertIds.length + " vs " + word2ph.size(), null);
                return null;
            }
            logger.debug("LocalTTSEngine", "步骤6: 开始MNN推理, phones.size=" + phoneSeq.size() + ", bertResult.size=" + bertIds.length + ", word2ph.size=" + word2ph.size());
            logger.debug("LocalTTSEngine", "推理参数: spkId=" + this.engine.speakerId + ", tones.size=" + toneSeq.size() + ", langIds.size=" + langSeq.size());
            // Every sequence goes to the model as an int array, together with the engine's current
            // speakerId.
            final float[] audio = TtsEngine.inferAudio(this.engine, bertVits2Jni, CollectionsKt.toIntArray(phoneSeq), CollectionsKt.toIntArray(toneSeq), CollectionsKt.toIntArray(langSeq), bertIds, CollectionsKt.toIntArray(word2ph), this.engine.speakerId);
            final long endTime = System.currentTimeMillis();
            final StringBuilder logLine = new StringBuilder().append("步骤6完成: 推理完成，耗时: ").append(endTime - startTime).append("ms, result=");
            String result;
            if (audio != null) {
                result = "有数据,长度=" + audio.length;
            }
            else {
                result = "null";
            }
            logger.debug("LocalTTSEngine", logLine.append(result).toString());
            // A null audio array is logged after the timing line and ends the call with null.
            if (audio == null) {
                logger.error("LocalTTSEngine", "推理结果为空", null);
                return null;
            }
            logger.debug("LocalTTSEngine", "步骤7: 转换为Base64 WAV, audio samples=" + audio.length);
            final String wavBase64 = WavEncoder.encodeBase64Wav(audio);
            logger.debug("LocalTTSEngine", "步骤7完成: Base64编码完成, length=" + wavBase64.length());
            return wavBase64;
        }
        catch (final Exception ex3) {
            FileLogger.INSTANCE.error("LocalTTSEngine", "语音生成失败: " + ex3.getMessage(), null);
            return null;
        }
    }

    /**
     * Builds a fresh instance bound to the given continuation and runs its body at once with Unit.
     */
    @Override
    public final Object invoke(final Object o, final Object o1) {
        return ((LocalSynthesizeCoroutine)this.create((CoroutineScope)o, (Continuation)o1)).invokeSuspend(Unit.INSTANCE);
    }
}
