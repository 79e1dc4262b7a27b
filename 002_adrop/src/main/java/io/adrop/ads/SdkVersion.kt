package io.adrop.ads

/** Supplies the SDK version string. */
internal object SdkVersion : () -> String {
    /**
     * Returns a compiled-in constant rather than a value read at runtime.
     */
    override fun invoke(): String = "1.14.0"
}
