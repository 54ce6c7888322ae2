package com.telvilix.mhsdk.util.pinyin;

import android.icu.text.Transliterator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Splits text into tokens and gives each Chinese character its pinyin, through Android's own ICU
 * transliteration (Han to Latin with the readings used for names, accents removed, upper case).
 */
public class HanziToPinyin {
    /**
     * ICU transliterators applied in order: Han to Latin with name readings, then accents to
     * ASCII, then upper case.
     */
    private static final String TRANSLITERATION = "Han-Latin/Names; Latin-Ascii; Any-Upper";

    private static HanziToPinyin instance;

    private final Transliterator transliterator;

    public static class Token {
        /** a run of Latin-1 characters; target is the source */
        public static final int LATIN = 1;
        /** one Chinese character; target is its pinyin */
        public static final int PINYIN = 2;
        /** any other character, kept as it is */
        public static final int UNKNOWN = 3;

        public int type;
        /** the original text */
        public String source;
        /** what the text reads as */
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        transliterator = Transliterator.getInstance(TRANSLITERATION);
    }

    /**
     * Built once, under the class lock; later calls share the one transliterator.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    /**
     * Spaces only separate tokens and are dropped; e.g. "张三 Li" gives ZHANG, SAN, Li.
     */
    @NonNull
    public ArrayList<Token> get(@Nullable String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            // Steps by code point, so a character outside the BMP, held in two chars, is read
            // whole.
            int codePoint = input.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            i += Character.charCount(codePoint);

            // Latin-1 characters other than space gather into one LATIN token, so "Li" stays a
            // single token.
            if (codePoint < 256 && codePoint != ' ') {
                latin.append(character);
                continue;
            }
            // Any other character first ends the current Latin run, so tokens keep the order of
            // the input.
            addLatin(tokens, latin);
            if (codePoint == ' ') {
                continue;
            }
            // Only Han characters are transliterated; one that comes back unchanged has no reading
            // and falls through to UNKNOWN.
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                String pinyin;
                // Every caller shares the one transliterator, so calls on it run one at a time.
                synchronized (transliterator) {
                    pinyin = transliterator.transliterate(character);
                }
                if (!pinyin.equals(character)) {
                    tokens.add(new Token(Token.PINYIN, character, pinyin));
                    continue;
                }
            }
            tokens.add(new Token(Token.UNKNOWN, character, character));
        }
        // Adds a Latin run that reaches the end of the input.
        addLatin(tokens, latin);
        return tokens;
    }

    private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String text = latin.toString();
            tokens.add(new Token(Token.LATIN, text, text));
            latin.setLength(0);
        }
    }
}
