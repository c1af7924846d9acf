/*
 * Extracts media details from a fetched post page into an HtmlVo. For pages not yet in history, it
 * saves a record and starts an automatic download. The constructor runs the whole pipeline, and
 * parseHtml runs only when DownloadTools.checkAppAvailable returns 0. parseHtml tries regexes on
 * the raw HTML first and falls back to meta-tag lookups on a Jsoup document that is built lazily
 * and reused. The image URL gates everything else: title, video URL, redirect link and hashtags
 * follow it. Then the embedded shared-data JSON may supply a title or turn a multi-item post into
 * a JSON array stored in videoUrl.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.vo.HtmlVo;
import com.dralavia.videodownloaderforinstagram.vo.Note;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {
    private Context context;
    private String url;
    private String html;
    /**
     * Built on the first meta lookup and shared by every later lookup. It stays null if Jsoup
     * throws.
     */
    private Document document;
    private HtmlVo htmlVo;

    public HtmlParser(Context context,String url,String html) {
        this.url = url;
        this.html = html;
        this.context=context;
        parse();
    }

    private void parse() {
        int result = DownloadTools.checkAppAvailable(context, url);
        htmlVo = new HtmlVo();
        htmlVo.url = url;
        // Any non-zero result leaves htmlVo holding only its url.
        if (result == 0) {
            parseHtml();
        }
    }

    /**
     * Normalizes on every call, so repeated calls are harmless. parseHtml also calls this before
     * saving and downloading.
     */
    public HtmlVo getHtmlVo(){
        normalizeFields();
        return htmlVo;
    }

    private void normalizeFields() {
        // Null or empty text fields become "". resLink is only logged here and may remain null.
        htmlVo.imageUrl = TextUtils.isEmpty(htmlVo.imageUrl) ? "" : htmlVo.imageUrl;
        htmlVo.title = TextUtils.isEmpty(htmlVo.title) ? "" : htmlVo.title;
        htmlVo.videoUrl = TextUtils.isEmpty(htmlVo.videoUrl) ? "" : htmlVo.videoUrl;
        htmlVo.url = TextUtils.isEmpty(htmlVo.url) ? "" : htmlVo.url;
        htmlVo.hashTag = TextUtils.isEmpty(htmlVo.hashTag) ? "" : htmlVo.hashTag;

        PrettyLogger.log("title = " + htmlVo.title);
        PrettyLogger.log("image url  = " + htmlVo.imageUrl);
        PrettyLogger.log("video url = " + htmlVo.videoUrl);
        PrettyLogger.log("hash tag =  " + htmlVo.hashTag);
        PrettyLogger.log("resLink = " + htmlVo.resLink);
    }

    private Document getDocument(Context context, String html) {
        try {
            // A failed parse leaves document null, so the next call tries again. Callers then fail
            // inside their own try blocks and fall back to "".
            if (document == null) {
                document = Jsoup.parse(html);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(context, "HtmlParseUtil/getDocument", e, false);
        }
        return document;
    }

    /**
     * Returns the content of the first element whose property attribute matches. It returns ""
     * when there is no match, the attribute is missing, or any error occurs.
     */
    private String getMetaContent(Context context, String html, String property) {
        try {
            Document document = getDocument(context, html);
            Elements elements = document.getElementsByAttributeValue("property", property);

            if (elements.size() > 0) {
                Element e = elements.get(0);
                if (e.hasAttr("content")) {
                    return e.attr("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(context, "HtmlPareUtil/getContent", e, false);
        }
        return "";
    }

    /**
     * Joins every matching content value with a " #" prefix. For example, "cat" and "dog" give "
     * #cat #dog", including the leading space.
     */
    private String getMetaTags(Context context, String html, String property) {
        String tags = "";
        try {
            Document document = getDocument(context, html);
            Elements elements = document.getElementsByAttributeValue("property", property);
            for (Element e : elements) {
                if (e.hasAttr("content")) {
                    tags += " #" + e.attr("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(context, "HtmlParseUtil/getTags", e, false);
        }
        return tags;
    }

    private synchronized void parseHtml() {
        Matcher m;
        Pattern p;
        // Matches only this exact attribute order and a self-closing " />". The lazy group stops
        // at the first closing quote.
        p = Pattern.compile("<meta property=\"og:image\" content=\"(.*?)\" />");
        m = p.matcher(html);
        if (m.find()) {
            Analytics.logEventWithLabel(context, "下载页面", "解析获得图片", "");
            htmlVo.imageUrl = m.group(1);
        }
        if (TextUtils.isEmpty(htmlVo.imageUrl)) {
            // fall back to the "og:image" meta tag through the parsed document
            htmlVo.imageUrl = getMetaContent(context, html, "og:image");
        }
        // Without an image URL, no other field is parsed and nothing is saved or downloaded.
        if (!TextUtils.isEmpty(htmlVo.imageUrl)) {
            p = Pattern.compile("\"caption\": \"(.*?)\",");
            m = p.matcher(html);
            if (m.find()) {
                Analytics.logEventWithLabel(context, "下载页面", "解析获得title", "");
                htmlVo.title = m.group(1);
                if (!TextUtils.isEmpty(htmlVo.title)) {
                    try {
                        // If decoding throws, even as an Error, the raw caption text is kept.
                        htmlVo.title = TextUtil.decode(htmlVo.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }

            p = Pattern.compile("<meta property=\"og:video\" content=\"(.*?)\" />");
            m = p.matcher(html);
            if (m.find()) {
                Analytics.logEventWithLabel(context, "下载页面", "解析获得视频", "");
                htmlVo.videoUrl = m.group(1);
            }

            // The Jsoup fallback for video covers pages whose og:video tag is formatted
            // differently from the regex.
            if (TextUtils.isEmpty(htmlVo.videoUrl)) {
                htmlVo.videoUrl = getMetaContent(context, html, "og:video");
            }

            // The redirect link has no Jsoup fallback, so it is set only by this exact markup.
            p = Pattern.compile("<link rel=\"alternate\" href=\"(.*?)\" />");
            m = p.matcher(html);
            if (m.find()) {
                Analytics.logEventWithLabel(context, "下载页面", "解析获得跳转链接", "");
                htmlVo.resLink = m.group(1);
            }

            p = Pattern.compile("<meta content=\"(.*?)\" property=\"instapp:hashtags\" />");
            m = p.matcher(html);
            // One buffer collects matches from all four patterns, which cover both attribute
            // orders for two tag properties. For example, hashtags "a" and "b" plus video tag "c"
            // give " #a #b #c".
            StringBuffer buffer = new StringBuffer();
            while (m.find()) {
                Analytics.logEventWithLabel(context, "下载页面", "解析获得hashtag", "");
                buffer.append(" #" + m.group(1));
            }

            p = Pattern.compile("<meta property=\"instapp:hashtags\" content=\"(.*?)\" />");
            m = p.matcher(html);
            while (m.find()) {
                Analytics.logEventWithLabel(context, "下载页面", "解析获得hashtag", "");
                buffer.append(" #" + m.group(1));
            }

            p = Pattern.compile("<meta content=\"(.*?)\" property=\"video:tag\" />");
            m = p.matcher(html);
            while (m.find()) {
                Analytics.logEventWithLabel(context, "下载页面", "解析获得视频tag", "");
                buffer.append(" #" + m.group(1));
            }

            p = Pattern.compile("<meta property=\"video:tag\" content=\"(.*?)\" />");
            m = p.matcher(html);
            while (m.find()) {
                Analytics.logEventWithLabel(context, "下载页面", "解析获得视频tag", "");
                buffer.append(" #" + m.group(1));
            }

            htmlVo.hashTag = buffer.toString();
            // The Jsoup tag lookup runs only when the regexes found nothing and the title itself
            // contains '#'.
            if (TextUtils.isEmpty(htmlVo.hashTag) && !TextUtils.isEmpty(htmlVo.title) && htmlVo.title.contains("#")) {
                String hashtags = getMetaTags(context, html, "instapp:hashtags");
                if (!TextUtils.isEmpty(hashtags)) {
                    htmlVo.hashTag += hashtags;
                    Analytics.logEventWithLabel(context, "下载页面", "解析获得hashtag", "");
                }

                String videoTag = getMetaTags(context, html, "video:tag");
                if (!TextUtils.isEmpty(videoTag)) {
                    htmlVo.hashTag += videoTag;
                    Analytics.logEventWithLabel(context, "下载页面", "解析获得视频tag", "");
                }

            }

            // The lazy group ends at the first ";</script>", so the captured text must be the
            // whole JSON object.
            p = Pattern.compile("window._sharedData = (.*?);</script>");
            m = p.matcher(html);
            if (m.find()) {
                try {
                    JSONObject json = new JSONObject(m.group(1));
                    // A missing key either throws or makes opt* return null, which then causes a
                    // NullPointerException. Both land in the catch below, and fields already set
                    // stay intact.
                    JSONObject rootObj = json.optJSONObject("entry_data").optJSONArray("PostPage").getJSONObject(0);
                    JSONObject dataObj = rootObj.getJSONObject("graphql").getJSONObject("shortcode_media");

                    if (TextUtils.isEmpty(htmlVo.title)) {
                        htmlVo.title = getTitleFromJson(dataObj);
                    }

                    String imageType = dataObj.optString("__typename", "");
                    // For multi-item posts, only child nodes with an image URL are kept. For
                    // example, three children with one lacking an image give a two-element array.
                    // That array then replaces any videoUrl found earlier.
                    if (imageType.equals("GraphSidecar")) {
                        JSONObject sidecarObj = dataObj.getJSONObject("edge_sidecar_to_children");
                        JSONArray arr = sidecarObj.getJSONArray("edges");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i).getJSONObject("node");
                            Note item = new Note();
                            item.parseJsonFromHtml(obj);
                            if (!TextUtils.isEmpty(item.getImageUrl())) {
                                htmlVo.noteArray.add(item);
                            }
                        }

                        if (htmlVo.noteArray.size() > 0) {
                            Analytics.logEventWithLabel(context, "下载页面", "解析获得多帖子", "");
                            JSONArray mainArr = new JSONArray();
                            for (Note note : htmlVo.noteArray) {
                                JSONObject noteObj = note.toJsonObj();
                                mainArr.put(noteObj);
                            }
                            htmlVo.videoUrl = mainArr.toString();
                        }
                    }
                } catch (Exception e) {
                    Analytics.logError(context, "HtmlParseUtil/parseJson", e, false);
                    Analytics.logEventWithParam(context, "HtmlParseUtil", "parse error");
                    e.printStackTrace();
                }
            }
            // History is keyed by htmlVo.url. getHtmlVo normalizes fields before the record is
            // saved and before the auto-download uses it.
            if (!HistoryDao.getInstance().hasDownloadRecord(context, htmlVo.url)) {
                HistoryDao.getInstance().saveFromHtml(context, getHtmlVo());
                DownloadUtils.autoDownload(context, getHtmlVo());
            }
        }

    }

    /**
     * Reads the first caption edge's text. It returns "" if any key is missing, and the raw text
     * if decoding fails.
     */
    private String getTitleFromJson(JSONObject dataObj) {
        String resultTitle = "";
        try {
            JSONObject captionObj = dataObj.optJSONObject("edge_media_to_caption");
            JSONArray arr = captionObj.optJSONArray("edges");
            JSONObject captionNode = arr.getJSONObject(0).getJSONObject("node");
            resultTitle = captionNode.optString("text", "");
            if (!TextUtils.isEmpty(resultTitle)) {
                resultTitle = TextUtil.decode(resultTitle);
                Analytics.logEventWithLabel(context, "下载页面", "解析获得title", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return resultTitle;
    }

}
