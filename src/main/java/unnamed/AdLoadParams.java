package unnamed;

/**
 * {@link MediationRequest} as some adapters name it.
 */
public class AdLoadParams extends MediationRequest {

    public AdLoadParams(AdConfig adConfig) {
        super(adConfig);
    }
}
