/*
 * Carries one boolean, passed to the constructor, in the public field flag.
 */
package unnamed;

public class RedDotEvent {
    public boolean flag;

    public RedDotEvent(boolean value){
        this.flag = value;
    }
}
