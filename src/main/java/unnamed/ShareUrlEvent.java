/*
 * Carries one string, set by the constructor, in the public field text.
 */
package unnamed;

public class ShareUrlEvent {

    public String text;

    public ShareUrlEvent(String text) {
        this.text = text;
    }

}
