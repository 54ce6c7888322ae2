/*
 * Converts Chinese text to upper-case pinyin with HanziToPinyin, either as the joined spelling of
 * every token or, through getInitials, as the first letter of each character's spelling.
 */
package com.telvilix.mhsdk.util.pinyin;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Locale;

public class PinyinUtils {


    @NonNull
    public static String toPinyin(String chinese){

        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chinese);

        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2 tokens take their converted text, all others their source text
                if (2 == token.type) {
                    sb.append(token.target);

                } else {
                    sb.append(token.source);
                }
            }
        }
        // Upper-casing uses the device's default locale, so the result can vary with that setting.
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Converts one character at a time, so input of n characters yields at most n letters; a
     * character whose conversion comes back empty adds nothing.
     */
    public static String getInitials(String chinese) {
        String strRet ="";
        for (int i=0; i < chinese.length(); i++) {
            String str = toPinyin(chinese.substring(i,i+1));
            if (str.length() > 0)
                strRet += str.charAt(0);
        }
        return strRet.toUpperCase(Locale.getDefault());
    }

}
