/*
 * A marker event with no fields: only its type carries meaning.
 */
package unnamed;

public class UnfinishedTasksChangedEvent {

}
