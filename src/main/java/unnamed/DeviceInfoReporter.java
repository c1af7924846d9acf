/*
 * Gathers locale, time zone, screen, app version, OS level and package data into a JSON object,
 * and POSTs it as a form body to the URL from AppConfigStore.getReportUrl. sendRequest returns the
 * response body as a string. It performs blocking network I/O on the calling thread. Any
 * exception, error or non-200 status makes it return an empty string. The version read from
 * AppConfigStore decides whether manufacturer and extends data are also sent.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrobex.baseadlib.AdModule;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReporter {

    /**
     * buildParams reads these keys by index 0 to 10, so their order must match those put calls.
     */
    private String[] paramKeys = {"loc", "tzo", "lan", "suc", "ron", "ven", "pve", "apm", "density", "manu", "extends"};

    private Context context;
    private String packageName = "app_name";

    public DeviceInfoReporter(Context context) {
        this.context = context;
        // Replaces the placeholder default with the real package name, which is sent under key
        // "apm".
        packageName = context.getPackageName();
    }

    /*
     * 上报设备信息并返回服务器响应
     */
    public String sendRequest() {
        HttpURLConnection urlConnection = null;
        String resultStr = "";
        OutputStream out = null;
        InputStreamReader in = null;
        try {

            // The URL is read from AppConfigStore on every call, so changes to the stored URL
            // apply on the next request.
            URL reportUrl = new URL(AppConfigStore.getReportUrl(context));
            urlConnection = (HttpURLConnection) reportUrl.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Charset", "utf-8");

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            String resolution = dm.widthPixels + "X" + dm.heightPixels;
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;

            // The success field is always sent as 0 from here.
            String param = buildParams(0, resolution, versionCode);
            // buildParams always returns a non-null string, so this branch always runs.
            if (param != null) {
                out = urlConnection.getOutputStream();
                // getBytes uses the platform default charset. Writing the body before
                // getResponseCode matters because the request is only completed when the response
                // is requested.
                out.write(param.getBytes());

                int code = urlConnection.getResponseCode();
                // Any other status leaves resultStr empty and skips reading the body.
                if (HttpURLConnection.HTTP_OK == code) {
                    in = new InputStreamReader(urlConnection.getInputStream());
                    char[] buffer = new char[8 * 1024];
                    int hasRead;
                    StringBuffer result = new StringBuffer();
                    // Reads the body in 8K-character chunks until end of stream. The
                    // InputStreamReader decodes with the platform default charset.
                    while ((hasRead = in.read(buffer)) != -1) {
                        result.append(buffer, 0, hasRead);
                    }
                    resultStr = result.toString();
                    if (AdModule.debug) {
                        Log.e("result", resultStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
                if (null != in) {
                    in.close();
                }
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultStr;
    }

    /**
     * Returns "version=<v>&data=<json>". The JSON is appended as is, without URL encoding.
     * Example: version 3 gives a string starting with "version=3&data={".
     */
    private String buildParams(int success, String resolution, int versionCode) {
        JSONObject data = new JSONObject();
        int version = AppConfigStore.getVersion(context);
        try {
            data.put(paramKeys[0], Locale.getDefault().getCountry());
            // Pattern "Z" formats the offset as a sign plus four digits. The sign is then replaced
            // by a letter: "+0800" becomes "p0800" and "-0500" becomes "n0500".
            SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.ENGLISH);
            String timeZoneOffset = sdf.format(System.currentTimeMillis());
            if (timeZoneOffset.startsWith("-")) {
                timeZoneOffset = timeZoneOffset.replace("-", "n");
            } else if (timeZoneOffset.startsWith("+")) {
                timeZoneOffset = timeZoneOffset.replace("+", "p");
            }
            data.put(paramKeys[1], timeZoneOffset);
            data.put(paramKeys[2], Locale.getDefault().getLanguage());
            data.put(paramKeys[3], success);
            data.put(paramKeys[4], resolution);
            data.put(paramKeys[5], versionCode);
            data.put(paramKeys[6], Build.VERSION.SDK_INT);
            data.put(paramKeys[7], packageName);
            data.put(paramKeys[8], context.getResources().getDisplayMetrics().density);
            // Only configuration version 3 adds the lowercased manufacturer and the stored extends
            // data.
            if (version == 3) {
                data.put(paramKeys[9], (Build.MANUFACTURER + "").toLowerCase());
                data.put(paramKeys[10], AppConfigStore.getExtendsData(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dataString = data.toString();
        StringBuffer params = new StringBuffer();
        params.append("version=" + version)
                .append("&")
                .append("data=")
                .append(dataString);

        return params.toString();
    }

}
