/*
 * Lists app settings in a ListView and handles taps on them: language, download location, a switch
 * for downloading video covers, feedback, a feature request email and the privacy policy. initData
 * builds one Setting per row and dispatches clicks on each row's title resource id, so that id
 * doubles as the row's action key. The download location row has no case in the switch and does
 * nothing when tapped. The toolbar's home button closes the screen.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BaseActivity;
import com.dralavia.videodownloaderforinstagram.common.ThemedAlertDialog;
import com.dralavia.videodownloaderforinstagram.vo.Setting;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.DeviceInfo;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.FeedbackHelper;
import unnamed.LanguageUtils;
import unnamed.PrefsCache;
import unnamed.SettingsAdapter;

public class SettingActivity extends BaseActivity {
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line before is what makes getSupportActionBar non-null here.
        getSupportActionBar().setTitle(getString(R.string.setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.list_view);
    }

    @Override
    public void initData() {
        // Final so the click listener can read it; click positions index into this same list that
        // the adapter shows.
        final ArrayList<Setting> settings = new ArrayList<>();

        Setting languageSetting = new Setting();
        languageSetting.setIconDrawableId(R.drawable.btn_nav_language);
        languageSetting.setTitleId(R.string.language_txt);
        // Subtitles and the switch state are read once here when the rows are built.
        languageSetting.setSubTitle(LanguageUtils.getLanguageName(this));
        settings.add(languageSetting);

        Setting folderSetting = new Setting();
        folderSetting.setIconDrawableId(R.drawable.btn_nav_folder);
        folderSetting.setTitleId(R.string.download_location);
        folderSetting.setSubTitle(DeviceInfo.getDownloadDir(this));
        settings.add(folderSetting);

        Setting coverSetting = new Setting();
        coverSetting.setIconDrawableId(R.drawable.btn_nav_download);
        coverSetting.setTitleId(R.string.download_video_cover);
        coverSetting.setHasSwitch(true);
        coverSetting.setSwitch(User.getInstance(this).isDownloadVideoCover());
        settings.add(coverSetting);

        Setting feedbackSetting = new Setting();
        feedbackSetting.setIconDrawableId(R.drawable.btn_nav_feedback);
        feedbackSetting.setTitleId(R.string.nav_feedback);
        settings.add(feedbackSetting);

        Setting featureSetting = new Setting();
        featureSetting.setIconDrawableId(R.drawable.btn_nav_request_new_feature);
        featureSetting.setTitleId(R.string.request_new_feature);
        settings.add(featureSetting);

        Setting privacySetting = new Setting();
        privacySetting.setIconDrawableId(R.drawable.btn_nav_privacy_policy);
        privacySetting.setTitleId(R.string.ad_privacy_policy);
        settings.add(privacySetting);

        adapter = new SettingsAdapter(this, settings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Setting setting = settings.get(position);
                // Dispatch is by title id, so rows can be reordered in the list above without
                // changing this switch.
                switch (setting.getTitleId()) {
                    case R.string.language_txt:
                        Analytics.logEventWithLabel(SettingActivity.this, "Setting", "点击Languages", "");
                        // The cached index under "langage_index" preselects the current choice; -1
                        // when nothing is cached leaves no item checked.
                        int language = PrefsCache.getCachedValue(SettingActivity.this, "langage_index", -1);
                        try {
                            new ThemedAlertDialog.ThemedAlertDialogBuilder(SettingActivity.this)
                                    .setSingleChoiceItems(LanguageUtils.languageNames, language, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The chosen index is stored, the dialog dismissed,
                                            // rebootApp called with a reason string, and this
                                            // screen closed.
                                            LanguageUtils.setLanguage(SettingActivity.this, which);
                                            dialog.dismiss();
                                            DownloadUtils.rebootApp(SettingActivity.this, "change language");
                                            finish();
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.string.nav_feedback:
                        FeedbackHelper.openFeedback(SettingActivity.this);
                        Analytics.logEventWithLabel(SettingActivity.this, "Setting", "点击反馈", "");
                        break;
                    case R.string.request_new_feature:
                        DownloadTools.sendFeedbackEmail(SettingActivity.this);
                        Analytics.logEventWithLabel(SettingActivity.this, "Setting", "点击request new feature", "");
                        break;
                    case R.string.download_video_cover:
                        Analytics.logEventWithLabel(SettingActivity.this, "Setting", "点击download setting", "");
                        // Toggles the preference and persists it with save, then copies the saved
                        // value back into the row and refreshes the adapter so the switch redraws;
                        // the analytics label follows the new value.
                        User.getInstance(SettingActivity.this).setDownloadVideoCover(!User.getInstance(SettingActivity.this).isDownloadVideoCover());
                        User.getInstance(SettingActivity.this).save(SettingActivity.this);
                        setting.setSwitch(User.getInstance(SettingActivity.this).isDownloadVideoCover());
                        if (User.getInstance(SettingActivity.this).isDownloadVideoCover()) {
                            Analytics.logEventWithLabel(SettingActivity.this, "download cover", "open", "");
                        } else {
                            Analytics.logEventWithLabel(SettingActivity.this, "download cover", "close", "");
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case R.string.ad_privacy_policy:
                        // Opens the privacy policy with the row's title string, a colour value and
                        // a contact address.
                        com.obrobex.baseadlib.PrivacyPolicyHelper.open(SettingActivity.this, getString(R.string.ad_privacy_policy), -16689253, "privacy@app.example");

                        break;
                }
            }
        });
    }

    /**
     * Held as a field so the click listener can call notifyDataSetChanged after the cover switch
     * changes.
     */
    private SettingsAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home://点击返回图标事件
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so each menu selection counts as handled here.
        return true;
    }

}
