/*
 * Covers start-up state kept in the "io.adrop.ads" preferences: the app key and a generated uid,
 * the country gate, setUID hashing, theme storage and its splash cache, marketing consent, and
 * token-key switching of the app key. Each test calls start, sometimes twice. It then reads the
 * preferences, or the requests and events the server received, to see what was saved and sent.
 */
package io.adrop.ads

import android.content.Context
import io.adrop.ads.TestHost.APP_KEY
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.model.AdropTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * A getter, so each use asks the app for the preferences again.
     */
    private val prefs get() = app.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)

    @Test
    fun initializeLoadsAppKeyAndKeepsUidAcrossStarts() {
        val sdk = start()
        assertTrue(sdk.isInitialized())
        assertEquals(APP_KEY, sdk.inventory.appKey)
        val uid = sdk.inventory.uid
        // The generated uid is 26 characters long and is stored under adrop_uid.
        assertEquals(26, uid.length)
        assertEquals(uid, prefs.getString("adrop_uid", null))

        // A second start reads the stored uid back instead of making a new one.
        assertEquals(uid, start().inventory.uid)
    }

    @Test
    fun countryListWithoutDeviceCountryLeavesSdkOff() {
        val sdk = start(countries = arrayOf("kr", "jp"))
        // A country list without the device's country leaves the SDK disabled and uninitialized.
        // With the list "us" the SDK starts here.
        assertFalse(sdk.enabled)
        assertFalse(sdk.isInitialized())
        assertTrue(start(countries = arrayOf("us")).isInitialized())
    }

    @Test
    fun setUidStoresHashAndIgnoresEmpty() {
        val sdk = start()
        val anonymousUid = sdk.inventory.uid
        Adrop.setUID("user-1")
        // The uid becomes the SHA-256 hex of the JSON text {"uid":"user-1"}, not of the raw
        // string.
        val hash = HashUtils.sha256Hex("{\"uid\":\"user-1\"}")
        assertEquals(hash, sdk.inventory.uid)
        assertEquals("user-1", prefs.getString("adrop_external_uid", null))
        waitFor(what = "config with the new uid") { server.received("GetRemoteConfig").any { it["uid"] == hash } }
        // The previous anonymous uid is sent in a SET_PROPERTY event with reset set to true.
        waitFor(what = "property reset") { server.events("SET_PROPERTY").any { it["uid"] == anonymousUid && it["reset"] == true } }

        // An empty uid changes nothing: the hashed uid and the external uid keep their earlier
        // values.
        Adrop.setUID("")
        assertEquals(hash, sdk.inventory.uid)
        assertEquals("user-1", sdk.inventory.externalUid)
    }

    @Test
    fun setThemeIsStoredSentAndClearsSplashCache() {
        val sdk = start()
        val splash = app.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
        // Seeds the splash cache file so that its clearing can be observed.
        splash.edit().putString("adrop_splash_ads_U", "[]").commit()
        Adrop.setTheme(AdropTheme.DARK)
        assertEquals("DARK", prefs.getString("adrop_themeMode", null))
        // The clearing is awaited rather than checked at once.
        waitFor(what = "splash cache cleared") { splash.all.isEmpty() }

        sdk.loadAd("UNIT_BANNER", "") { _, _ -> }
        waitFor(what = "ad request") { server.received("RequestAd").isNotEmpty() }
        // The theme is stored as "DARK" but sent in lower case, "dark", with the ad request.
        assertEquals("dark", server.received("RequestAd").last()["theme"])
    }

    @Test
    fun marketingConsentIsStoredWithTimeAndSynced() {
        start()
        Adrop.setMarketingConsent(true)
        // true is stored as 1; the default of -1 tells a missing value apart.
        assertEquals(1, prefs.getInt("adrop_marketing_consent", -1))
        // A consent time must be stored; the default 0 would fail this check.
        assertTrue(prefs.getLong("adrop_marketing_consented_at", 0) > 0)
        waitFor(what = "consent sync") { server.received("GetRemoteConfig").any { it["consent"] == 1 } }
    }

    @Test
    fun tokenKeyRereadsAppKeyAndRefusesOtherPlatforms() {
        val sdk = start(tokenKey = "staging_key")
        // The token key selects another app key; only its fixed prefix is compared.
        assertTrue(sdk.inventory.appKey!!.startsWith("eyJhbGciOiJIUzI1NiJ9.eyJwbGF0Zm9ybSI6ImFuZHJvaWQiLCJhcHAiOiJzdGFnaW5nIn0"))
        Adrop.setTokenKey("app_key")
        // Switching back to app_key restores APP_KEY.
        assertEquals(APP_KEY, sdk.inventory.appKey)
        Adrop.setTokenKey("ios_key")
        // A key meant for another platform is refused and leaves appKey null.
        assertNull(sdk.inventory.appKey)
    }
}
