/*
 * Carries one integer, set by the constructor, in a public mutable field.
 */
package unnamed;

public class HowToEvent {
    public int value;

    public HowToEvent(int value) {
        this.value = value;
    }
}
