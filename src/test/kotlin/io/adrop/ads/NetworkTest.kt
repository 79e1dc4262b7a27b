/*
 * Robolectric tests of the SDK's server traffic through TestHost: remote config, ad requests,
 * no-fill backoff, app-key revocation, ad events, custom properties, metric events and the flush
 * on app stop. Each test calls start, sometimes in production mode or with a given token key. It
 * then checks what server.received or server.events recorded and what was written to the
 * "io.adrop.ads" shared preferences. Foreground and background transitions are pushed by hand
 * through ProcessLifecycleOwner's registry. The load helper turns loadAd's callback into a return
 * value.
 */
package io.adrop.ads

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkManager
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.metrics.AdropEventParam
import io.adrop.ads.metrics.AdropMetrics
import io.adrop.ads.metrics.AdropMetricsFlushWorker
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * A getter, so every access reads the preferences anew.
     */
    private val prefs get() = app.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)

    /** The process lifecycle, as ProcessLifecycleOwner reports the app coming to the foreground and leaving it. */
    private fun process(event: Lifecycle.Event) = (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)

    /**
     * Polls until loadAd's callback fires and returns its ad data and error code as a pair; in
     * these tests both are null when no ad comes back.
     */
    private fun load(unitId: String): Pair<AdropAdData?, AdropErrorCode?> {
        var result: Pair<AdropAdData?, AdropErrorCode?>? = null
        AdropSdk.getInstance().loadAd(unitId, "") { data, code -> result = data to code }
        waitFor(what = "ad request of $unitId") { result != null }
        return result!!
    }

    @Test
    fun remoteConfigIsFetchedOnAppStartAndStored() {
        var refresh: Triple<Boolean?, Int?, Int?>? = null
        AdPlayerManager.playerReady = false
        val sdk = start()
        // Set after start but before the foreground event, so it is in place when the fetched
        // config arrives.
        RefreshConfigHolder.listener = { enabled, interval, maxCount -> refresh = Triple(enabled, interval, maxCount) }
        // Moving the process to the foreground is what triggers the remote config fetch here.
        process(Lifecycle.Event.ON_START)
        waitFor(what = "remote config stored") { prefs.getString("adrop_displayTagMacro", null) == "{{markup}}" && refresh != null }
        assertEquals(sdk.inventory.uid, server.received("GetRemoteConfig").single()["uid"])
        assertTrue(sdk.inventory.displayTag.contains("stub-display-tag"))
        assertEquals("v0.0.23", prefs.getString("adrop_playerVersion", null))
        assertEquals("stub-config", prefs.getString("adrop_backfill_stub_provider:UNIT_BACKFILL", null))
        // The refresh listener receives enabled false, interval 30 and max count 5 from the
        // config.
        assertEquals(Triple(false, 30, 5), refresh)
        assertEquals("inv-1", sdk.inventory.inventoryVersion)
        waitFor(what = "player script") { File(app.filesDir, "ad-player.bundled.min.js").exists() }
        // Cleared so later tests do not call into this test's lambda.
        RefreshConfigHolder.listener = null
    }

    @Test
    fun adRequestReturnsTheUnitsAdOrNoData() {
        start()
        val (ad, code) = load("UNIT_BANNER")
        assertEquals("banner-creative-1", ad!!.id)
        assertEquals(320.0, ad.creativeWidth)
        assertEquals(1767225600000L, ad.campaignStartTime)
        assertNull(code)
        // An unknown unit gives neither data nor an error code.
        assertEquals(null to null, load("UNIT_NONE"))
        assertEquals(listOf("UNIT_BANNER", "UNIT_NONE"), server.received("RequestAd").map { it["unit"] })
    }

    @Test
    fun noFillInProductionBacksOffForRetryAfter() {
        val sdk = start(production = true)
        load("UNIT_NONE")
        // In production a no-fill answer records a retry deadline for the unit.
        assertTrue(sdk.inventory.retryUntil.containsKey("UNIT_NONE:"))
        load("UNIT_NONE")
        // The second request is answered without the server, which saw only one RequestAd.
        assertEquals(1, server.received("RequestAd").size)
    }

    @Test
    fun revokedAppKeyTurnsSdkInactive() {
        val sdk = start(production = true, tokenKey = "revoked_key")
        // A forced fetch with the revoked key is what turns the SDK off.
        sdk.inventory.fetchConfig(force = true)
        waitFor(what = "SDK inactive") { !sdk.inventory.isEnabled() }
        assertFalse(prefs.getBoolean("adrop_active", true))
        // Once inactive, a load gives neither data nor an error.
        assertEquals(null to null, load("UNIT_BANNER"))
    }

    @Test
    fun adEventIsInvokedWithItsTypeName() {
        val sdk = start()
        assertTrue(runBlocking { sdk.adService.trackAdEvent(AdEventType.AD_IMPR, "banner-creative-1", "UNIT_BANNER") })
        assertEquals("banner-creative-1@UNIT_BANNER", server.events("AD_IMPR").single()["value"])
        // trackAdEvent still returns true for a click with id "ignore", yet no AD_CLICK reaches
        // the server.
        assertTrue(runBlocking { sdk.adService.trackAdEvent(AdEventType.AD_CLICK, "ignore", "UNIT_BANNER") })
        assertTrue(server.events("AD_CLICK").isEmpty())
    }

    @Test
    fun propertiesWithinTheRulesAreSyncedOnce() {
        start()
        // 254 properties are already stored before the new ones are set.
        prefs.edit().putString("CUSTOM_PROPERTY", JSONObject((1..254).associate { "p$it" to it }).toString()).commit()
        AdropMetrics.setProperty("plan", "gold")
        AdropMetrics.setProperty("visits", 3)
        AdropMetrics.setProperty("extra", true)
        AdropMetrics.setProperty("k".repeat(65), "x")
        AdropMetrics.setProperty("long", "v".repeat(257))
        AdropMetrics.setProperty("big", 9_007_199_254_740_993L)
        waitFor(what = "property sync") { server.events("SET_PROPERTY").isNotEmpty() }
        // The pause lets any further sync arrive, so single() proves there was only one.
        Thread.sleep(300)
        val synced = JSONObject(server.events("SET_PROPERTY").single()["value"] as String)
        // 256 is the 254 stored plus "plan" and "visits"; "extra", the 65-character key, the
        // 257-character value and "big" all add nothing.
        assertEquals(256, synced.length())
        assertEquals("gold", synced["plan"])
        assertEquals(3, synced["visits"])
        // The local properties equal exactly what was synced.
        assertEquals(synced.toString(), AdropMetrics.properties.toString())
    }

    @Test
    fun eventsReachServerOnceWithinTheirWindow() {
        start()
        // The 65-character key is left out of the sent data, as the asserted map shows.
        val params = AdropEventParam.Builder().putString("item", "sword").putLong("price", 1200).putInt("k".repeat(65), 1).build()
        AdropMetrics.sendEvent("purchase", params)
        AdropMetrics.sendEvent("purchase", params)
        AdropMetrics.sendEvent("e".repeat(65))
        AdropMetrics.sendEvent("open")
        waitFor(what = "events") { server.events("open").isNotEmpty() && server.events("purchase").isNotEmpty() }
        val purchase = server.events("purchase").single()
        assertEquals(mapOf("item" to "sword", "price" to 1200), purchase["data"])
        // Two requests in all, one "purchase" and one "open": the repeated purchase and the
        // 65-character name are not sent.
        assertEquals(2, server.received("SendEvent").size)

        AdropMetrics.userDataConsent = false
        AdropMetrics.sendEvent("refused")
        AdropMetrics.setProperty("refused", true)
        // Over a second of waiting shows that neither the event nor the property goes out once
        // consent is off.
        Thread.sleep(1200)
        assertTrue(server.events("refused").isEmpty() && server.events("SET_PROPERTY").isEmpty())
    }

    @Test
    fun appStopEnqueuesFlushOfPendingProperties() {
        // WorkManager is initialized only once per process, so an earlier test may already have
        // done it.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        start()
        // A pending property with a nonzero request time is what the flush on stop must send.
        prefs.edit().putString("CUSTOM_PROPERTY", "{\"plan\":\"gold\"}").putLong("CUSTOM_PROPERTY_REQUEST_AT", 1).commit()
        process(Lifecycle.Event.ON_START)
        process(Lifecycle.Event.ON_STOP)
        // The stop enqueues exactly one work item tagged with the flush worker's class name.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(AdropMetricsFlushWorker::class.java.name).get().size)
        waitFor(what = "flushed properties") { server.events("SET_PROPERTY").isNotEmpty() }
        assertEquals("{\"plan\":\"gold\"}", server.events("SET_PROPERTY").single()["value"])
    }
}
