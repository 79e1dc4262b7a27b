package io.adrop.ads

/**
 * AdropAds 팩토리
 */
internal class ConfigProviderFactory(private val container: AdropSdk) : () -> AdropAds {
    override fun invoke() = AdropAds(container.getContext())
}
