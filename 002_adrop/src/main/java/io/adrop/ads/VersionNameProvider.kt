package io.adrop.ads

import android.content.pm.PackageManager
import android.os.Build

internal object VersionNameProvider : () -> String {
    /**
     * Returns "unknown" when the version name is null or the package lookup throws; API 33+ uses
     * the flags-object overload.
     */
    override fun invoke(): String =
        try {
            val pm = AdropSdk.instanceOrThrow.context.packageManager
            val packageInfo = if (Build.VERSION.SDK_INT >= 33)
                pm.getPackageInfo(
                    LazyServiceRegistry.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            else @Suppress("DEPRECATION") pm.getPackageInfo(LazyServiceRegistry.packageName, 0)
            packageInfo.versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
}
