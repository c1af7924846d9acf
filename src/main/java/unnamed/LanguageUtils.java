/*
 * Maps a language index to a Locale, applies it to the context's resource configuration, and
 * stores the index in PrefsCache under "langage_index". getLanguageName later reads that stored
 * index back and returns a display name from languageNames, or the default_text string resource
 * when nothing is stored. Both methods share the same index, so languageNames must stay in the
 * same order as the switch cases in setLanguage.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.nicatsoft.downloadgram.R;

import java.util.Locale;

public class LanguageUtils {

    // Display names, in the same order as the indices handled by setLanguage
    public static String[] languageNames = {
            "English",
            "繁體中文",
            "简体中文",
            "português",
            "日本語",
            "Indonesia",
            "Melayu",
            "Pilipino",
            "हिंदी",
            "ไทย",
            "العربية",
            "dansk",
            "Deutsch",
            "Español",
            "Français",
            "Italiano",
            "한국어",
            "Nederlands",
            "polski",
            "Русский",
            "Slovenský",
            "Türkçe",
            "Український"
    };

    /**
     * An index outside 0..22 selects Locale.getDefault(), and that index is still stored. For
     * example, index -1 applies the device default and stores -1, so getLanguageName then returns
     * default_text.
     */
    public static Locale setLanguage(Context context, int index) {
        Locale myLocale;

        switch (index) {
            case 0:
                myLocale = Locale.ENGLISH;
                break;
            case 1:
                myLocale = Locale.TAIWAN;
                break;
            case 2:
                myLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                myLocale = new Locale("pt");
                break;
            case 4:
                myLocale = new Locale("ja");
                break;
            case 5:
                myLocale = new Locale("in", "ID");
                break;
            case 6:
                myLocale = new Locale("ms");
                break;
            case 7:
                myLocale = new Locale("tl", "PH");
                break;
            case 8:
                myLocale = new Locale("hi");
                break;
            case 9:
                myLocale = new Locale("th");
                break;
            case 10:
                myLocale = new Locale("ar");
                break;
            case 11:
                myLocale = new Locale("da");
                break;
            case 12:
                myLocale = Locale.GERMANY;
                break;
            case 13:
                myLocale = new Locale("es", "MX");
                break;
            case 14:
                myLocale = Locale.FRENCH;
                break;
            case 15:
                myLocale = Locale.ITALY;
                break;
            case 16:
                myLocale = Locale.KOREA;
                break;
            case 17:
                myLocale = new Locale("nl");
                break;
            case 18:
                myLocale = new Locale("pl");
                break;
            case 19:
                myLocale = new Locale("ru");
                break;
            case 20:
                myLocale = new Locale("sk");
                break;
            case 21:
                myLocale = new Locale("tr");
                break;
            case 22:
                myLocale = new Locale("uk");
                break;
            default:
                myLocale = Locale.getDefault();
                break;
        }

        // Any exception here is only printed, and the chosen locale is still returned. A failure
        // before putValue leaves the stored index unchanged.
        try {
            Configuration config = context.getResources().getConfiguration();
            // This changes only the configuration object; the resources pick up the new locale
            // only when updateConfiguration runs below.
            config.locale = myLocale;
            PrefsCache.putValue(context, "langage_index", index);
            context.getResources().updateConfiguration(config, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myLocale;
    }
    public static String getLanguageName(Context context) {
        // -1 is the fallback when no index has been stored yet.
        int index = PrefsCache.getCachedValue(context, "langage_index", -1);
        // The stored index is used directly as an array position, so this lookup needs a value in
        // 0..22.
        if (index != -1)
            return languageNames[index];
        else
            return context.getResources().getString(R.string.default_text);
    }
}
