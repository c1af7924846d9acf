package unnamed;

/**
 * Why an ad source gave no ad.
 */
public class AdLoadError {

    private String message;

    public AdLoadError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
