package unnamed;

/**
 * Why an ad source gave no ad.
 */
public class AdError2 {

    private String message;

    public AdError2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
