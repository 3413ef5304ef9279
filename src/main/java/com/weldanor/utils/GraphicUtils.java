/*
 * Holds two display helpers. The first looks up a colour resource id from a numeric indicator id.
 * The second builds an HTML page that loads an advert script and sizes its viewport from the
 * screen metrics, tablet status and orientation.
 */
package com.weldanor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public class GraphicUtils {
    /**
     * Only the listed ids get their own colour; any other id returns indic_color_default.
     */
    public static int getIndicatorColor(int id){
        switch(id){
            case 10: return R.color.indic_color_10;
            case 17: return R.color.indic_color_17;
            case 18: return R.color.indic_color_18;
            case 19: return R.color.indic_color_19;
            case 20: return R.color.indic_color_20;
            case 3887712: return R.color.indic_color_3887712;
            case 4942681: return R.color.indic_color_4942681;
            case 6491370: return R.color.indic_color_6491370;
            case 6491371: return R.color.indic_color_6491371;
            case 10563193: return R.color.indic_color_10563193;
            case 26389095: return R.color.indic_color_26389095;
            case 12061453: return R.color.indic_color_12061453;
            case 20088171: return R.color.indic_color_20088171;
            case 26558240: return R.color.indic_color_26558240;
            default: return R.color.indic_color_default;
        }
    }

    public static String calculateHtmlAdvertsLink(Context context, String url, boolean forList) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        String scale = ".6";
        // The condition reduces to isTablet alone, so tablets get scale "1" whether or not forList
        // is set, and other devices keep ".6".
        if ((Utils.isTablet(context) && forList) || Utils.isTablet(context))
            scale = "1";

        // The leading quote opens the meta tag's content attribute, and the \" after
        // target-densityDpi closes it. xdpi is a float, so 320 dpi prints as width=320.0.
        String width = String.format("\"width=%s", dm.xdpi);

        String initialScale = scale;

        // W poziomie przy liście mniejsza skala początkowa
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && forList) {
            // Example: a phone in landscape showing a list gets initial-scale=.3 and a tablet gets
            // .5; portrait, or forList false, keeps the scale chosen above.
            if(Utils.isTablet(context))
                initialScale = ".5";
            else
                initialScale = ".3";
        }

        String head = String.format(Utils.PL, "<head><meta name=\"viewport\" content=%s, initial-scale=%s, user-scalable=no, target-densityDpi=%d\"/></head>",
                width, initialScale, dm.densityDpi);

        String body = String.format("<body style='margin:0;padding:0;'>%s<center><script src=\"%s\"></script><center></body>", head, url);

        Log.d("HTML_ADVERT", body);

        return body;
    }
}
