/*
 * Event type holding one text string, set by the constructor and publicly writable.
 */
package unnamed;

public class ClipboardLinkEvent {
    public String text;

    public ClipboardLinkEvent(String text) {
        this.text = text;
    }
}
