package unnamed;

/**
 * What an adapter gets to load: the config of its ad source.
 */
public class MediationRequest {

    private AdConfig adConfig;

    public MediationRequest(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }
}
