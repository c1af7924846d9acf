/*
 * Base for one animated particle: each draw call advances its state once with step, then renders
 * it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Particle {

    public void draw(Canvas canvas, Paint paint, float interpolation) {
        step(interpolation);
        render(canvas, paint);
    }

    protected abstract void step(float interpolation);

    protected abstract void render(Canvas canvas, Paint paint);

}
