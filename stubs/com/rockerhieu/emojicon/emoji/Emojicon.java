// Stands in for the emojicon library's Emojicon: one emoji as a string.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

    private final String mEmoji;

    private Emojicon(String emoji) {
        mEmoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public String getEmoji() {
        return mEmoji;
    }
}
