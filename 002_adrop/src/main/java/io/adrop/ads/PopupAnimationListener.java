/*
 * When the animation it listens to ends, tells the popup activity to restart video scheduling and
 * CTA text with argument 0, then marks the activity entered. Start and repeat events do nothing.
 */
package io.adrop.ads;

import android.view.animation.Animation;

import io.adrop.ads.popupAd.AdropPopupAdActivity;

import org.jetbrains.annotations.NotNull;

public final class PopupAnimationListener implements Animation.AnimationListener {
    @NotNull
    public final AdropPopupAdActivity activity;

    public PopupAnimationListener(@NotNull AdropPopupAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.scheduleVideoRestart(0);
        this.activity.updateCtaText(0);
        // entered is set only after both calls have run, so it never reads true while they are
        // still pending.
        this.activity.entered = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
