package textnorm;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Spells numbers out in Chinese for the speech front end (ChineseTextProcessor.normalize and its
 * unit formatters).
 */
public final class TextNormalizer {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String[] SMALL_UNITS = {"", "十", "百", "千"};
    private static final String[] SECTION_UNITS = {"", "万", "亿", "万亿"};
    private static final String MEASURE_WORDS = "个|位|名|只|条|张|本|件|次|岁|元|块|角|天|周|小时|分钟|秒|人|种|家|层|台|辆"
            + "|页|篇|首|部|句|倍|号|点|斤|双|对|套|颗|棵|支|杯|瓶|碗|年";

    /**
     * Where no unit gives a number its value (a year, a bare number), an integer of at least this
     * many digits is read digit by digit, as codes and years are.
     */
    public final int digitRunLength;

    /** A number followed by a measure word: the number is group 1, the measure word group 3. */
    public final Lazy<String> measureWordPattern = LazyKt.lazy(() -> "(-?(?:\\d+\\.)?\\d+)(\\s*)(" + MEASURE_WORDS + ")");

    public TextNormalizer(int digitRunLength) {
        this.digitRunLength = digitRunLength;
    }

    /**
     * "-12.5" gives 负十二点五. An amount (a number before a unit) is always read as a value;
     * otherwise a long integer, or one with leading zeros, is read digit by digit.
     */
    public static String convert(TextNormalizer normalizer, String number, boolean amount) {
        StringBuilder sb = new StringBuilder();
        String text = number.trim();
        if (text.startsWith("-")) {
            sb.append('负');
            text = text.substring(1);
        }
        int point = text.indexOf('.');
        String integer = point < 0 ? text : text.substring(0, point);
        boolean byDigit = integer.length() > 16 || (integer.length() > 1 && integer.charAt(0) == '0')
                || (!amount && integer.length() >= normalizer.digitRunLength);
        sb.append(byDigit ? digits(integer) : cardinal(integer));
        if (point >= 0) {
            sb.append('点').append(digits(text.substring(point + 1)));
        }
        return sb.toString();
    }

    private static String digits(String number) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            sb.append(DIGITS.charAt(number.charAt(i) - '0'));
        }
        return sb.toString();
    }

    /** 10010 gives 一万零一十, 15 gives 十五. */
    private static String cardinal(String number) {
        if (number.isEmpty() || number.matches("0+")) {
            return "零";
        }
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        boolean sectionHasDigit = false;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(i) - '0';
            int power = number.length() - 1 - i;
            if (digit == 0) {
                pendingZero = true;
            } else {
                if (pendingZero && sb.length() > 0) {
                    sb.append('零');
                }
                pendingZero = false;
                sectionHasDigit = true;
                sb.append(DIGITS.charAt(digit)).append(SMALL_UNITS[power % 4]);
            }
            if (power % 4 == 0) {
                if (sectionHasDigit) {
                    sb.append(SECTION_UNITS[power / 4]);
                }
                sectionHasDigit = false;
            }
        }
        return sb.indexOf("一十") == 0 ? sb.substring(1) : sb.toString();
    }
}
