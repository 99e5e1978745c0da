/*
 * Fills text templates by literal placeholder substitution, adding two random integers under
 * __RANDOM1__ and __RANDOM2__. getMacroResult draws both numbers and merges them into a copy of
 * the caller's replacements. It then runs replaceMacro over a title template and an optional
 * keyword template. getTitle and getSubtitle feed a RedPacketConfigBean's template, range and
 * keyword through it, then write the drawn number and filled keyword back onto that same bean.
 */
package com.renriren.king.utils;

import android.text.TextUtils;

import com.renriren.king.bean.RedPacketConfigBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MacroUtils {

    public static MacroResult getMacroResult(String template, int minValue1, int maxValue1, int minValue2, int maxValue2, Map<String, String> map, String keywordTemplate) {
        // Copying keeps the random keys out of the caller's map; a null map leaves only the random
        // placeholders to replace.
        Map<String, String> map1 = new HashMap<>();
        if (map != null) {
            map1.putAll(map);
        }
        MacroResult result = null;
        // An empty or null template returns null and draws nothing. Example: "Win __RANDOM1__
        // coins" with range 10..20 might draw 13 and yield "Win 13 coins".
        if (!TextUtils.isEmpty(template)) {
            result = new MacroResult();
            int random1 = getRandom(minValue1, maxValue1);
            int random2 = getRandom(minValue2, maxValue2);
            result.setRandom1(random1);
            result.setRandom2(random2);
            map1.put("__RANDOM1__", String.valueOf(random1));
            map1.put("__RANDOM2__", String.valueOf(random2));
            String content = replaceMacro(template, map1);
            result.setTitle(content);
            // The keyword uses the same drawn numbers as the title and stays null when there is no
            // keyword template.
            if (!TextUtils.isEmpty(keywordTemplate)) {
                String keyword = replaceMacro(keywordTemplate, map1);
                result.setKeyword(keyword);
            }
        }
        return result;
    }

    /**
     * Each non-empty key is replaced as plain text, not as a pattern, in the map's iteration
     * order, so a value that contains another key may or may not be replaced again.
     */
    public static String replaceMacro(String content, Map<String, String> map) {
        if (map != null) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    content = content.replace(key, entry.getValue());
                }
            }
        }
        return content;
    }

    /**
     * Both bounds are inclusive: 5..8 is 5 plus nextInt(4), giving 5 to 8. Because of Math.abs,
     * swapped bounds 8..5 give 8 to 11, and equal bounds always return that bound.
     */
    public static int getRandom(int minValue, int maxValue) {
        return minValue + new Random().nextInt(Math.abs(maxValue - minValue) + 1);
    }

    public static String getTitle(RedPacketConfigBean config, Map<String, String> map) {
        String result = "";
        if (config != null) {
            MacroResult macroResult = getMacroResult(config.getTitle(), config.getTitleRandomMinValue(), config.getTitleRandomMaxValue(), 0, 0,
                    map, config.getTitleKeyword());
            if (macroResult != null) {
                // This mutates the passed config, while a null config or empty title returns ""
                // and leaves it untouched. random2 is not read here because its range is 0..0.
                config.setTitleRandomValue(macroResult.getRandom1());
                config.setTitleFinalKeyword(macroResult.getKeyword());
                result = macroResult.getTitle();
            }
        }
        return result;
    }

    public static String getSubtitle(RedPacketConfigBean config, Map<String, String> map) {
        String result = "";
        if (config != null) {
            MacroResult macroResult = getMacroResult(config.getSubtitle(), config.getSubtitleRandomMinValue(), config.getSubtitleRandomMaxValue(), 0, 0,
                    map, config.getSubtitleKeyword());
            if (macroResult != null) {
                config.setSubtitleRandomValue(macroResult.getRandom1());
                config.setSubtitleFinalKeyword(macroResult.getKeyword());
                result = macroResult.getTitle();
            }
        }
        return result;
    }

    public static class MacroResult {
        private int random1;
        private int random2;
        private String title;
        private String keyword;

        public int getRandom1() {
            return random1;
        }

        public void setRandom1(int random1) {
            this.random1 = random1;
        }

        public int getRandom2() {
            return random2;
        }

        public void setRandom2(int random2) {
            this.random2 = random2;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }

}
