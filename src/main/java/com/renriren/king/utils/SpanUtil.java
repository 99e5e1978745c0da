/*
 * Highlights every match of a regular expression in a title by applying a foreground color span to
 * each matched range.
 */
package com.renriren.king.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.renriren.king.logger.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtil {

    private static final String TAG = SpanUtil.class.getSimpleName();

    public static SpannableString matcherTitle(CharSequence title, String pattern, int color) {
        SpannableString span = new SpannableString(title);
        if (!TextUtils.isEmpty(pattern)) {
            try {
                // The pattern is a regex, not literal text, so characters such as "." or "+" need
                // escaping. An invalid pattern is logged and the uncolored span is returned, as it
                // is for an empty pattern.
                Pattern keywordPattern = Pattern.compile(pattern);
                Matcher matcher = keywordPattern.matcher(span);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                Log.e(TAG, "matcherTitle Exception: " + e);
            }
        }
        return span;
    }

}
