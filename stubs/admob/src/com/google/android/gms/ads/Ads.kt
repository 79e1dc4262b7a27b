/*
 * STAND-IN for the Google Mobile Ads SDK (not that SDK): the members the AdMob mediation adapter
 * (003_admob) calls, so that it compiles and can be driven the way the mediation host drives it.
 * No served version of that SDK has this API (see the README); the SDK's own jar does not carry it.
 */
package com.google.android.gms.ads

/** A version as the mediation host reads it from an adapter. */
class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int) {
    override fun toString() = "$majorVersion.$minorVersion.$microVersion"
}

/** An error that an adapter reports to the mediation host. */
class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}
