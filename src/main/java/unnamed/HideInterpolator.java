package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;

/**
 * Eases a view out (slow start, fast end).
 */
public class HideInterpolator extends FastOutLinearInInterpolator {
}
