/*
 * Gives a view an outline covering its current full width and height, with a fixed corner radius
 * on every corner.
 */
package io.adrop.ads;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * [ViewOutlineProvider] that rounds all four corners of the view.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final float cornerRadius;

    public RoundedOutlineProvider(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // A null view yields a 0 by 0 outline, and a null outline is skipped rather than causing a
        // crash.
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        if (outline != null) {
            outline.setRoundRect(0, 0, w, h, this.cornerRadius);
        }
    }
}
