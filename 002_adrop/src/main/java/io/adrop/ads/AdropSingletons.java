/*
 * Exposes one shared BackgroundScope, created eagerly when this class initializes.
 */
package io.adrop.ads;

public abstract class AdropSingletons {
    public static final BackgroundScope instance = new BackgroundScope();
}
