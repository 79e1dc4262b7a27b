/*
 * Runs a full-screen rewarded ad by hosting a video player view and a web view that other code has
 * registered under the transaction id txId. Every event goes back to the caller through a
 * ResultReceiver as a Bundle sent with result code 1003 and an "adrop_rewarded_action" int.
 * onCreate calls initialize, which calls setupPlayer and then wires the web view's listeners to
 * handlers that call back into setMuted, sendReward and sendResultCode. onResume and onPause start
 * and stop playback, audio focus and a one-second remaining-time timer. They also keep foreground
 * and background timestamps in the activity's preferences.
 */
package io.adrop.ads.rewardedAd

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.ui.PlayerView
import io.adrop.ads.RewardedImpressionAction
import io.adrop.ads.AdropSdk
import io.adrop.ads.Debouncer
import io.adrop.ads.R
import io.adrop.ads.RemainingTimeUpdateTask
import io.adrop.ads.RewardedOpenUrlHandler
import io.adrop.ads.RewardedRewardHandler
import io.adrop.ads.RewardedAdCloseLambda
import io.adrop.ads.RewardedPlaybackListener
import io.adrop.ads.RewardedMuteHandler
import io.adrop.ads.RewardedWebView
import io.adrop.ads.VideoPlayerRegistry
import io.adrop.ads.WebViewRegistry
import java.util.Timer

class AdropRewardedAdActivity : AppCompatActivity() {
    /**
     * The only channel back to the caller. It is null until initialize reads it from the intent
     * and again after onDestroy, and any send made while it is null is dropped.
     */
    private var resultReceiver: ResultReceiver? = null
    /**
     * This key is used for every lookup in VideoPlayerRegistry and WebViewRegistry. It is empty
     * when the intent has no "rewarded_tx_id".
     */
    @JvmField internal var txId: String = ""
    private var rewardContainer: ViewGroup? = null

    /**
     * Read by onResume, setupPlayer and onBackPressed. When true, the player is sent to its end
     * and played instead of restarting audio focus and the timer.
     */
    @JvmField internal var playbackEnded = false
    /**
     * Volume to restore on unmute. Zero means nothing is stored, so applyMute captures the current
     * volume only while this is 0.
     */
    private var savedVolume     = 0f
    private var audioManager:       AudioManager?                          = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioFocusRequest:  AudioFocusRequest?                      = null

    /**
     * Holds at most one timer. It is created only while null and a player exists, and it is
     * cancelled and set to null on pause.
     */
    @JvmField internal var remainTimer: Timer? = null
    internal var finished = false

    /** Sends the impression (3000) once the ad has stayed open for the debounce delay. */
    internal val impressionDebouncer = Debouncer(AdropSdk.getInstance().executor, RewardedImpressionAction(this))

    /**
     * An exception from initialize is reported as action 3004 and the activity finishes. If the
     * failure happens before resultReceiver is read, nothing is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            initialize(savedInstanceState)
        }catch (_: Exception){
            Bundle().let {
                it.putInt("adrop_rewarded_action", 3004)
                resultReceiver?.send(1003, it)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Example: foreground 1000, paused 5000 and now 9000 give 9000 - 4000 = 5000. Now minus
        // the stored value then still counts only the 4000 ms spent in front. With neither key
        // set, both read 0 and the result is now.
        val now = System.currentTimeMillis()
        val foregroundAt = getPreferences(MODE_PRIVATE).getLong("rewarded_activity_foreground", 0L)
        val pausedAt = getPreferences(MODE_PRIVATE).getLong("rewarded_activity_background", 0L)
        // Shift the foreground timestamp forward by the time spent in the background
        val shiftedForegroundAt = now - (pausedAt - foregroundAt)

        with(getPreferences(MODE_PRIVATE).edit()) {
            putLong("rewarded_activity_foreground", shiftedForegroundAt)
            remove("rewarded_activity_background")
            commit()
        }

        val player = VideoPlayerRegistry.playerViews[txId]?.player
        if (playbackEnded) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            requestAudioFocus()
             VideoPlayerRegistry.playerViews[txId]?.player?.play()

            // With no player there is nothing to time, so any leftover timer is stopped.
            if (player == null) {
                remainTimer?.cancel()
                remainTimer = null
            } else if (remainTimer == null) {
                remainTimer = Timer().apply {
                    schedule(RemainingTimeUpdateTask(player, this@AdropRewardedAdActivity), 0, 1000)
                }
            }
        }
    }

    /**
     * Audio focus is released, the timer stopped and the player paused before super. The
     * background timestamp that onResume subtracts is then written with a synchronous commit.
     */
    override fun onPause() {
        abandonAudioFocus()
        remainTimer?.cancel()
        remainTimer = null
        VideoPlayerRegistry.playerViews[txId]?.player?.pause()
        super.onPause()

        with(getPreferences(MODE_PRIVATE).edit()) {
            putLong("rewarded_activity_background", System.currentTimeMillis())
            commit()
        }
    }

    /**
     * The player and web views are detached from the container but stay in the registries. Nulling
     * the receiver makes late callbacks send nothing.
     */
    override fun onDestroy() {
        super.onDestroy()

        resultReceiver = null
        rewardContainer?.removeAllViews()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is ignored while playback is still running with both views registered. Otherwise it
        // reports 3002, finishes and schedules the release of both views for txId.
        val webView = WebViewRegistry.getWebView(txId)
        val playerView = VideoPlayerRegistry.playerViews[txId]
        when {
            playbackEnded || webView == null || playerView == null -> {
                Bundle().let {
                    it.putInt("adrop_rewarded_action", 3002)
                    resultReceiver?.send(1003, it)
                }

                finish()
                WebViewRegistry.scheduleRelease(txId)
                VideoPlayerRegistry.releasePlayerAsync(txId)
            }
        }
    }

    /**
     * The orientation is locked to the current one, or to portrait when it is undefined. The
     * player is set up before the web view is added, so the web view is appended last and drawn
     * above the player.
     */
    private fun initialize(savedInstanceState: Bundle?) {
        val orientation = resources.configuration.orientation
        requestedOrientation = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_adrop_rewarded_ad)

        rewardContainer = findViewById(R.id.rewarded_container)
        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("rewarded_result_receiver", ResultReceiver::class.java)
        } else {
            intent.getParcelableExtra<ResultReceiver?>("rewarded_result_receiver")
        }

        intent.extras?.let {
            it.getString("rewarded_unit_id")
            txId = it.getString("rewarded_tx_id") ?: ""
        }

        setupPlayer()

        (WebViewRegistry.getWebView(txId) as RewardedWebView?)?.let { webView ->
            rewardContainer?.addView(webView)
            // These handlers hold this activity, so page requests coming through the web view
            // reach openUrl, close, reward and mute handling here.
            webView.onClickRequestedListener = RewardedOpenUrlHandler(this)
            webView.onCloseRequestedListener = RewardedAdCloseLambda(this)
            webView.onRewardRequestedListener = RewardedRewardHandler(this)
            webView.onMuteRequestedListener = RewardedMuteHandler(this)
        }

        // Runs only on a fresh start, not on recreation from saved state. That keeps 3003 and the
        // impression from repeating and leaves the stored timestamps in place across recreation.
        if (savedInstanceState == null) {
            Bundle().let {
                it.putInt("adrop_rewarded_action", 3003)
                resultReceiver?.send(1003, it)
            }

            impressionDebouncer.schedule()

            with(getPreferences(MODE_PRIVATE).edit()) {
                remove("rewarded_activity_foreground")
                remove("rewarded_activity_background")
                commit()
            }
        }
    }

    /**
     * audioManager is set before the early return. When no player view is registered,
     * audioFocusListener stays null, so requestAudioFocus on API 26 and above builds no request.
     */
    private fun setupPlayer() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        val playerView = VideoPlayerRegistry.playerViews[txId] ?: return
        rewardContainer?.addView(playerView)

        playerView.player?.addListener(RewardedPlaybackListener(this))

        // The listener captures this playerView, so focus changes always act on the player shown
        // here.
        audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            handleAudioFocusChange(
                playerView,
                this@AdropRewardedAdActivity,
                focusChange
            )
        }
        val player = VideoPlayerRegistry.playerViews[txId]?.player
        if (playbackEnded) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            requestAudioFocus()
            VideoPlayerRegistry.playerViews[txId]?.player?.play()

            if (player == null) {
                remainTimer?.cancel()
                remainTimer = null
            } else if (remainTimer == null) {
                remainTimer = Timer().apply {
                    schedule(RemainingTimeUpdateTask(player, this@AdropRewardedAdActivity), 0, 1000)
                }
            }
        }
    }

    /**
     * applyMute runs on the SDK executor, not on the calling thread.
     */
    internal fun setMuted(value: Boolean) {
        AdropSdk.getInstance().executor.execute {
            applyMute(this@AdropRewardedAdActivity, value)
        }
    }

    /**
     * Only a permanent loss is acted on. The player keeps playWhenReady true, its volume is saved
     * into savedVolume and it is set to 0, so playback continues silently. All other focus changes
     * are ignored.
     */
    private fun handleAudioFocusChange(view: PlayerView, activity: AdropRewardedAdActivity, focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                view.player?.playWhenReady = true
                activity.savedVolume = view.player?.volume ?: 0f
                view.player?.volume = 0f
            }
            else -> {
            }
        }
    }

    /**
     * On API 26 and above the transient-gain request is kept in audioFocusRequest, so that
     * abandonAudioFocus releases the same object. Older APIs request the music stream with no
     * listener.
     */
    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            audioFocusRequest = audioFocusListener?.let {
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(it)
                    .build()
            }

            audioFocusRequest?.let { audioManager?.requestAudioFocus(it) }
        }else{
            audioManager?.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
    }

    /**
     * On API 26 and above this does nothing when no request was ever built.
     */
    fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        } else {
            audioManager?.abandonAudioFocus(null)
        }
    }

    /**
     * Example: with volume 0.8, muting stores 0.8 and sets 0, and unmuting restores 0.8 and
     * requests focus again. Unmuting does not reset savedVolume, so a later mute keeps the value
     * stored first.
     */
    private fun applyMute(activity: AdropRewardedAdActivity, mute: Boolean) {
        val view = VideoPlayerRegistry.playerViews[activity.txId] ?: return
        if (mute) {
            if (activity.savedVolume == 0f) activity.savedVolume = view.player?.volume ?: 0f
            view.player?.volume = 0f
            activity.abandonAudioFocus()
        } else {
            view.player?.volume = activity.savedVolume
            activity.requestAudioFocus()
        }
    }

    /**
     * Sends action 3005 with the reward type and amount as separate ints in the same bundle.
     */
    internal fun sendReward(type: Int, amount: Int) {
        Bundle().let {
            it.putInt("adrop_rewarded_action", 3005)
            it.putInt("adrop_rewarded_earn_type", type)
            it.putInt("adrop_rewarded_earn_amount", amount)
            resultReceiver?.send(1003, it)
        }
    }

    /**
     * Sends any action code with no extra data.
     */
    internal fun sendResultCode(code: Int) {
        resultReceiver?.send(1003, Bundle().apply { putInt("adrop_rewarded_action", code) })
    }

    companion object {
        var instanceCount: Int = 0

        @JvmStatic
        fun sendOpenUrl(activity: AdropRewardedAdActivity, url: String) {
            Bundle().let {
                it.putInt("adrop_rewarded_action", 3001)
                it.putString("adrop_rewarded_open_url", url)
                activity.resultReceiver?.send(1003, it)
            }
        }
    }
}
