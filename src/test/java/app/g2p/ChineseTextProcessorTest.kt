/*
 * Checks Chinese text normalization, and the tones toPhonemes assigns after tone sandhi. The
 * processor is built from dictionary files copied out of the assets into filesDir.
 */
package app.g2p

import app.crash.ComponentUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChineseTextProcessorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val processor = run {
        // The processor takes file paths, so the dictionary assets are copied out to filesDir
        // first.
        ComponentUtils.copyAssetsRecursive(app.assets, "tts_models/preprocess/dict", app.filesDir.path, ByteArray(4096))
        val dict = "${app.filesDir}/tts_models/preprocess/dict"
        ChineseTextProcessor(app, "$dict/jieba.dict.utf8", "$dict/hmm_model.utf8", "$dict/user.dict.utf8", "$dict/idf.utf8", "$dict/stop_words.utf8")
    }

    /** The tone of each character of the text after sandhi, 0 for punctuation. */
    private fun tones(text: String): String {
        val result = processor.toPhonemes(text)
        val sb = StringBuilder()
        var next = 1
        // The sublist drops the first and last word2ph entries, and next starts at 1 to skip the
        // leading phone. Adding each character's phone count moves next past that character's
        // phones, so next - 1 is its last phone, whose tone is taken. For example, counts 2 and 2
        // read tones at indices 2 and 4.
        for (count in result.word2ph.subList(1, result.word2ph.size - 1)) {
            next += count
            sb.append(result.tones[next - 1])
        }
        return sb.toString()
    }

    @Test
    fun normalizeSpellsOutNumbersAndUnits() {
        assertEquals(
            "二零二四年三月五日,负五摄氏度,百分之五十,四分之三,十二点五公里,六十公里每小时,三个,一万零一十米,一三八零零一三八零零零",
            processor.normalize("2024年3月5日，-5℃，50%，3/4，12.5km，60km/h，3个，10010m，13800138000")
        )
    }

    @Test
    fun normalizeUnifiesPunctuationAndDropsOtherSigns() {
        assertEquals("'你好'!'真的'\u2026,恩-", processor.normalize("“你好”！（真的）…  嗯~😀"))
    }

    @Test
    fun toneSandhiRules() {
        assertEquals("23", tones("你好"))
        assertEquals("24", tones("不是"))
        assertEquals("41", tones("一天"))
        assertEquals("454", tones("看一看"))
        assertEquals("15", tones("妈妈"))
        assertEquals("25", tones("朋友"))
        assertEquals("223", tones("展览馆"))
        assertEquals("323", tones("纸老虎"))
        assertEquals("230", tones("你好."))
    }
}
