/*
 * Downloads a page and hands its HTML to HtmlParser: startPageDownload first checks the url with
 * DownloadTools.isAppAvailable, then fetchPage issues a request through HttpHelper whose callback
 * converts the response to text and judges it. parseNetworkResponse returns the body only for HTTP
 * 200 and otherwise the status code as text, which onResponse tells apart by length. Each step and
 * outcome is reported through Analytics; nothing is returned to the caller.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.vo.HtmlVo;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A class responsible for downloading pages from a specified URL.
 */
public class PageDownloader {
    
    /**
     * Starts the page download from the specified URL.
     *
     * @param mContext
     * @param url
     */
    public void startPageDownload(final Context mContext, final String url) {
        // Unsupported or null urls are only logged, with the url in the label; no request is made.
        if (DownloadTools.isAppAvailable(mContext, url)) {
            fetchPage(mContext, url);
        } else {
            Analytics.logEventWithLabel(mContext,
                        "下载页面", "用户提供的URL格式不正确:" + url, "");
        }
    }

    private void fetchPage(final Context mContext, final String url) {
        HttpHelper.getInstance().url(url).build().execute(new TextResponseCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("--okhttp--", "service onFailure");
                Analytics.logEventWithParam(mContext, "下载页面-okhttp",
                            "获取页面数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // Any body longer than 3 characters counts as page data; the empty string and the
                // 3-digit status codes from parseNetworkResponse fall into the else branch.
                if (response != null && response.length() > 3) {
                    Analytics.logEventWithLabel(mContext,
                                "下载页面-okhttp", "获取页面数据成功", "");

                    Analytics.logEventWithLabel(mContext,
                                "下载页面-okhttp", "下载任务添加完毕，开始解析网页数据", "");
                    boolean isSuccess = parsePage(mContext, url, response);
                    Analytics.logEventWithLabel(mContext,
                                "下载页面-okhttp", "网页数据解析完毕", "");

                    if (isSuccess) {
                        Analytics.logEventWithLabel(mContext,
                                    "下载页面-okhttp", "解析数据成功", "");

                    } else {
                        Analytics.logEventWithLabel(mContext,
                                    "下载页面-okhttp", "解析数据失败", "");
                    }
                } else {
                    // Example: a 404 reply becomes the text 404 in parseNetworkResponse, so a
                    // toast is shown before the failure is logged; other codes are only logged.
                    if (TextUtils.equals("404", response)) {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.toast_404), Toast.LENGTH_LONG);
                        Analytics.logEventWithLabel(mContext,
                                    "下载页面-okhttp", "404 主题已经不存在", "");
                    }
                    Analytics.logEventWithLabel(mContext,
                                "下载页面-okhttp", "获取页面数据失败", "");
                }
            }

            @Override
            public String parseNetworkResponse(Response response, int id) {
                Log.e("--okhttp--", "service onResponse");
                if (response == null) {
                    return "";
                } else if (response.code() == 200) {
                    return super.parseNetworkResponse(response, id);
                } else {
                    return "" + response.code();
                }
            }
        });
    }
    
    private boolean parsePage(Context mContext, String url, String response) {
        HtmlParser dispatcher = new HtmlParser(mContext, url, response);
        HtmlVo resultVo = dispatcher.getHtmlVo();
        // Parsing counts as successful only when HtmlParser yields an HtmlVo with a non-empty
        // imageUrl.
        return resultVo != null && !TextUtils.isEmpty(resultVo.imageUrl);
    }
}
