package com.obrobex.funnyad.effects;

import unnamed.ParticleFactory;

/**
 * One particle effect of the funny ad screen (e.g. falling leaves, rising bubbles).
 */
public class Effect {
    private final ParticleFactory factory;

    public Effect(ParticleFactory factory) {
        this.factory = factory;
    }

    public ParticleFactory getFactory() {
        return factory;
    }
}
