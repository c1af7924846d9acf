/*
 * A particle that starts on the bottom edge of its bounds and is thrown upward while drifting
 * left. It falls back as a velocity term that grows each step overtakes the upward push, and it
 * turns one degree per step. When it leaves the bounds it respawns at its start height with a new
 * horizontal spot, bitmap and angle. step advances the state and rebuilds the draw matrix; render
 * draws the bitmap with that matrix.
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

public class FallingLeaf extends Particle {
    private Bitmap bitmap;
    private Matrix matrix;
    private final Point position;
    private float angle;
    private float spread;
    private final RandomGenerator generator;
    private float velocity = 0f;
    private int rotation = 0;
    private Rect bounds;
    /**
     * The y at creation, which is bounds height, reused on every respawn.
     */
    private int startY;
    private BitmapSource source;
    private Context context;

    FallingLeaf(RandomGenerator generator, BitmapSource source, Point position, float angle, float spread, Rect bounds, Context context) {
        this.generator = generator;
        this.position = position;
        this.angle = angle;
        this.spread = spread;
        this.context = context;
        this.startY = position.y;
        this.source = source;
        this.bounds = bounds;
        initBitmap();
    }

    public static FallingLeaf create(BitmapSource source, Rect bound, Context context) {
        RandomGenerator generator = new RandomGenerator();
        // x is 0.2 of the width plus 0.6 times a random int for the width. The angle is π/2 − 0.05
        // plus a random fraction of 0.1. spread is randomRange(2, 4) dp converted to pixels and
        // halved.
        return new FallingLeaf(generator, source,
                new Point((int) (bound.width() * 0.2 + 0.6 * generator.randomInt(bound.width())), bound.height()),
                generator.randomFloat(25.0F) / 25.0F * 0.1F + (float) Math.PI / 2 - 0.05F,
                DisplayUtils.dpToPx(context, generator.randomRange(2.0F, 4.0F)) / 2,
                bound, context);
    }

    private void respawn(int width) {
        position.x = (int) (width * 0.2 + 0.6 * generator.randomInt(width));
        position.y = startY;
        velocity = 0f;
        initBitmap();
        angle = generator.randomFloat(25.0F) / 25.0F * 0.1F + (float) Math.PI / 2 - 0.05F;
    }

    private void move() {
        // x moves left by 0.6·spread each step; the cast truncates.
        int newX = (int) (position.x - 0.6 * spread );
        // With sin(angle) near 1 and spread 3, the first step moves up 4.5 px. The 1.5·velocity²
        // term outweighs spread at velocity about 1.41, roughly 71 steps later, after which the
        // leaf moves down.
        int newY = (int) (position.y - 1.5 * (spread * Math.sin(angle) - 1.5 * velocity * velocity));

        angle += generator.randomRange(-25.0F, 25.0F) / 10000.0F;
        position.set(newX, newY);
        velocity += 0.02f;
        // Uses the live bounds Rect, so resizing that shared Rect changes where leaves respawn.
        if (!isInside(bounds.width(), bounds.height())) {
            respawn(bounds.width());
        }
    }

    private void initBitmap() {
        // Picks an index in the range 0 to getCount, truncated to int.
        int resID = (int) generator.randomRange(0.0F, source.getCount());
        matrix = new Matrix();
        bitmap = source.getBitmap(resID);
    }

    private boolean isInside(int width, int height) {
        int x = position.x;
        int y = position.y;
        // Inside means x in [-1, width] and y in [-1, height). The start y equals height, but move
        // runs before this check and lifts the leaf first.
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
        matrix.reset();
        // Decrements each frame, so the leaf keeps turning one degree per step. The rotation is
        // about the bitmap's top-left before it is moved to position.
        rotation--;
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
    }
}
