package com.syletia.vimomodule.VMTextEngine;

import java.util.ArrayList;
import java.util.List;

public class VMTextHelper {

    /**
     * One word of a text with the whitespace that follows it, at its position in the text.
     */
    public static class StringComp {
        public String mSubString;
        public int mStartIndex;
        public int mLength;

        public StringComp(String subString, int startIndex) {
            mSubString = subString;
            mStartIndex = startIndex;
            mLength = subString.length();
        }

        public void debugString(StringBuilder sb) {
            sb.append('[').append(mStartIndex).append(", ").append(mLength).append("] \"")
                    .append(mSubString.replace("\n", "\\n")).append("\"\n");
        }
    }

    /**
     * Splits the text into words, each carrying the whitespace after it, so the parts cover every
     * character in order. Leading whitespace stays with the first word.
     */
    public static List<StringComp> splitText(String text) {
        List<StringComp> comps = new ArrayList<>();
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            boolean end = i == text.length()
                    || (Character.isWhitespace(text.charAt(i - 1)) && !Character.isWhitespace(text.charAt(i)) && !text.substring(start, i).trim().isEmpty());
            if (end && i > start) {
                comps.add(new StringComp(text.substring(start, i), start));
                start = i;
            }
        }
        return comps;
    }
}
