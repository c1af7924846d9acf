/*
 * Builds the leaf effect's particle set: 8 FallingLeaf instances, each with its own random state,
 * all sharing the same bounds Rect, context and bitmap source.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.BitmapSource;

public class LeafEffectFactory implements ParticleFactory {

    private BitmapSource source;
    private Context context;

    public LeafEffectFactory(Context context, BitmapSource source) {
        this.source = source;
        this.context = context;
    }

    @Override
    public Particle[] createParticles(Rect bounds) {
        Particle[] result = new Particle[8];
        for (int i = 0; i < result.length; i++) {
            result[i] = FallingLeaf.create(source, bounds, context);
        }
        return result;
    }
}
