/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package io.adrop.ads;

public final class EmptyHolder {
}
