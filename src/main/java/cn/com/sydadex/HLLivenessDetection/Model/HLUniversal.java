/*
 * Keeps one process-wide theme color as a static packed color int that starts at a fixed default;
 * setTotalThemeColorString replaces it, falling back to that default when the string is null,
 * empty or cannot be parsed.
 */
package cn.com.sydadex.HLLivenessDetection.Model;

import android.graphics.Color;

public class HLUniversal {

    private static Integer HL_TOTAL_THEME_COLOR = Color.parseColor("#2aaeeb");
    public static Integer getTotalThemeColor(){
        return HL_TOTAL_THEME_COLOR;
    }

    public static void setTotalThemeColorString(String color){
        Integer themeColor = Color.parseColor("#2aaeeb");
        if (color != null && color.length() > 0){
            try {
                themeColor = Color.parseColor(color);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        HL_TOTAL_THEME_COLOR = themeColor;
    }
}
