/*
 * Fills a table sized by AdType's value count with switch case numbers: indexes 1 to 3 get cases 1
 * to 3, and index 0 gets case 4. Any further index stays 0, and fewer than four AdType values
 * would make these writes throw during class initialization.
 */
package io.adrop.ads;

public abstract class AdTypeSwitchMap {

    public static final int[] $SwitchMap$io$adrop$ads$AdType;

    static {
        int[] map = new int[AdType.values().length];
        try {
            AdTypeCompanion companion = AdType.Companion;
            map[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AdTypeCompanion companion = AdType.Companion;
            map[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AdTypeCompanion companion = AdType.Companion;
            map[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            AdTypeCompanion companion = AdType.Companion;
            map[0] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$io$adrop$ads$AdType = map;
    }
}
