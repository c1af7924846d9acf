package unnamed;

/**
 * {@link MediationRequest} as some adapters name it.
 */
public class AdRequest extends MediationRequest {

    public AdRequest(AdConfig adConfig) {
        super(adConfig);
    }

    public AdConfig getConfig() {
        return getAdConfig();
    }
}
