/*
 * Marker class with no fields or methods; an instance holds no data.
 */
package unnamed;

public class HideGuideEvent {

}
