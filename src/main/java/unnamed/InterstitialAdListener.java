package unnamed;

/**
 * {@link BannerAdListener} of the full-screen ad.
 */
public abstract class InterstitialAdListener extends BannerAdListener {
}
