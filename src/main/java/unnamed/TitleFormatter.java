package unnamed;

/**
 * The title of a history row: a caption that was stored still escaped is shown decoded.
 */
public class TitleFormatter {

    public static CharSequence format(String title) {
        return TextUtil.decode(title);
    }
}
