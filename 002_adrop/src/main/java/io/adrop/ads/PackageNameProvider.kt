/*
 * Returns the SDK context's package name, or an empty string when that is null.
 */
package io.adrop.ads

internal object PackageNameProvider : () -> String {
    override fun invoke(): String {
        return AdropSdk.getInstance().getContext().packageName ?: ""
    }
}
