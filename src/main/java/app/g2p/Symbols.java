package app.g2p;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The synthesizer's symbol table: the pad "_" (id 0), the punctuation marks, the phones of the
 * pinyin table (tts_models/preprocess/opencpop-strict.txt) and the extra ones the spelled-out
 * letters use.
 */
public final class Symbols {
    public static final Map<String, Integer> symbolToId;

    static {
        List<String> symbols = new ArrayList<>();
        symbols.add("_");
        symbols.addAll(PhoneSets.punctuation);
        Collections.addAll(symbols, ("AA EE OO a ai an ang ao b c ch d e ei en eng er f g h i i0 ia ian iang iao ie in ing"
                + " io iong iou ir j k l m n o ong ou p q r s sh t u ua uai uan uang uei uen ueng uo v van ve vn w x y z zh"
                + " E iu").split(" "));
        Map<String, Integer> ids = new HashMap<>();
        for (int i = 0; i < symbols.size(); i++) {
            ids.put(symbols.get(i), i);
        }
        symbolToId = Collections.unmodifiableMap(ids);
    }

    private Symbols() {
    }

    /** [item, a, item, b, item]: the item before, between and after the elements. */
    public static <T> ArrayList<T> intersperse(List<T> list, T item) {
        ArrayList<T> result = new ArrayList<>(list.size() * 2 + 1);
        result.add(item);
        for (T element : list) {
            result.add(element);
            result.add(item);
        }
        return result;
    }
}
