/*
 * An event object holding one int, value, given at construction.
 */
package unnamed;

public class TabSelectEvent {
    public int value;

    public TabSelectEvent(int value) {
        this.value = value;
    }
}
