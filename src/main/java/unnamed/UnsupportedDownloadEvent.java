/*
 * A marker event with no fields, so its type is the whole message.
 */
package unnamed;

public class UnsupportedDownloadEvent {

}
