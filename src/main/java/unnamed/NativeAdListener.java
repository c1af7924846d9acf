package unnamed;

/**
 * {@link BannerAdListener} of the native ad places.
 */
public abstract class NativeAdListener extends BannerAdListener {
}
