/*
 * Runs a full-screen ad in a caller's container. show adds a particle EffectView and an empty ad
 * layout, then starts an AdMediation for the provider's primary candidates along with a timeout. A
 * view passed to addAdView cancels the timeout and is shown with a close button. If the timeout
 * fires first, the backup candidates get one more mediation and timeout, after which the
 * listener's onCompleted is called. destroy stops the timer and the mediation, ends the animation
 * and detaches both views.
 */
package com.obrobex.funnyad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrobex.funnyad.effects.BitmapSource;
import com.obrobex.funnyad.effects.DisplayUtils;
import com.obrobex.funnyad.effects.Effect;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdMediation;
import unnamed.AdCandidates;
import unnamed.BubbleEffectFactory;
import unnamed.LeafEffectFactory;
import unnamed.Particle;

/**
 * A playful full-screen ad: particle effects run in the container while the provider's ads load;
 * the first ad view that arrives is shown with a close button. Without an ad before the timeout
 * the backup ads are tried once, then the ad ends.
 */
public class FunnyAd {

    public interface AdProvider {
        AdCandidates getAd();

        AdCandidates getBackupAd();

        int getTimeout();

        List<Effect> getEffects();
    }

    public interface CloseListener {
        void onClosed();

        void onCompleted();
    }

    private final Activity host;
    private final AdProvider provider;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CloseListener closeListener;
    private AdMediation mediation;
    private EffectView effectView;
    private FrameLayout adLayout;
    private boolean backupTried;
    private boolean destroyed;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The backup is requested at most once: the second timeout finds backupTried set and
            // ends the ad with onCompleted, and a null backup ends it in the same way.
            AdCandidates backup = backupTried ? null : provider.getBackupAd();
            backupTried = true;
            if (backup != null) {
                // load replaces the current mediation and posts a fresh timeout, so the backup
                // gets the same time window as the first request.
                load(backup);
            } else if (closeListener != null) {
                closeListener.onCompleted();
            }
        }
    };

    public FunnyAd(Activity host, AdProvider provider) {
        this.host = host;
        this.provider = provider;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Must be called before addAdView; until then adLayout is null and addAdView drops every view.
     */
    public void show(ViewGroup container) {
        Context context = container.getContext();
        List<Effect> effects = provider.getEffects();
        // A null list falls back to the default leaves and bubbles; an empty list gives no
        // particles at all.
        if (effects == null) {
            effects = defaultEffects(context);
        }
        effectView = new EffectView(context, effects);
        container.addView(effectView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adLayout = new FrameLayout(context);
        // The ad layout is added after the effects, so it draws above them; with wrap-content
        // height and centre gravity, a short ad sits in the middle of the screen.
        container.addView(adLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        load(provider.getAd());
    }

    private void load(AdCandidates request) {
        // The previous mediation is destroyed before a new one starts, so only one waterfall is
        // active at a time.
        if (mediation != null) {
            mediation.destroy(host);
        }
        // the mediation starts its waterfall on its own
        mediation = new AdMediation(host, request);
        // postDelayed reads the provider's timeout in milliseconds.
        handler.postDelayed(timeoutRunnable, provider.getTimeout());
    }

    public void addAdView(View view) {
        // Views that arrive after destroy, before show or as null are ignored.
        if (destroyed || adLayout == null || view == null) {
            return;
        }
        // A shown ad cancels the pending timeout so that the backup is not loaded over it.
        handler.removeCallbacks(timeoutRunnable);
        // A view that still has a parent must be detached first, because addView throws for such a
        // view.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clears any earlier ad and its close button, so a second ad replaces the first.
        adLayout.removeAllViews();
        adLayout.addView(view);

        TextView close = new TextView(adLayout.getContext());
        close.setText("\u00D7");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x80000000);
        close.setGravity(Gravity.CENTER);
        // A 32 dp square, e.g. 96 px at density 3, pinned to the top end corner of the ad.
        int size = (int) DisplayUtils.dpToPx(adLayout.getContext(), 32);
        adLayout.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    // Only notifies the listener; removing the views happens in destroy.
                    closeListener.onClosed();
                }
            }
        });
    }

    public void destroy(Activity activity) {
        // Set first so that any later addAdView does nothing.
        destroyed = true;
        // Removes the pending timeout along with anything else posted to this handler.
        handler.removeCallbacksAndMessages(null);
        if (mediation != null) {
            mediation.destroy(activity);
            mediation = null;
        }
        if (effectView != null) {
            // Stops the frame loop, because onDraw returns before asking for the next frame.
            effectView.running = false;
            if (effectView.getParent() != null) {
                ((ViewGroup) effectView.getParent()).removeView(effectView);
            }
            effectView = null;
        }
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getParent() != null) {
                ((ViewGroup) adLayout.getParent()).removeView(adLayout);
            }
            adLayout = null;
        }
    }

    /**
     * Two effects: leaves in three colours at 24 dp and bubbles in two translucent colours at 16
     * dp.
     */
    private static List<Effect> defaultEffects(Context context) {
        List<Effect> effects = new ArrayList<>();
        effects.add(new Effect(new LeafEffectFactory(context,
                new ShapeSource(DisplayUtils.dpToPx(context, 24), false, 0xFF7CB342, 0xFFF9A825, 0xFFE65100))));
        effects.add(new Effect(new BubbleEffectFactory(context,
                new ShapeSource(DisplayUtils.dpToPx(context, 16), true, 0x8081D4FA, 0x80B3E5FC))));
        return effects;
    }

    // Leaves (ovals) or bubbles (rings) drawn in the given colours
    private static class ShapeSource implements BitmapSource {
        private final Bitmap[] bitmaps;

        /**
         * One bitmap per colour; leaves are half as tall as they are wide and bubbles are square,
         * e.g. 24 dp at density 2 gives 48x24 px leaves.
         */
        ShapeSource(float size, boolean bubble, int... colors) {
            bitmaps = new Bitmap[colors.length];
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int i = 0; i < colors.length; i++) {
                int width = (int) size;
                int height = bubble ? width : width / 2;
                bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmaps[i]);
                paint.setColor(colors[i]);
                paint.setStyle(bubble ? Paint.Style.STROKE : Paint.Style.FILL);
                paint.setStrokeWidth(size / 10);
                // Inset by a tenth of the size on each side; a bubble's stroke is also a tenth
                // wide, so its outer half stays inside the bitmap.
                canvas.drawOval(new RectF(size / 10, size / 10, width - size / 10, height - size / 10), paint);
            }
        }

        @Override
        public int getCount() {
            return bitmaps.length;
        }

        @Override
        public Bitmap getBitmap(int index) {
            return bitmaps[index];
        }
    }

    // Draws the effects' particles frame after frame
    private static class EffectView extends View {
        private final List<Effect> effects;
        private final List<Particle> particles = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean running = true;

        EffectView(Context context, List<Effect> effects) {
            super(context);
            this.effects = effects;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Particles are rebuilt for every new size so that they fill the current bounds; a
            // zero size leaves the list empty and nothing is drawn.
            particles.clear();
            if (w <= 0 || h <= 0) {
                return;
            }
            for (Effect effect : effects) {
                for (Particle particle : effect.getFactory().createParticles(new Rect(0, 0, w, h))) {
                    particles.add(particle);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!running) {
                return;
            }
            for (Particle particle : particles) {
                particle.draw(canvas, paint, 1f);
            }
            // Asks for the next frame straight away, so drawing continues frame after frame until
            // running is set to false.
            postInvalidateOnAnimation();
        }
    }
}
