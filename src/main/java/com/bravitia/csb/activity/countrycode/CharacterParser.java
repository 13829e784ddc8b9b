/*
 * Converts a string one character at a time with pinyin4j, through a single lazily created
 * instance whose output format is fixed in the private constructor. Each character that has a
 * reading is replaced by its first reading, and every other character is copied unchanged.
 */
package com.bravitia.csb.activity.countrycode;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into their pinyin (lower case, no tones); other characters stay as
 * they are.
 */
public class CharacterParser {
    /**
     * Every call shares this one format object, and only the constructor configures it.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat( );

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return SafeMode.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches SafeMode. JVM class
     * initialization makes that happen once, even across threads.
     */
    private static class SafeMode {
        private static final CharacterParser INSTANCE = new CharacterParser( );
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder( );
        for (char c : chs.toCharArray( )) {
            String[] pinyins = null;
            try {
                // Returns null for a character that is not a Chinese character, which sends it to
                // the else branch.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The exception is logged and pinyins stays null, so the character is appended
                // unchanged.
                e.printStackTrace( );
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings yields several strings, and only the first is
                // kept.
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString( );
    }
}
