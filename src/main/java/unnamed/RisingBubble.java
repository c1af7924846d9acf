/*
 * A particle placed anywhere in its bounds that moves steadily down the canvas, since y grows each
 * step, with a small sideways drift, turning one degree per step. Speed is fixed at creation, the
 * angle takes a small random walk around π/2, and wobble adds a per-bitmap sideways offset. When
 * it leaves the bounds it reappears just above the top at a random x, keeping its bitmap, speed
 * and wobble.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.BitmapSource;
import com.obrobex.funnyad.effects.DisplayUtils;
import com.obrobex.funnyad.effects.RandomGenerator;

public class RisingBubble extends Particle {

    private Bitmap bitmap;
    private Matrix matrix;
    private final Point position;
    private float angle;
    private float wobble;
    /**
     * Half of randomRange(2, 4) dp converted to pixels, fixed for the bubble's life.
     */
    private final float speed;
    private final RandomGenerator generator;
    private int rotation = 0;
    private Rect bounds;
    private BitmapSource source;
    private Context context;

    RisingBubble(RandomGenerator generator, BitmapSource source, Point position, float angle, float speed, Rect bounds, Context context) {
        this.generator = generator;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.context = context;
        this.source = source;
        this.bounds = bounds;
        initBitmap();
    }

    public static RisingBubble create(BitmapSource source, Rect bound, Context context) {
        RandomGenerator generator = new RandomGenerator();
        return new RisingBubble(generator, source,
                new Point(generator.randomInt(bound.width()), generator.randomInt(bound.height())),
                generator.randomFloat(25.0F) / 25.0F * 0.1F + (float) Math.PI / 2 - 0.05F,
                DisplayUtils.dpToPx(context, (generator.randomRange(2.0F, 4.0F))) / 2, bound, context);
    }

    private void respawn(int width) {
        position.x = generator.randomInt(width);
        // y = -1 is the top edge allowed by isInside, so the next step moves the bubble down into
        // view.
        position.y = -1;
        angle = generator.randomFloat(25.0F) / 25.0F * 0.1F + (float) Math.PI / 2 - 0.05F;
    }

    private void move() {
        // The cast truncates. With angle near π/2, cos is near 0, so speed·cos + wobble below 1
        // leaves a positive x unchanged that step.
        int newX = (int) (position.x + speed * Math.cos(angle) + wobble);
        // sin(angle) is near 1, so y grows by about 2·speed per step. With speed 3 that is about 6
        // px.
        int newY = (int) (position.y + 2 * speed * Math.sin(angle));
        angle += generator.randomRange(-25.0F, 25.0F) / 10000.0F;
        position.set(newX, newY);

        if (!isInside(bounds.width(), bounds.height())) {
            respawn(bounds.width());
        }
    }

    private void initBitmap() {
        int resID = (int) generator.randomRange(0.0F, source.getCount());
        matrix = new Matrix();
        bitmap = source.getBitmap(resID);
        // Set only here, so the drift stays the same across respawns.
        wobble = generator.randomRange(0.0F, 10.0F) / 10.0F;
    }

    private boolean isInside(int width, int height) {
        int x = position.x;
        int y = position.y;
        // Inside means x in [-1, width] and y in [-1, height). Moving past the bottom or right
        // edge triggers respawn.
        return x >= -1 && x <= width && y >= -1 && y < height;
    }

    @Override
    public void render(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            initBitmap();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    protected void step(float interpolation) {
        move();
        // Increments each frame, turning the opposite way to FallingLeaf. The rotation is about
        // the bitmap's top-left before translation.
        rotation++;
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
    }

}
