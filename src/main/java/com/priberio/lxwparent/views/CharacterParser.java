package com.priberio.lxwparent.views;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells Chinese characters in pinyin (lower case, no tones, no spaces) for sorting and
 * filtering by letter; other characters are kept as they are.
 */
public class CharacterParser {
    private Transliterator transliterator;

    public CharacterParser() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (RuntimeException | LinkageError e) {
            transliterator = null;
        }
    }

    public String getSelling(String chs) {
        if (chs == null) return "";
        String spelled = transliterator != null ? transliterator.transliterate(chs) : chs;
        return spelled.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
