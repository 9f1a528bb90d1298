/*
 * Static helpers for loading PNGs from the jar root, drawing bounded random numbers, splitting
 * text into lines that fit a pixel width, and cutting text between two markers. The only shared
 * state is one Random.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Utils {
    private static Random random = new Random();

    /**
     * On IOException, prints a console message with the name and returns null, so callers must
     * cope with a null image.
     */
    public static Image loadImage(String name) {
        Image result = null;
        try {
            result = Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (IOException e) {
            System.out.println(new StringBuffer("不能装载图片：").append(name).toString());
        }
        return result;
    }

    public static int randomInt(int max) {
        // Masking the sign bit keeps the value non-negative, where Math.abs would leave
        // Integer.MIN_VALUE negative. So max 5 yields 0 to 4, and max 0 throws
        // ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % max;
    }

    /**
     * Greedy line breaking: breakPos carries over as the first guess for the next line and is
     * shrunk or grown until the prefix just fits. It never drops below one character, so the loop
     * always progresses. A newline at index 1 or later whose prefix fits ends the line there.
     * Lines are trimmed, and empty text gives an empty array.
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        String remaining = text;
        int breakPos = 1;
        while (!remaining.equals("")) {
            int nlIdx;
            if ((nlIdx = remaining.indexOf('\n')) > 0 && font.stringWidth(remaining.substring(0, nlIdx)) < maxWidth) {
                lines.addElement(remaining.substring(0, nlIdx));
                remaining = remaining.substring(nlIdx + 1);
                breakPos = nlIdx + 1;
            } else {
                if (breakPos >= remaining.length()) {
                    breakPos = remaining.length();
                }
                if (font.stringWidth(remaining.substring(0, breakPos)) > maxWidth) {
                    while (breakPos > 1 && font.stringWidth(remaining.substring(0, breakPos)) > maxWidth) {
                        breakPos--;
                    }
                } else {
                    while (breakPos < remaining.length() && font.stringWidth(remaining.substring(0, breakPos + 1)) <= maxWidth) {
                        breakPos++;
                    }
                }
                lines.addElement(remaining.substring(0, breakPos));
                remaining = remaining.substring(breakPos);
            }
        }
        String[] arr = new String[lines.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = lines.elementAt(i).toString().trim();
        }
        return arr;
    }

    /**
     * Returns the trimmed text after the first left marker and before the next right marker. An
     * empty marker means the start or end of the text, and a missing one gives "". For example,
     * "a[b]c" with "[" and "]" gives "b".
     */
    public static String substringBetween(String text, String left, String right, int hint) {
        String result = "";
        int startIndex = 0;
        int endIndex = text.length();
        if (!left.equals("")) {
            startIndex = text.indexOf(left);
        }
        if (!right.equals("")) {
            endIndex = text.indexOf(right, startIndex + left.length());
        }
        if (startIndex != -1 && endIndex != -1) {
            result = text.substring(startIndex + left.length(), endIndex);
        }
        return result.trim();
    }
}
