/*
 * Android calls getOutline to shape a view's shadow and, when clipping to the outline is on, its
 * visible bounds. The rectangle follows the view's size at each call.
 */
package io.adrop.ads;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * [ViewOutlineProvider] whose outline extends one radius below the view,
 * so only the top corners appear rounded.
 */
public final class TopRoundedOutlineProvider extends ViewOutlineProvider {
    public final float cornerRadius;

    public TopRoundedOutlineProvider(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // A null view gives a width and height of 0. The (int) cast below truncates, so a radius
        // of 16.9 adds 16 pixels, not 17.
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        if (outline != null) {
            // The extra height pushes the bottom corners out of view. For example, 200x100 with
            // radius 16.5 gives a 200x116 rect.
            outline.setRoundRect(0, 0, w, h + (int) this.cornerRadius, this.cornerRadius);
        }
    }
}
