/*
 * Returns the app's versionName from a package lookup picked by SDK level, or "unknown" when the
 * name is null or any step throws, so callers always get a non-null string.
 */
package io.adrop.ads

import android.content.pm.PackageManager
import android.os.Build

internal object VersionNameProvider : () -> String {
    override fun invoke(): String =
        try {
            val pm = AdropSdk.getInstance().getContext().packageManager
            val packageInfo = if (Build.VERSION.SDK_INT >= 33)
                pm.getPackageInfo(
                    LazyServiceRegistry.packageName.value as String,
                    PackageManager.PackageInfoFlags.of(0)
                )
            else @Suppress("DEPRECATION") pm.getPackageInfo(LazyServiceRegistry.packageName.value as String, 0)
            packageInfo.versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
}
