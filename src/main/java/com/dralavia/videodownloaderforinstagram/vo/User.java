/*
 * Holds app-wide settings and counters in one lazily created instance and stores them as a single
 * JSON string under "user_info" in the preferences from AppPrefs. The constructor picks defaults
 * for guideFacebook and currentModule by whether the context is reported as a music app, then
 * parse overwrites fields with any stored values. save writes every field back, so callers change
 * fields through setters and then call save to keep them. The three enable flags switch back on
 * once their recorded error time is more than a week old.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FacebookModeChecker;
import unnamed.AppPrefs;

public class User {

  public static final int ORIENTATION_PORTRAIT = 0;
  public static final int ORIENTATION_LANDSCAPE = 1;

  /**
   * Single shared instance, created on the first getInstance call and then reused.
   */
  private static User user;

  public boolean isDebugEnable = false;

  private String bigCard = "";
  private String full = "";

  private boolean enableGa = true;
  private boolean enableFabric = true;
  private boolean enableMobvista = true;

  /**
   * Starts at construction time, but parse replaces it with 0 whenever stored JSON exists without
   * this key.
   */
  private long lastRequestFullAdTime = System.currentTimeMillis();
  private long fabricErrorTime;
  private long gaErrorTime;
  private long mobvistaErrorTime;
  private long lastShowFullAdTime;
  private long lastShowSplashAdTime;
  private int downloadFinishedNumber;
  private String downloadDir = "";
  private boolean hasShowFacebookVideoDialog;
  private int showUpdateDialogNumber;
  private boolean showRedDot;
  private boolean mute = false;
  private boolean downloadVideoCover;
  private int currentModule;
  private boolean guideFacebook;
  /**
   * Holds ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE; parse and the setter accept any int.
   */
  private int screenOrientation = ORIENTATION_PORTRAIT;
  private String supportInstagramJsonArray = "";

  /**
   * These defaults only hold when nothing is stored, since parse falls back to the same values for
   * the same mode.
   */
  private User(Context context) {
    if (FacebookModeChecker.isMusicApp(context)) {
      guideFacebook = false;
      currentModule = 1;
    } else {
      guideFacebook = true;
      currentModule = 0;
    }
    parse(context);
  }

  /**
   * The application context is passed on so the instance does not keep the caller's context.
   */
  public static User getInstance(Context context) {
    if (user == null) {
      user = new User(context.getApplicationContext());
    }
    return user;
  }

  /**
   * An empty stored string leaves every field at its default. Each key is read with an opt method,
   * so a missing or mistyped key gives the fallback named there instead of an error. A
   * JSONException can only come from a malformed string, in which case no field is set from
   * storage.
   */
  private void parse(Context context) {
    String userInfo = getUserInfo(context);
    if (!TextUtils.isEmpty(userInfo)) {
      try {
        JSONObject object = new JSONObject(userInfo);
        setBigCard(object.optString("big_card"));
        setFull(object.optString("full"));

        setEnableGa(object.optBoolean("enable_ga", true));
        setGaErrorTime(object.optLong("ga_error_time", 0));
        setEnableFabric(object.optBoolean("enable_fabric", true));
        setFabricErrorTime(object.optLong("fabric_error_time", 0));

        setEnableMobvista(object.optBoolean("enable_mobvista", true));
        setMobvistaErrorTime(object.optLong("mobvista_error_time", 0));
        setLastShowFullAdTime(object.optLong("last_show_full_ad_time", 0));
        setLastRequestFullAdTime(object.optLong("last_request_full_ad_time", 0));
        setLastShowSplashAdTime(object.optLong("last_show_splash_ad_time", 0));
        setDownloadFinishedNumber(object.optInt("download_finished_number", 0));
        // The stored key is "rename_download_dir" while the field is downloadDir; save writes the
        // same key, so both must change together.
        setDownloadDir(object.optString("rename_download_dir", ""));
        setHasShowFacebookVideoDialog(object.optBoolean("has_show_facebook_video_dialog", false));
        setShowUpdateDialogNumber(object.optInt("show_update_dialog_number", 0));
        setShowRedDot(object.optBoolean("show_red_dot", false));
        setMute(object.optBoolean("mute", false));
        setDownloadVideoCover(object.optBoolean("download_video_cover", false));
        setScreenOrientation(object.optInt("screen_orientation", ORIENTATION_PORTRAIT));
        setSupportInstagramJsonArray(object.optString("support_instagram", ""));

        // The mode check is repeated so the fallbacks for guideFacebook and currentModule match
        // the constructor's defaults for that mode.
        if (FacebookModeChecker.isMusicApp(context)) {
          setGuideFacebook(object.optBoolean("guide_facebook", false));
          setCurrentModule(object.optInt("current_module", 1));
        } else {
          setGuideFacebook(object.optBoolean("guide_facebook", true));
          setCurrentModule(object.optInt("current_module", 0));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds a fresh JSON object from all fields and stores it in one write, replacing the previous
   * string. The flags are read through isEnableGa and its siblings, so a flag whose error time is
   * over a week old is saved as true. An exception while building the object is printed and
   * nothing is saved.
   */
  public void save(Context context) {
    JSONObject object = new JSONObject();
    try {
      object.put("big_card", getBigCard());
      object.put("full", getFull());

      object.put("enable_ga", isEnableGa());
      object.put("ga_error_time", getGaErrorTime());
      object.put("enable_fabric", isEnableFabric());
      object.put("fabric_error_time", getFabricErrorTime());
      object.put("enable_mobvista", isEnableMobvista());
      object.put("mobvista_error_time", getMobvistaErrorTime());
      object.put("last_show_full_ad_time", getLastShowFullAdTime());
      object.put("last_request_full_ad_time", getLastRequestFullAdTime());
      object.put("last_show_splash_ad_time", getLastShowSplashAdTime());
      object.put("download_finished_number", getDownloadFinishedNumber());
      object.put("rename_download_dir", getDownloadDir());
      object.put("has_show_facebook_video_dialog", isHasShowFacebookVideoDialog());
      object.put("show_update_dialog_number", getShowUpdateDialogNumber());
      object.put("show_red_dot", isShowRedDot());
      object.put("mute", isMute());
      object.put("download_video_cover", isDownloadVideoCover());

      object.put("current_module", getCurrentModule());
      object.put("guide_facebook", isGuideFacebook());
      object.put("screen_orientation", getScreenOrientation());
      object.put("support_instagram", getSupportInstagramJsonArray());

      saveUser(context, object.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void saveUser(Context context, String json) {
    AppPrefs.getPrefs(context).edit().putString("user_info", json).apply();
  }

  /**
   * Returns the string that save writes; an absent key gives the empty string, which parse treats
   * as nothing stored.
   */
  private String getUserInfo(Context context) {
    return AppPrefs.getPrefs(context).getString("user_info", "");
  }

  // re-enabled one week after the last recorded error
  public boolean isEnableMobvista() {
    // With the default error time of 0, the difference is the whole current time, far above
    // 604800000, so the flag reads true. A false setting only holds while the error time lies
    // within the last week. The check also writes true back into the field.
    if (System.currentTimeMillis() - getMobvistaErrorTime() > 604800000L) {
      enableMobvista = true;
    }
    return enableMobvista;
  }

  public void setEnableMobvista(boolean enableMobvista) {
    this.enableMobvista = enableMobvista;
  }

  /**
   * Same one-week rule as isEnableMobvista, keyed on fabricErrorTime.
   */
  public boolean isEnableFabric() {
    if (System.currentTimeMillis() - getFabricErrorTime() > 604800000L) {
      enableFabric = true;
    }
    return enableFabric;
  }

  public void setEnableFabric(boolean enableFabric) {
    this.enableFabric = enableFabric;
  }

  /**
   * Same one-week rule as isEnableMobvista, keyed on gaErrorTime.
   */
  public boolean isEnableGa() {
    if (System.currentTimeMillis() - getGaErrorTime() > 604800000L) {
      enableGa = true;
    }
    return enableGa;
  }

  public void setEnableGa(boolean enableGa) {
    this.enableGa = enableGa;
  }

  public int getDownloadFinishedNumber() {
    return downloadFinishedNumber;
  }

  public void setDownloadFinishedNumber(int downloadFinishedNumber) {
    this.downloadFinishedNumber = downloadFinishedNumber;
  }

  public long getLastShowFullAdTime() {
    return lastShowFullAdTime;
  }

  public void setLastShowFullAdTime(long lastShowFullAdTime) {
    this.lastShowFullAdTime = lastShowFullAdTime;
  }

  public String getDownloadDir() {
    return downloadDir;
  }

  public void setDownloadDir(String downloadDir) {
    this.downloadDir = downloadDir;
  }

  public long getLastRequestFullAdTime() {
    return lastRequestFullAdTime;
  }

  public void setLastRequestFullAdTime(long lastRequestFullAdTime) {
    this.lastRequestFullAdTime = lastRequestFullAdTime;
  }

  public long getFabricErrorTime() {
    return fabricErrorTime;
  }

  public void setFabricErrorTime(long fabricErrorTime) {
    this.fabricErrorTime = fabricErrorTime;
  }

  public long getGaErrorTime() {
    return gaErrorTime;
  }

  public void setGaErrorTime(long gaErrorTime) {
    this.gaErrorTime = gaErrorTime;
  }

  public long getMobvistaErrorTime() {
    return mobvistaErrorTime;
  }

  public void setMobvistaErrorTime(long mobvistaErrorTime) {
    this.mobvistaErrorTime = mobvistaErrorTime;
  }

  public long getLastShowSplashAdTime() {
    return lastShowSplashAdTime;
  }

  public void setLastShowSplashAdTime(long lastShowSplashAdTime) {
    this.lastShowSplashAdTime = lastShowSplashAdTime;
  }

  public boolean isHasShowFacebookVideoDialog() {
    return hasShowFacebookVideoDialog;
  }

  public void setHasShowFacebookVideoDialog(boolean hasShowFacebookVideoDialog) {
    this.hasShowFacebookVideoDialog = hasShowFacebookVideoDialog;
  }

  public int getShowUpdateDialogNumber() {
    return showUpdateDialogNumber;
  }

  public void setShowUpdateDialogNumber(int showUpdateDialogNumber) {
    this.showUpdateDialogNumber = showUpdateDialogNumber;
  }

  public boolean isShowRedDot() {
    return showRedDot;
  }

  public void setShowRedDot(boolean showRedDot) {
    this.showRedDot = showRedDot;
  }

  public boolean isMute() {
    return mute;
  }

  public void setMute(boolean mute) {
    this.mute = mute;
  }

  public boolean isDownloadVideoCover() {
    return downloadVideoCover;
  }

  public void setDownloadVideoCover(boolean downloadVideoCover) {
    this.downloadVideoCover = downloadVideoCover;
  }

  public int getCurrentModule() {
    return currentModule;
  }

  public void setCurrentModule(int currentModule) {
    this.currentModule = currentModule;
  }

  public boolean isGuideFacebook() {
    return guideFacebook;
  }

  public void setGuideFacebook(boolean guideFacebook) {
    this.guideFacebook = guideFacebook;
  }

  public String getFull() {
    return full;
  }

  public void setFull(String full) {
    this.full = full;
  }

  public String getBigCard() {
    return bigCard;
  }

  public void setBigCard(String bigCard) {
    this.bigCard = bigCard;
  }

  public int getScreenOrientation() {
    return screenOrientation;
  }

  public void setScreenOrientation(int screenOrientation) {
    this.screenOrientation = screenOrientation;
  }

  public String getSupportInstagramJsonArray() {
    return supportInstagramJsonArray;
  }

  public void setSupportInstagramJsonArray(String supportInstagramJsonArray) {
    this.supportInstagramJsonArray = supportInstagramJsonArray;
  }
}
