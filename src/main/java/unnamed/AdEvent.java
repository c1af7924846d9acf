/*
 * Carries one integer, set by the constructor, in a public mutable field.
 */
package unnamed;

public class AdEvent {

    public int value;

    public AdEvent(int value){
        this.value = value;
    }
}
