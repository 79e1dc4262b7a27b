/*
 * Builds a new AdropAds from the SDK's context on every invocation.
 */
package io.adrop.ads

/**
 * AdropAds 팩토리
 */
internal class ConfigProviderFactory(private val sdk: AdropSdk) : () -> AdropAds {
    override fun invoke() = AdropAds(sdk.getContext())
}
