/*
 * Builds a particle array laid out for given bounds.
 */
package unnamed;

import android.graphics.Rect;

public interface ParticleFactory {

    Particle[] createParticles(Rect bounds);
}
