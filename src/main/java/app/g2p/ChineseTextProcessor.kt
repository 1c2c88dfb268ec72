/*
 * Turns Chinese text into three parallel lists: phonemes, tones and a phone count per word or
 * syllable. normalize rewrites punctuation and strips characters outside an allowed set. It then
 * spells out dates, units and numbers through a fixed chain of regex rules, each passed with the
 * shared normalizer to MemoryUtil.applyWithCallback. toPhonemes splits normalized text at
 * punctuation and tags each sentence with jieba, then merges the tagged segments in several
 * passes. It applies tone-sandhi rules to each word's finals and maps every syllable or letter to
 * phones through pinyinDict, letterPhoneMap and letterToneMap. Both methods read fields that the
 * constructor fills, so the constructor must finish before either is called.
 */
package app.g2p

import android.content.Context
import com.example.cppjieba.CppJiebaJNI
import com.github.houbb.pinyin.constant.enums.PinyinStyleEnum
import com.github.houbb.pinyin.util.PinyinHelper
import app.dispatch.ModelHolder
import textnorm.TextNormalizer
import uniffi.memory_uniffi.MemoryUtil
import java.io.IOException
import java.util.regex.Pattern

/**
 * 中文文本处理器：文本规范化 + G2P（拼音转音素）
 */
class ChineseTextProcessor {
    /**
     * Asset path of the syllable-to-phone table that is loaded into pinyinDict.
     */
    @JvmField
    val opencpopPath: String

    /**
     * Built from the jieba instance. toPhonemes reads its secondary and tertiary sets and calls
     * splitWords to cut a word into two parts for the neutral-tone and third-tone rules.
     */
    @JvmField
    val toneSandhi: ModelHolder

    /**
     * Every string in PhoneSets.punctuation joined together, so contains() on it is a substring
     * test: a multi-character word matches only if it appears as a run inside this string. It is
     * also spliced into regex character classes in normalize and toPhonemes.
     */
    @JvmField
    val punctuation: String

    /**
     * Toneless pinyin syllable, as produced by toPinyinPair, mapped to its phone list; a later
     * duplicate line in the asset overwrites an earlier one.
     */
    @JvmField
    val pinyinDict: Map<String, List<String>>

    /**
     * Phones for each uppercase letter; toPhonemes spells English words letter by letter through
     * this map.
     */
    @JvmField
    val letterPhoneMap: Map<String, List<String>>

    /**
     * Tones per letter, index-aligned with letterPhoneMap: every list here has the same length as
     * that letter's phone list, which keeps the tones output as long as the phones output.
     */
    @JvmField
    val letterToneMap: Map<String, List<Int>>

    /**
     * Native segmenter. The constructor initializes it before handing it to ModelHolder, and
     * toPhonemes calls tag() on each sentence.
     */
    @JvmField
    val jieba: CppJiebaJNI

    /**
     * Passed into every MemoryUtil.applyWithCallback and RareUnitFormatter call in normalize, and
     * supplies measureWordPattern.
     */
    @JvmField
    val normalizer: TextNormalizer

    /**
     * Loads the asset table, initializes jieba with the five given paths, and only then builds
     * toneSandhi from that same jieba instance. An IOException from opening the asset propagates
     * to the caller and no object is created.
     */
    @Throws(IOException::class)
    constructor(
        context: Context,
        jieba_dict: String,
        jieba_hmm: String,
        jieba_user: String,
        jieba_idf: String,
        jieba_stop: String
    ) {
        opencpopPath = "tts_models/preprocess/opencpop-strict.txt"
        PinyinHelper.toPinyin("你好", PinyinStyleEnum.NUM_LAST)

        // 加载 pinyinDict：每行为 “拼音\t音素 音素 ...”
        val map = LinkedHashMap<String, List<String>>()
        context.assets.open("tts_models/preprocess/opencpop-strict.txt").bufferedReader().useLines { lines: Sequence<String> ->
            lines.forEach {
                // A line is kept only when splitting on a tab gives exactly two fields; lines with
                // no tab or with extra tabs are skipped without error, and phones are split on
                // single spaces.
                val parts = it.trim().split("\t")
                if (parts.size == 2) {
                    map[parts[0]] = parts[1].split(" ")
                }
            }
        }
        pinyinDict = map

        // 初始化 punctuation
        punctuation = PhoneSets.punctuation.joinToString("")

        // 初始化 jieba
        jieba = CppJiebaJNI()
        jieba.initJieba(jieba_dict, jieba_hmm, jieba_user, jieba_idf, jieba_stop)

        // 初始化 tone sandhi
        toneSandhi = ModelHolder(jieba)

        // 初始化 normalizer
        normalizer = TextNormalizer(4)

        // 初始化 letterPhoneMap：英文字母 → 音素
        letterPhoneMap = mapOf(
            "A" to listOf("ei", "i"),
            "B" to listOf("b", "i"),
            "C" to listOf("s", "ei"),
            "D" to listOf("d", "i"),
            "E" to listOf("y", "i"),
            "F" to listOf("E", "f"),
            "G" to listOf("j", "i"),
            "H" to listOf("ei", "i", "ch"),
            "I" to listOf("AA", "ai"),
            "J" to listOf("zh", "ei"),
            "K" to listOf("k", "ei"),
            "L" to listOf("EE", "l", "e"),
            "M" to listOf("EE", "m", "u"),
            "N" to listOf("EE", "en"),
            "O" to listOf("OO", "ou"),
            "P" to listOf("p", "i"),
            "Q" to listOf("k", "i", "u"),
            "R" to listOf("EE", "er"),
            "S" to listOf("EE", "s"),
            "T" to listOf("t", "i"),
            "U" to listOf("y", "ou"),
            "V" to listOf("w", "i"),
            "W" to listOf("d", "a", "b", "iu"),
            "X" to listOf("e", "ai", "k", "s"),
            "Y" to listOf("w", "ai"),
            "Z" to listOf("z", "i")
        )

        // 初始化 letterToneMap：英文字母 → 声调
        letterToneMap = mapOf(
            "A" to listOf(4, 5),
            "B" to listOf(4, 5),
            "C" to listOf(4, 5),
            "D" to listOf(4, 5),
            "E" to listOf(4, 5),
            "F" to listOf(1, 5),
            "G" to listOf(4, 5),
            "H" to listOf(4, 5, 5),
            "I" to listOf(4, 5),
            "J" to listOf(4, 5),
            "K" to listOf(4, 5),
            "L" to listOf(4, 5, 5),
            "M" to listOf(4, 5, 5),
            "N" to listOf(1, 5),
            "O" to listOf(1, 5),
            "P" to listOf(4, 5),
            "Q" to listOf(4, 5, 5),
            "R" to listOf(2, 5),
            "S" to listOf(4, 5),
            "T" to listOf(1, 5),
            "U" to listOf(1, 1),
            "V" to listOf(1, 1),
            "W" to listOf(1, 1, 5, 5),
            "X" to listOf(4, 5, 5, 5),
            "Y" to listOf(4, 5),
            "Z" to listOf(4, 5)
        )
    }

    companion object {

        /**
         * 去掉末尾的声调数字，修正拼音写法后查询拼音字典
         * 返回：音素列表 + 声调
         */
        @JvmStatic
        fun toPinyinPair(
            tone: Int,
            pinyin: String,
            pinyinDict: Map<String, List<String>>
        ): Pair<List<String>, Int> {
            // Works only on the spelling: the tone argument is returned unchanged, and a trailing
            // digit, if any, is dropped. Example: "ing2" becomes "ing", then "ying", then the
            // lookup uses pinyinDict["ying"].
            var syllable = pinyin

            // 去掉末尾的数字
            if (syllable.lastOrNull()?.isDigit() == true) {
                syllable = syllable.dropLast(1)
            }

            // 拼音写法修正表
            val spellingFixes = mapOf(
                "uei" to "ui",
                "iou" to "iu",
                "uen" to "un",
                "ing" to "ying",
                "i" to "yi",
                "in" to "yin",
                "u" to "wu",
                "v" to "yu",
                "e" to "e",
                "u:an" to "yuan"
            )

            // Fixes apply only when the whole syllable matches. No target is another entry's
            // source, so at most one rewrite changes the syllable: "uen" becomes "un", but "guen"
            // is left alone.
            for ((src, target) in spellingFixes) {
                if (syllable == src) {
                    syllable = target
                }
            }

            // 查字典，获取音素列表
            val phoneList = pinyinDict[syllable] ?: listOf(",")

            // A syllable missing from the dictionary yields the single phone "," with the caller's
            // tone, so the caller still records exactly one phone for it.
            return Pair(phoneList, tone)
        }
    }

    /**
     * 文本规范化
     * 功能：标点统一、清理非语义字符、单位与数字转文字
     */
    fun normalize(text: String): String {

        // 标点统一映射（按单个字符替换；多字符的 "..." 在此之前整体替换）
        val replaceMap = mapOf(
            "：" to ",", "；" to ",", "，" to ",", "。" to ".",
            "！" to "!", "？" to "?", "\n" to ".", "\u00b7" to ",", "、" to ",",
            "..." to "\u2026", "\$" to ".",
            "\u201c" to "'", "\u201d" to "'", "\"" to "'", "\u2018" to "'", "\u2019" to "'",
            "（" to "'", "）" to "'", "(" to "'", ")" to "'",
            "《" to "'", "》" to "'", "【" to "'", "】" to "'",
            "[" to "'", "]" to "'", "\u2014" to "-", "\uff5e" to "-", "~" to "-", "「" to "'", "」" to "'"
        )

        // 替换部分文字
        var normalizedText = text.replace("嗯", "恩").replace("呣", "母").replace("...", "\u2026")

        // 字符级替换
        val replacedChars = StringBuilder()
        // Each character is looked up as a one-character string, so the "..." key can never match
        // here; that is why the three-dot run is replaced with an ellipsis beforehand. A newline
        // maps to "." here, before the whitespace collapse that follows would have turned it into
        // a comma.
        for (curChar in normalizedText) {
            replacedChars.append(replaceMap[curChar.toString()] ?: curChar.toString())
        }
        normalizedText = replacedChars.toString()
        // 去除首尾空白，再把连续空白字符 → 逗号
        normalizedText = normalizedText.trim().replace("\\s+".toRegex(), ",")

        // 移除非语义字符
        val allowedChars = ".-/%\u00b0\u2103\u03a9\u00b2\u00b3" + punctuation
        // Whitespace is collapsed to commas before this filter, so spaces become separators
        // instead of being deleted. Pattern.quote wraps the allowed symbols in \Q...\E, so
        // characters such as '-' are taken literally inside the class rather than forming a range.
        val escapedAllowedChars = Pattern.quote(allowedChars)
        // Anything outside the CJK range U+4E00–U+9FA5, ASCII letters, ASCII digits and the
        // allowed symbols is deleted, so full-width letters and emoji disappear here.
        val regex = "[^\u4e00-\u9fa5A-Za-z0-9$escapedAllowedChars]+"
        normalizedText = normalizedText.replace(regex.toRegex(), "")

        // 年月日、分数、百分数、温度、度数
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 10, Regex("(\\d{2,4})(\\s*)(\u5e74)"), normalizedText)
        // These rules handle a digit run followed by the year, month or day character. They run
        // before the generic number rule at the end, so such numbers are matched together with
        // their unit character instead of being read as bare numbers.
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 21, Regex("(\\d{1,2})(\\s*)(\u6708)"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 25, Regex("(\\d{1,2})(\\s*)(\u65e5)"), normalizedText)
        // Fractions allow spaces around the slash, so "3 / 4" matches as well as "3/4".
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 26, Regex("(\\d+)\\s*/\\s*(\\d+)"), normalizedText)
        // Most later rules share this number pattern: an optional minus and at most one decimal
        // part. "-12.5%" captures "-12.5", while "1.2.3%" captures only "2.3" and leaves "1." in
        // front.
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 27, Regex("(-?(?:\\d+\\.)?\\d+)\\s*%"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 28, Regex("(-?(?:\\d+\\.)?\\d+)\\s*\u2103"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 29, Regex("(-?(?:\\d+\\.)?\\d+)\\s*\u00b0"), normalizedText)

        // 速度与平方毫米
        normalizedText = Regex("(-?(?:\\d+\\.)?\\d+)\\s*km/h(?![a-zA-Z])").replace(normalizedText, RareUnitFormatter(normalizer, 0) as (MatchResult) -> CharSequence)
        normalizedText = Regex("(-?(?:\\d+\\.)?\\d+)\\s*mm\u00b2(?![a-zA-Z])").replace(normalizedText, RareUnitFormatter(normalizer, 1) as (MatchResult) -> CharSequence)

        // 常规单位转文字
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 0, Regex("(-?(?:\\d+\\.)?\\d+)\\s*cm\u00b2(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 1, Regex("(-?(?:\\d+\\.)?\\d+)\\s*m\u00b2(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 2, Regex("(-?(?:\\d+\\.)?\\d+)\\s*cm\u00b3(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 3, Regex("(-?(?:\\d+\\.)?\\d+)\\s*m\u00b3(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 4, Regex("(-?(?:\\d+\\.)?\\d+)\\s*[kK][wW][hH](?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 5, Regex("(-?(?:\\d+\\.)?\\d+)\\s*[mM][aA][hH](?![a-zA-Z])"), normalizedText)
        // The (?![a-zA-Z]) guard stops a unit from matching the start of a longer letter run, so
        // "5mlx" is not treated as millilitres.
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 6, Regex("(-?(?:\\d+\\.)?\\d+)\\s*ml(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 7, Regex("(-?(?:\\d+\\.)?\\d+)\\s*mm(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 8, Regex("(-?(?:\\d+\\.)?\\d+)\\s*cm(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 9, Regex("(-?(?:\\d+\\.)?\\d+)\\s*km(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 11, Regex("(-?(?:\\d+\\.)?\\d+)\\s*kg(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 12, Regex("(-?(?:\\d+\\.)?\\d+)\\s*[kK][wW](?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 13, Regex("(-?(?:\\d+\\.)?\\d+)\\s*[kK][vV](?![\\da-zA-Z])"), normalizedText)
        // (?<!\d)\b requires the number to start at a word boundary that is not preceded by a
        // digit. Because \b also fails between a letter and a digit, "A5V" is left alone while
        // "5V" matches; "5kV" was already rewritten by the kV rule.
        normalizedText = MemoryUtil.applyWithCallback(
            normalizer, 14,
            Regex("(?<!\\d)\\b(-?(?:\\d+\\.)?\\d+)\\s*[vV](?![\\da-zA-Z])"), normalizedText
        )
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 15, Regex("(-?(?:\\d+\\.)?\\d+)\\s*\u03a9(?![a-zA-Z])"), normalizedText)
        // The Ω rule runs first without swallowing kilo-ohms, because "5kΩ" has a k between the
        // number and Ω and so fails the Ω pattern.
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 16, Regex("(-?(?:\\d+\\.)?\\d+)\\s*[kK]\u03a9(?![a-zA-Z])"), normalizedText)
        // By this point "5mm", "5ml", "5km" and "5m²" have already been rewritten, and the letter
        // guard keeps "5min" from ever matching, so only a lone m is left for this rule.
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 17, Regex("(-?(?:\\d+\\.)?\\d+)\\s*m(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 18, Regex("(-?(?:\\d+\\.)?\\d+)\\s*T(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 19, Regex("(-?(?:\\d+\\.)?\\d+)\\s*[wW](?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 20, Regex("(-?(?:\\d+\\.)?\\d+)\\s*g(?![a-zA-Z])"), normalizedText)
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 22, Regex("(-?(?:\\d+\\.)?\\d+)\\s*L(?![a-zA-Z])"), normalizedText)
        // The pattern for this rule comes from normalizer.measureWordPattern, so what it matches
        // is defined there. The final rule then spells out any number that no earlier rule
        // consumed, which is why it must stay last.
        normalizedText = MemoryUtil.applyWithCallback(normalizer, 23, Regex(normalizer.measureWordPattern.value), normalizedText)

        // 剩余数字转文字
        return MemoryUtil.applyWithCallback(normalizer, 24, Regex("-?(?:\\d+\\.)?\\d+"), normalizedText)
    }

    /**
     * G2P - 文本转音素
     */
    fun toPhonemes(text: String): G2PResult {
        // The three lists grow in step. Each branch below appends one tone per phone it adds and
        // one word2ph entry equal to that phone count, so the sum of word2ph always equals
        // phones.size.
        val phones = ArrayList<String>()
        val tones = ArrayList<Int>()
        val word2ph = ArrayList<Int>()

        // 按标点切分句子，丢弃空白句
        val sentenceTexts = text.split(Regex("(?<=[$punctuation])\\s*")).filterNot { it.isBlank() }
        // The split uses a zero-width lookbehind, so each punctuation character stays at the end
        // of its sentence and the whitespace after it is dropped. For example, with ',' in
        // punctuation, "你好, 世界" splits into "你好," and "世界".
        for (sentenceText in sentenceTexts) {
            // Each merge pass below builds a new list from the previous one, so earlier lists are
            // never modified.
            val segList = jieba.tag(sentenceText)
            // 构建 seg_list（词-词性）
            val pinSegList = ArrayList<WordPos>(segList.size)
            for (tag in segList) {
                pinSegList.add(WordPos(tag.word, tag.tag))
            }
            // Words whose last syllable is always neutral, and words never made neutral.
            val secondNeutralTone = toneSandhi.secondary as Set<*>
            val neutralTone = toneSandhi.tertiary as Set<*>

            // 合并连续的“不”
            val buMerged = ArrayList<WordPos>()
            // Only a 不 that directly follows another 不 is merged, and the result takes the second
            // one's tag. A third 不 sees "不不" as the last entry and stays separate.
            pinSegList.forEachIndexed { index, item ->
                if (index != 0 && item.word == "不") {
                    val last = buMerged.lastOrNull()
                    if (last != null && last.word == "不") {
                        buMerged.removeAt(buMerged.lastIndex)
                        buMerged.add(WordPos(last.word + item.word, item.pos))
                    } else {
                        buMerged.add(item)
                    }
                } else {
                    buMerged.add(item)
                }
            }

            // 合并 “V一V” 结构
            val yiMerged = ArrayList<WordPos>()
            var position = 0
            while (position < buMerged.size) {
                // At a 一 between two equal words whose left copy is tagged v, the left copy
                // (already appended) is replaced by the three-part word and the right copy is
                // skipped. Example: 看 一 看 becomes 看一看 tagged v.
                if (position > 0 && position + 1 < buMerged.size && buMerged[position].word == "一" &&
                    buMerged[position - 1].word == buMerged[position + 1].word &&
                    buMerged[position - 1].pos == "v"
                ) {
                    val mergedWord = buMerged[position - 1].word + "一" + buMerged[position + 1].word
                    yiMerged.removeAt(yiMerged.lastIndex)
                    yiMerged.add(WordPos(mergedWord, "v"))
                    position += 2
                    continue
                }
                yiMerged.add(buMerged[position])
                position++
            }

            // 合并相邻的相同词
            val reduplicated = ArrayList<WordPos>()
            // Two adjacent equal words join and keep the first word's tag. Chains stop at two
            // because the merged word no longer equals the next single word: 谢 谢 谢 becomes 谢谢, 谢.
            for (item in yiMerged) {
                if (reduplicated.isNotEmpty() && reduplicated.last().word == item.word) {
                    val prevMerged = reduplicated.removeAt(reduplicated.lastIndex)
                    reduplicated.add(WordPos(prevMerged.word + item.word, prevMerged.pos))
                    continue
                }
                reduplicated.add(item)
            }

            // 合并连续三声的词
            var chunks = reduplicated.map { ModelHolder.toPinyinParts(it.word) }
            val allThreeMerged = ArrayList<WordPos>()
            val allThreeAbsorbed = BooleanArray(reduplicated.size)
            for (index in reduplicated.indices) {
                val prevIndex = index - 1
                // Joins a word to the one before only if both pass allThirdTone and the previous
                // one was not itself absorbed. The previous word must also not be a two-character
                // reduplication, and the result must stay within three characters. Two
                // one-character words may join; two two-character words may not.
                if (index > 0 &&
                    ModelHolder.allThirdTone(chunks[prevIndex]) &&
                    ModelHolder.allThirdTone(chunks[index]) &&
                    !allThreeAbsorbed[prevIndex]
                ) {
                    // Both "no merge" branches fall through to the add below, so the current word
                    // is appended on its own.
                    val lastWord = allThreeMerged[allThreeMerged.lastIndex].word
                    if (lastWord.length == 2 && lastWord[0] == lastWord[1]) {
                        // 叠词不合并
                    } else if (lastWord.length + reduplicated[index].word.length > 3) {
                        // 合并后超过三个字不合并
                    } else {
                        val prevMerged = allThreeMerged.removeAt(allThreeMerged.lastIndex)
                        allThreeMerged.add(WordPos(prevMerged.word + reduplicated[index].word, prevMerged.pos))
                        allThreeAbsorbed[index] = true
                        continue
                    }
                }
                if (!allThreeAbsorbed[index]) {
                    allThreeMerged.add(reduplicated[index])
                }
            }
            // chunks is recomputed because merging shifted the indices. This pass looks only at
            // the boundary: the previous word's last syllable and this word's first syllable must
            // both end in '3'. The same duplicate-word and three-character limits apply as in the
            // pass above.
            chunks = allThreeMerged.map { ModelHolder.toPinyinParts(it.word) }
            val edgeThreeMerged = ArrayList<WordPos>()
            val edgeThreeAbsorbed = BooleanArray(allThreeMerged.size)
            for (index in allThreeMerged.indices) {
                val prevIndex = index - 1
                if (index > 0 &&
                    chunks[prevIndex].last().lastOrNull() == '3' &&
                    chunks[index].first().lastOrNull() == '3' &&
                    !edgeThreeAbsorbed[prevIndex]
                ) {
                    val lastWord = edgeThreeMerged[edgeThreeMerged.lastIndex].word
                    if (lastWord.length == 2 && lastWord[0] == lastWord[1]) {
                        // 叠词不合并
                    } else if (lastWord.length + allThreeMerged[index].word.length > 3) {
                        // 合并后超过三个字不合并
                    } else {
                        val prevMerged = edgeThreeMerged.removeAt(edgeThreeMerged.lastIndex)
                        edgeThreeMerged.add(WordPos(prevMerged.word + allThreeMerged[index].word, prevMerged.pos))
                        edgeThreeAbsorbed[index] = true
                        continue
                    }
                }
                if (!edgeThreeAbsorbed[index]) {
                    edgeThreeMerged.add(allThreeMerged[index])
                }
            }

            // 合并儿化音
            val erMerged = ArrayList<WordPos>()
            for (index in edgeThreeMerged.indices) {
                val segment = edgeThreeMerged[index]
                // 儿 attaches to the last entry in erMerged unless the original segment before it
                // is "#". A 儿 at the start of a sentence stays alone.
                if (index > 0 && segment.word == "儿" && edgeThreeMerged[index - 1].word != "#") {
                    val prevMerged = erMerged.removeAt(erMerged.lastIndex)
                    erMerged.add(WordPos(prevMerged.word + segment.word, prevMerged.pos))
                } else {
                    erMerged.add(segment)
                }
            }

            // 逐词转为声母、韵母
            for (segment in erMerged) {
                val word = segment.word
                val initials: List<String>
                var finals: List<String>
                // initials and finals hold one entry per syllable. For Chinese words the tone
                // rules below index finals by character position, which assumes one syllable per
                // character.
                if (punctuation.contains(word)) {
                    // 标点直接输出
                    initials = listOf(word)
                    finals = listOf(word)
                } else if (word.firstOrNull() in 'A'..'Z' || word.firstOrNull() in 'a'..'z') {
                    // 英文转大写
                    initials = listOf(word.uppercase())
                    finals = listOf(word.uppercase())
                } else {
                    // Only the first character is split off, because the phone mapping later
                    // rejoins initial and final: "hao3" becomes "h" + "ao3", and "ai4" becomes "a"
                    // + "i4". The tone rules read and replace each final's last character as its
                    // tone digit.
                    val pinyin = PinyinHelper.toPinyin(word, PinyinStyleEnum.NUM_LAST)
                    val syllables = pinyin.replace('ü', 'v').split(" ")
                    initials = syllables.map { it.first().toString() }.toList()
                    finals = syllables.map { it.drop(1) }.toList()
                }

                // 变调只处理非英文的词
                if (!(word.firstOrNull() in 'A'..'Z' || word.firstOrNull() in 'a'..'z')) {
                    val wordPos = segment.pos
                    // finals is pointed at the mutable copy, so the allThirdTone check on finals
                    // further down sees every sandhi change made before it.
                    val sandhiFinals = finals.toMutableList()
                    finals = sandhiFinals

                    // “不” 变调
                    if (word.length == 3 && word[1] == '不') {
                        sandhiFinals[1] = sandhiFinals[1].dropLast(1) + "5"
                    } else {
                        for (index in word.indices) {
                            if (word[index] == '不' && index + 1 < sandhiFinals.size &&
                                sandhiFinals[index + 1].lastOrNull() == '4'
                            ) {
                                sandhiFinals[index] = sandhiFinals[index].dropLast(1) + "2"
                            }
                        }
                    }

                    // “一” 变调（去掉“一”后全为数字时不处理）
                    if (!(word.contains('一') && word.filter { it != '一' }.all { it.isDigit() })) {
                        for (index in word.indices) {
                            if (word[index] != '一') {
                                continue
                            }
                            // Checks run in this order: V一V becomes neutral, 第一 keeps tone 1, and
                            // before a tone-4 syllable 一 takes tone 2 (一定 yi1 ding4 → yi2). Before
                            // a character in PhoneSets.punctuation it is unchanged; otherwise it takes
                            // tone 4 (一天 yi1 tian1 → yi4). A 一 at the end of the word is left as
                            // is.
                            if (word.length == 3 && word[1] == '一' && word[0] == word[2]) {
                                sandhiFinals[1] = sandhiFinals[1].dropLast(1) + "5"
                            } else if (word.startsWith("第一") && index == 1) {
                                sandhiFinals[index] = sandhiFinals[index].dropLast(1) + "1"
                            } else if (index + 1 < sandhiFinals.size) {
                                val nextChar = word[index + 1]
                                if (sandhiFinals[index + 1].last() == '4') {
                                    sandhiFinals[index] = sandhiFinals[index].dropLast(1) + "2"
                                } else if (PhoneSets.punctuation.contains(nextChar.toString())) {
                                    sandhiFinals[index] = sandhiFinals[index]
                                } else {
                                    sandhiFinals[index] = sandhiFinals[index].dropLast(1) + "4"
                                }
                            }
                        }
                    }

                    // 叠字轻声
                    for (index in word.indices) {
                        // A character equal to the one before it turns neutral when the tag starts
                        // with n, v or a and the word is not in neutralTone. Example: 妈妈 tagged n
                        // gives ma1 ma5.
                        if (index - 1 >= 0 && word[index] == word[index - 1] &&
                            setOf('n', 'v', 'a').contains(wordPos.first()) &&
                            !neutralTone.contains(word)
                        ) {
                            sandhiFinals[index] = sandhiFinals[index].dropLast(1) + "5"
                        }
                    }

                    // 语气词轻声
                    val lastChar = word.lastOrNull()
                    // The particle rule and the 的/地/得 rule both edit only the last final, so a
                    // word matching both still ends with a single tone 5.
                    if (lastChar != null && "吧呢啊呐噻嘛吖嗨呐哦哒额滴哩哟喽啰耶喔诶".contains(lastChar)) {
                        sandhiFinals[sandhiFinals.lastIndex] = sandhiFinals.last().dropLast(1) + "5"
                    }
                    if (word.endsWith("的") || word.endsWith("地") || word.endsWith("得")) {
                        sandhiFinals[sandhiFinals.lastIndex] = sandhiFinals.last().dropLast(1) + "5"
                    }

                    // “们”、“子” 结尾
                    if (word.length > 1 && listOf('们', '子').contains(word.last()) &&
                        setOf("r", "n").contains(wordPos) && !neutralTone.contains(word)
                    ) {
                        sandhiFinals[sandhiFinals.lastIndex] = sandhiFinals.last().dropLast(1) + "5"
                    }

                    // 方位词
                    if (word.length > 1 && listOf('上', '下', '里').contains(word.last()) &&
                        setOf("s", "l", "f").contains(wordPos)
                    ) {
                        sandhiFinals[sandhiFinals.lastIndex] = sandhiFinals.last().dropLast(1) + "5"
                    }

                    // 趋向词
                    if (word.length > 1 && listOf('来', '去').contains(word.last()) &&
                        listOf('上', '下', '进', '出', '回', '过', '起', '开').contains(word[word.length - 2])
                    ) {
                        sandhiFinals[sandhiFinals.lastIndex] = sandhiFinals.last().dropLast(1) + "5"
                    }

                    // 量词 “个”
                    val gePos = word.indexOf('个')
                    if (gePos >= 1 && (word[gePos - 1].isDigit() || "几有两半多各整每做是".contains(word[gePos - 1]))) {
                        sandhiFinals[gePos] = sandhiFinals[gePos].dropLast(1) + "5"
                    } else if (word == "个") {
                        sandhiFinals[gePos] = sandhiFinals[gePos].dropLast(1) + "5"
                    } else if (secondNeutralTone.contains(word) ||
                        secondNeutralTone.contains(word.takeLast(2))
                    ) {
                        sandhiFinals[sandhiFinals.lastIndex] = sandhiFinals.last().dropLast(1) + "5"
                    }

                    // 按拆分后的前后两段分别处理轻声
                    val wordList = toneSandhi.splitWords(word)
                    val firstLength = wordList[0].length
                    val xWordList = sandhiFinals.subList(0, firstLength).toMutableList()
                    val yWordList = sandhiFinals.subList(firstLength, sandhiFinals.size).toMutableList()
                    listOf(xWordList, yWordList).forEachIndexed { index, item ->
                        if (secondNeutralTone.contains(wordList[index]) ||
                            secondNeutralTone.contains(wordList[index].takeLast(2))
                        ) {
                            val lastIndex = item.lastIndex
                            item[lastIndex] = item[lastIndex].dropLast(1) + "5"
                        }
                    }
                    sandhiFinals.clear()
                    sandhiFinals.addAll(xWordList)
                    sandhiFinals.addAll(yWordList)

                    // Third-tone sandhi runs after all the neutral-tone rules, so a syllable
                    // already set to 5 no longer counts as tone 3. Two syllables: 你好 ni3 hao3
                    // becomes ni2 hao3.
                    if (sandhiFinals.size == 2 && sandhiFinals.all { it.last() == '3' }) {
                        // 两个字都是三声时，第一个字变二声
                        sandhiFinals[0] = sandhiFinals[0].dropLast(1) + "2"
                    } else if (sandhiFinals.size == 3) {
                        // 三个字按拆分方式变调
                        if (ModelHolder.allThirdTone(finals)) {
                            // For three syllables all in tone 3, the split decides the change: a
                            // 1+2 split raises only the middle syllable, a 2+1 split raises the
                            // first two, and any other first length changes nothing.
                            when (toneSandhi.splitWords(word)[0].length) {
                                1 -> sandhiFinals[1] = sandhiFinals[1].dropLast(1) + "2"
                                2 -> {
                                    sandhiFinals[0] = sandhiFinals[0].dropLast(1) + "2"
                                    sandhiFinals[1] = sandhiFinals[1].dropLast(1) + "2"
                                }
                            }
                        }
                    } else if (sandhiFinals.size == 4) {
                        // 四个字拆成前后两组分别处理
                        val firstPair = sandhiFinals.subList(0, 2).toMutableList()
                        val secondPair = sandhiFinals.subList(2, 4).toMutableList()
                        if (ModelHolder.allThirdTone(firstPair)) {
                            firstPair[0] = firstPair[0].dropLast(1) + "2"
                        }
                        if (ModelHolder.allThirdTone(secondPair)) {
                            secondPair[0] = secondPair[0].dropLast(1) + "2"
                        }
                        sandhiFinals.clear()
                        sandhiFinals.addAll(firstPair)
                        sandhiFinals.addAll(secondPair)
                    }
                }

                // 音素映射
                for ((initialPart, finalPart) in initials.zip(finals)) {
                    val syllable = initialPart + finalPart

                    // 标点直接映射
                    if (initialPart == finalPart && punctuation.contains(initialPart)) {
                        phones.add(initialPart)
                        tones.add(0)
                        word2ph.add(1)
                        continue
                    }
                    if (initialPart.firstOrNull() in 'A'..'Z') {
                        // 大写字母逐个映射
                        for (letter in initialPart) {
                            val letterPhones = letterPhoneMap[letter.toString().uppercase()] ?: listOf(",")
                            phones.addAll(letterPhones)
                            // Each letterToneMap entry must be as long as its letterPhoneMap entry (e.g.
                            // "W" has four phones and four tones), or the tone list drifts out of
                            // line with the phones. A character with no entry gets the phone ","
                            // and tone 1.
                            val letterTones = letterToneMap[letter.toString()] ?: List(letterPhones.size) { 1 }
                            tones.addAll(letterTones)
                            word2ph.add(letterPhones.size)
                        }
                    } else {
                        // 拼音映射，无有效声调时按轻声处理
                        val toneChar = finalPart.lastOrNull()
                        val originalTone = if (toneChar != null && toneChar in '1'..'5') toneChar.digitToInt() else 5
                        val (phoneList, tone) = toPinyinPair(originalTone, syllable, pinyinDict)
                        phones.addAll(phoneList)
                        tones.addAll(List(phoneList.size) { tone })
                        word2ph.add(phoneList.size)
                    }
                }
            }
        }
        // One "_" boundary phone with tone 0 and count 1 is added at each end. Input with no
        // non-blank sentence therefore yields three lists of two entries each.
        return G2PResult(
            listOf("_") + (phones + listOf("_")),
            listOf(0) + (tones + listOf(0)),
            listOf(1) + (word2ph + listOf(1))
        )
    }
}
