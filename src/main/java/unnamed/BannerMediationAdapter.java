package unnamed;

/**
 * Adapter of a banner ad.
 */
public abstract class BannerMediationAdapter extends MediationAdapter {
}
