package app.service;

import java.util.Locale;

/**
 * Play times as "mm:ss", and the clean-up of names typed into text fields.
 */
public class TimeUtils {

    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The text without its white space.
     */
    public static String trimText(String text) {
        return text.replaceAll("\\s", "");
    }

    /**
     * The text without emoji and other symbols outside the basic plane or in the symbol blocks.
     */
    public static String filterEmoji(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            boolean emoji = Character.charCount(cp) > 1
                    || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
            if (!emoji) {
                sb.appendCodePoint(cp);
            }
        }
        return sb.toString();
    }
}
