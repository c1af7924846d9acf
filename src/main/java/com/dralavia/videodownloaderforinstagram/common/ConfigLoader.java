/*
 * Lazily loads four string values from a serialized, encoded JSON asset and caches them in static
 * fields. Each getter checks only its own field and, when it is empty, runs loadConfig, which
 * fills all four fields at once from the keys method_1 to method_4. If a load fails, the exception
 * is printed and the fields keep whatever they held, so the next getter call on an empty field
 * tries again.
 */
package com.dralavia.videodownloaderforinstagram.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.json.JSONObject;

import unnamed.DownloadUtils;

public class ConfigLoader {

    private static String primaryKey = "";
    private static String secondaryKey = "";
    private static String tertiaryKey = "";
    private static String quaternaryKey = "";

    public static String getPrimaryKey(Context context) {
        // Because optString yields an empty string for an absent key, a key missing from the JSON
        // leaves its field empty and makes this getter reload the asset on every call.
        if (TextUtils.isEmpty(primaryKey)) {
            loadConfig(context);
        }
        return primaryKey;
    }

    public static String getSecondaryKey(Context context) {
        if (TextUtils.isEmpty(secondaryKey)) {
            loadConfig(context);
        }
        return secondaryKey;
    }

    public static String getTertiaryKey(Context context) {
        if (TextUtils.isEmpty(tertiaryKey)) {
            loadConfig(context);
        }
        return tertiaryKey;
    }

    public static String getQuaternaryKey(Context context) {
        if (TextUtils.isEmpty(quaternaryKey)) {
            loadConfig(context);
        }
        return quaternaryKey;
    }

    // Reads the encoded JSON config stored as a serialized string in the "data" asset.
    private static void loadConfig(Context context) {
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            inputStream = context.getResources().getAssets().open("data");
            objectInputStream = new ObjectInputStream(inputStream);
            // The asset must hold a Java-serialized String; any other object makes this cast
            // throw, and the catch below swallows it.
            String encoded = (String) objectInputStream.readObject();
            final String decrypted = DownloadUtils.xorDecode(encoded);
            JSONObject jsonObject = new JSONObject(decrypted);
            primaryKey = jsonObject.optString("method_1");
            secondaryKey = jsonObject.optString("method_2");
            tertiaryKey = jsonObject.optString("method_3");
            quaternaryKey = jsonObject.optString("method_4");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream comes first; the separate close of inputStream still
            // releases the asset when the ObjectInputStream constructor threw.
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
