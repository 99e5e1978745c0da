package com.yoyo.ad.utils;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's text helper: not the real SDK; wraps a TextView's text by measuring it
 * with the view's Paint.
 */
public class StringUtil {

    /**
     * Returns the view's text with '\n' inserted so that no line is wider than width pixels
     * (a single character wider than the line still gets a line of its own). Existing line breaks
     * are kept; indent starts each inserted line. A width of 0 or less leaves the text unchanged.
     */
    public static String autoSplitText(TextView textView, int width, String indent) {
        String text = textView.getText().toString();
        if (width <= 0) {
            return text;
        }
        Paint paint = textView.getPaint();
        String pad = indent == null ? "" : indent;
        if (paint.measureText(pad) >= width) {
            pad = "";
        }
        String[] paragraphs = text.replace("\r", "").split("\n", -1);
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                out.append('\n');
            }
            String paragraph = paragraphs[p];
            StringBuilder line = new StringBuilder();
            boolean lineHasText = false;
            int i = 0;
            while (i < paragraph.length()) {
                int end = i + Character.charCount(paragraph.codePointAt(i));
                String ch = paragraph.substring(i, end);
                if (lineHasText && paint.measureText(line + ch) > width) {
                    out.append(line).append('\n');
                    line.setLength(0);
                    line.append(pad);
                }
                line.append(ch);
                lineHasText = true;
                i = end;
            }
            out.append(line);
        }
        return out.toString();
    }
}
