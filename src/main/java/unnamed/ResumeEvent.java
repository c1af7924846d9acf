/*
 * An empty class whose instances hold no data of their own.
 */
package unnamed;

public class ResumeEvent {

}
