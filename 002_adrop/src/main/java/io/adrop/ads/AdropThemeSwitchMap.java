/*
 * Maps AdropTheme ordinals to switch case numbers: AUTO gets case 1, and every other theme stays
 * 0.
 */
package io.adrop.ads;

import io.adrop.ads.model.AdropTheme;

public abstract class AdropThemeSwitchMap {

    public static final int[] $SwitchMap$io$adrop$ads$model$AdropTheme;

    static {
        int[] map = new int[AdropTheme.values().length];
        try {
            map[AdropTheme.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$io$adrop$ads$model$AdropTheme = map;
    }
}
