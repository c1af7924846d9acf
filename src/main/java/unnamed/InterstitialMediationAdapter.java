package unnamed;

/**
 * Adapter of a full-screen ad.
 */
public abstract class InterstitialMediationAdapter extends MediationAdapter {
}
