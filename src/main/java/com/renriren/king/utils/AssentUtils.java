/*
 * Reads a text file from the app's assets and returns its contents as one string.
 */
package com.renriren.king.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssentUtils {

    public static String getJsonFromAssent(Context context, String file){
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            // 获得assets资源管理器
            AssetManager assetManager = context.getAssets();
            // 使用IO流读取json文件内容
            bufferedReader = new BufferedReader(new InputStreamReader(
                    assetManager.open(file)));
            String line;
            // readLine drops line terminators and append adds none, so a file with the lines "{"
            // and "}" comes back as "{}".
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            // On any failure, such as a missing file, the error is printed and whatever was read
            // so far is returned, possibly an empty string.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    // Close failures are ignored so they cannot replace the result.
                    bufferedReader.close();
                } catch (IOException ioException) {

                }
            }
        }
        return builder.toString();
    }
}
