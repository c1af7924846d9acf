/*
 * Pairs a long timestamp value with a text string in public fields.
 */
package unnamed;

public class LongStringHolder {
    public long timestamp;
    public String text;

    public LongStringHolder(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
