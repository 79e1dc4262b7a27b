package io.adrop.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context traversal utilities.
 */
public abstract class ContextUtils {

    /**
     * Walks the context chain, at most 32 levels deep, looking for an [Activity] instance.
     */
    public static Activity findActivity(Context context) {
        Context ctx = context;
        // The 32-level cap ends the walk on very deep or looping wrapper chains. A context that is
        // neither an Activity nor a wrapper also ends it with null.
        for (int depth = 0; ctx != null && depth < 32; depth++) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ContextWrapper contextWrapper = ctx instanceof ContextWrapper ? (ContextWrapper) ctx : null;
            ctx = contextWrapper != null ? contextWrapper.getBaseContext() : null;
        }
        return null;
    }
}
