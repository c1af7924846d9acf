package unnamed;

/**
 * {@link AdError2} as some adapters name it.
 */
public class AdLoadError extends AdError2 {

    public AdLoadError(String message) {
        super(message);
    }
}
