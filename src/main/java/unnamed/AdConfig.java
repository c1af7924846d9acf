package unnamed;

/**
 * The {@link AdParams} of one ad source, as the factory builds them and the adapters get them.
 */
public class AdConfig extends AdParams {

    public AdConfig(String id) {
        super(id);
    }

    public AdParams getAdParams() {
        return this;
    }
}
