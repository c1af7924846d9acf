/*
 * Starts the DuAdNetwork SDK at most once per process, with a JSON config built from the placement
 * ids that the ad adapters pass in. The static initialized flag turns later calls into no-ops, and
 * it is set only after init returns.
 */
package com.obrobex.baidu;

import android.content.Context;

import com.duapps.ad.base.DuAdNetwork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu adx Initializer
 */
public class BaiduAdInitializer {
    public static final String cardClassName = BaiduNativeCard.class.getName();
    public static final String bannerClassName = BaiduNativeBanner.class.getName();

    private static boolean initialized = false;

    public static void init(Context context, ArrayList<Integer> ids) {
        try {
            if (!initialized) {
                DuAdNetwork.init(context.getApplicationContext(), buildConfig(context, ids));
                initialized = true;
            }
        } catch (Throwable e) {
            // Failures are only printed. Because initialized stays false, the next call tries
            // again; a null ids list ends up here too, as a NullPointerException from the loop in
            // buildConfig.
            e.printStackTrace();
        }
    }

    // Builds {"native":[{"pid":"<id>"}, ...],"list":[]} from the given placement ids
    private static String buildConfig(Context context, ArrayList<Integer> ids) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Integer id : ids) {
                JSONObject placement = new JSONObject();
                // Ids are stored as strings, so 123 becomes {"pid":"123"}.
                placement.put("pid", id + "");

                jsonArray.put(placement);
            }
            jsonObject.put("native", jsonArray);
            jsonObject.put("list", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
