package unnamed;

import android.support.v4.view.animation.LinearOutSlowInInterpolator;

/**
 * Eases a view in (fast start, slow end).
 */
public class ShowInterpolator extends LinearOutSlowInInterpolator {
}
