/*
 * Builds and animates a floating action menu inside a container supplied by the caller. show
 * inflates three or four item views from one layout, each with a mini button and a title card. It
 * adds them to the container and plays a staggered scale, slide and fade-in. hide fades the whole
 * container out and removes every child once the fade ends. toggle chooses between the two by
 * whether the container has children, so the child count is the menu's only open or closed state,
 * and every item click goes to the one listener passed to the constructor.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.R;

import unnamed.HideInterpolator;
import unnamed.ShowInterpolator;

public class FabMenu {

    private ViewGroup container;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * When this equals 1 the menu adds a fourth item for video download. Any other value gives
     * three items.
     */
    private int menuType;

    public FabMenu(Context context, ViewGroup container, int menuType,
                   View.OnClickListener clickListener) {
        this.context = context;
        this.container = container;
        this.clickListener = clickListener;
        this.menuType = menuType;
    }

    public void show() {
        // hide leaves the container at alpha 0 after its fade, so the alpha must be restored
        // before new items can be seen.
        ViewCompat.setAlpha(container, 1.0F);
        View itemShare = createItem(R.id.download_share, R.drawable.ic_share_white_24dp, context.getString(R.string.history_item_share));
        View itemRepost = createItem(R.id.download_repost, R.drawable.ic_repeat_white_24dp, context.getString(R.string.menu_item_Repost));
        View itemDownImg = createItem(R.id.download_img, R.drawable.ic_image_48px, context.getString(R.string.menu_item_Download_img));
        View itemDownVideo = null;
        // menu type 1 also offers the video download item
        if (menuType == 1) {
            itemDownVideo = createItem(R.id.download_video, R.drawable.ic_videocam_48px, context.getString(R.string.menu_item_Download_video));
        }
        // Items are appended in this order, so share is child 0 and the video item, when present,
        // is last.
        container.addView(itemShare);
        container.addView(itemRepost);
        container.addView(itemDownImg);
        if (menuType == 1 && itemDownVideo != null) {
            container.addView(itemDownVideo);
        }
        animateItems();
    }

    /**
     * Walks the children from last to first and gives each a delay rank z = cnt - 1 - i, so the
     * last-added item starts first. With four items, child 3 gets z 0 and no delay, and child 0
     * gets z 3 and starts 3 * 64 = 192 ms later. An item's mini button and its title card, when
     * found, share the same rank.
     */
    public void animateItems() {
        int cnt = container.getChildCount();
        for (int i = cnt - 1; i >= 0; i--) {

            // get children
            View child = container.getChildAt(i);
            View fab = child.findViewById(R.id.mini_fab);
            final int z = Math.abs(cnt - 1 - i);
            animateItem(fab, z);
            View card = child.findViewById(R.id.card_view);
            if (card != null) {
                animateItem(card, z);
            }
        }
    }

    private void animateItem(View v, int z) {
        // Each view is pushed down by the keyline_1 dimension and shrunk to a quarter, then
        // animated back up by the same amount to full size and alpha 1, so it ends where it
        // started.
        float translationY = context.getResources().getDimensionPixelSize(R.dimen.keyline_1);
        ViewCompat.setScaleX(v, 0.25F);
        ViewCompat.setScaleY(v, 0.25F);
        ViewCompat.setTranslationY(v, ViewCompat.getTranslationY(v) + translationY);
        ViewCompat.animate(v).setDuration(context.getResources()
                .getInteger(android.R.integer.config_shortAnimTime))
                .scaleX(1F)
                .scaleY(1F)
                .translationYBy(-translationY)
                .alpha(1f)
                .setStartDelay(z * 4 * 16)
                .setInterpolator(new ShowInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                    }
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                    }
                })
                .start();
    }

    @SuppressWarnings("deprecation")
    private View createItem(int id, int resource, String title) {
        // With no parent, the root's XML layout attributes are not applied here, so the item gets
        // the container's default layout params when it is added.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater
                .from(context).inflate(R.layout.fab_menu_item_end, null, false);
        // Every item gets the same click listener, so this id is the only thing that tells the
        // items apart.
        viewGroup.setId(id);

        android.support.design.widget.FloatingActionButton fab = viewGroup.findViewById(R.id.mini_fab);
        CardView cardView = viewGroup.findViewById(R.id.card_view);
        TextView tvTitle = viewGroup.findViewById(R.id.title_view);

        // Both parts start invisible, and animateItem fades them in to alpha 1.
        ViewCompat.setAlpha(fab, 0.0F);
        ViewCompat.setAlpha(cardView, 0.0F);

        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        tvTitle.setText(title);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setTextColor(context.getResources().getColor(R.color.gray));
        fab.setImageResource(resource);

        viewGroup.setOnClickListener(clickListener);

        return viewGroup;
    }

    /**
     * Only the container's alpha is animated. The children stay attached until the fade ends and
     * are then removed, which toggle later reads as closed.
     */
    public void hide() {
        ViewCompat.animate(container)
                .setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .alpha(0F)
                .setInterpolator(new HideInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                    }
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        container.removeAllViews();
                    }
                })
                .start();
    }

    /**
     * Children stay attached during the fade-out, so a toggle in that window calls hide again
     * rather than show. A null container makes this a no-op.
     */
    public void toggle() {
        if (container != null) {
            if (container.getChildCount() != 0) {
                hide();
            } else {
                show();
            }
        }
    }
}
