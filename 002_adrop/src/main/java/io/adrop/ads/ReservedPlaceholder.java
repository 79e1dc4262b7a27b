/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package io.adrop.ads;

public final class ReservedPlaceholder {}
