/*
 * Averages eCPM values per ad type and scene, and maps scene numbers to the ECPM_AD_TYPE
 * constants. calculateAverageEcpm makes one stateless pass over a list of EcpmBean records and
 * returns string averages keyed by type and scene. getEcpmAdType is a separate lookup from a scene
 * number to one of the five type constants.
 */
package com.renriren.king.antifraud;

import com.blankj.utilcode.util.GsonUtils;
import com.renriren.king.logger.Log;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：计算ECPM均值
 */
public class EcpmUtils {
    private static final String TAG = EcpmUtils.class.getSimpleName();
    /**
     * Type codes returned by getEcpmAdType, which returns 0 for an unknown scene.
     */
    public static final int ECPM_AD_TYPE_SPLASH = 1;
    public static final int ECPM_AD_TYPE_NATIVE = 2;
    public static final int ECPM_AD_TYPE_INTERACTION = 3;
    public static final int ECPM_AD_TYPE_BANNER = 4;
    public static final int ECPM_AD_TYPE_REWARD = 5;

    public EcpmUtils() {
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a map from "adType_adScene" to
     * the average, formatted with two decimals. An exception in the loops is logged, and the map
     * built up to that point is returned.
     */
    public static Map<String, String> calculateAverageEcpm(List<EcpmBean> ecpms) {
        if (ecpms != null && ecpms.size() > 0) {
            Log.e(TAG, "===ECPM===calculateAverageEcpm ecpms = " + GsonUtils.toJson(ecpms));
            Map<String, String> resultMap = new HashMap<>();
            Map<String, Double> ecpmSumMap = new HashMap<>();
            Map<String, Integer> ecpmCountMap = new HashMap<>();

            try {
                for (EcpmBean ecpm : ecpms) {
                    // Records that share type and scene go into one bucket, so the sum and count
                    // maps always hold the same keys.
                    String key = ecpm.getAdType()+ "_" + ecpm.getAdScene();
                    if (ecpmSumMap.containsKey(key)) {
                        ecpmSumMap.put(key, ecpmSumMap.get(key) + ecpm.getEcpm());
                        ecpmCountMap.put(key, ecpmCountMap.get(key) + 1);
                    } else {
                        ecpmSumMap.put(key, ecpm.getEcpm());
                        ecpmCountMap.put(key, 1);
                    }
                }
                for (Map.Entry<String, Double> entry : ecpmSumMap.entrySet()) {
                    if (ecpmCountMap.containsKey(entry.getKey())) {
                        int count = ecpmCountMap.get(entry.getKey());
                        // Example: eCPMs 10.0 and 15.5 under key "2_3" give 25.5 / 2 = 12.75,
                        // which is stored as "12.75".
                        double average = entry.getValue() / count;
                        // Averages of zero or below get no entry, so a bucket of all-zero eCPMs is
                        // absent from the result.
                        if (average > 0) {
                            String ecpmAverage = new DecimalFormat("0.00").format(average);
                            resultMap.put(entry.getKey(), ecpmAverage);
                        }
                    }
                }
                Log.e(TAG, "===ECPM===calculateAverageEcpm ecpmAverageMap = " + GsonUtils.toJson(resultMap));
            } catch (Exception e) {
                Log.e(TAG, "===ECPM===calculateAverageEcpm error");
            }
            return resultMap;
        }
        return null;
    }

    /**
     * Scene 1 gives splash, 2 native, 3 banner, 4 or 5 interaction, and 6 reward; any other scene
     * gives 0.
     */
    public static int getEcpmAdType(int adScene) {
        if (adScene == 4 || adScene == 5) {
            return ECPM_AD_TYPE_INTERACTION;
        }
        else if (adScene == 2) {
            return ECPM_AD_TYPE_NATIVE;
        }
        else if (adScene == 1) {
            return ECPM_AD_TYPE_SPLASH;
        }
        else if (adScene == 6) {
            return ECPM_AD_TYPE_REWARD;
        }
        else if (adScene == 3) {
            return ECPM_AD_TYPE_BANNER;
        }
        else {
            return 0;
        }
    }
}
