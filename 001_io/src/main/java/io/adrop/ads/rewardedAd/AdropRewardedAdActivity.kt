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
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.interstitial.AdropInterstitialAdWebView
import io.adrop.ads.webview.AdropWebViewManager
import unnamed.PlayerViewManager
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil

internal class AdropRewardedAdActivity : AppCompatActivity() {
    private var resultReceiver: ResultReceiver? = null
    private var txId: String = ""
    private var rewardContainer: ViewGroup? = null

    private var playbackEnded = false
    private var savedVolume     = 0f
    private var audioManager:       AudioManager?                          = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioFocusRequest:  AudioFocusRequest?                      = null

    private var remainTimer: Timer? = null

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
        val durationFromStartingUntilResume = System.currentTimeMillis()
        val durationFromStartingUntilPause = getPreferences(MODE_PRIVATE).getLong("rewarded_activity_foreground", 0L)
        val durationFromPauseUntilResume = getPreferences(MODE_PRIVATE).getLong("rewarded_activity_background", 0L)
        // Shift the foreground timestamp forward by the time spent in the background
        val durationSincePause = durationFromStartingUntilResume - (durationFromPauseUntilResume - durationFromStartingUntilPause)

        with(getPreferences(MODE_PRIVATE).edit()) {
            putLong("rewarded_activity_foreground", durationSincePause)
            remove("rewarded_activity_background")
            commit()
        }

        val player = (PlayerViewManager.playerViews[txId] as? PlayerView)?.player
        if (playbackEnded) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            requestAudioFocus()
             (PlayerViewManager.playerViews[txId] as? PlayerView)?.player?.play()

            if (player == null) {
                remainTimer?.cancel()
                remainTimer = null
            } else if (remainTimer == null) {
                remainTimer = Timer().apply {
                    schedule(object : TimerTask() {
                        override fun run() {
                            AdropInternal.instance.uiThreadExecutor.execute {
                                updateRemainingTime2(player, this@AdropRewardedAdActivity)
                            }
                        }
                    }, 0, 1000)
                }
            }
        }
    }

    override fun onPause() {
        abandonAudioFocus()
        remainTimer?.cancel()
        remainTimer = null
        (PlayerViewManager.playerViews[txId] as? PlayerView)?.player?.pause()
        super.onPause()

        with(getPreferences(MODE_PRIVATE).edit()) {
            putLong("rewarded_activity_background", System.currentTimeMillis())
            commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        resultReceiver = null
        rewardContainer?.removeAllViews()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val webView = AdropWebViewManager.getWebView(txId)
        val playerView = PlayerViewManager.playerViews[txId] as? PlayerView
        when {
            playbackEnded || webView == null || playerView == null -> {
                Bundle().let {
                    it.putInt("adrop_rewarded_action", 3002)
                    resultReceiver?.send(1003, it)
                }

                finish()
                AdropWebViewManager.scheduleDestroy(txId)
                PlayerViewManager.scheduleRelease(txId)
            }
        }
    }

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
            val body = it.getString("rewarded_web_data") ?: ""
            UrlUtils.getSourceSrc(body)
        }

        setupPlayer()

        (AdropWebViewManager.getWebView(txId) as AdropRewardedAdWebView?)?.let { webView ->
            rewardContainer?.addView(webView)
            (webView as AdropInterstitialAdWebView).setOnClickRequestedListener { url ->
                sendOpenUrl(this@AdropRewardedAdActivity, url)
            }

            (webView as AdropInterstitialAdWebView).setOnCloseRequestedListener {
                closeAd()
            }

            webView.setOnRewardRequestedListener { type, amount ->
                sendReward(this@AdropRewardedAdActivity, type, amount)
            }

            webView.setOnMuteRequestedListener { mute ->
                setMuted(mute)
            }
        }

        if (savedInstanceState == null) {
            Bundle().let {
                it.putInt("adrop_rewarded_action", 3003)
                resultReceiver?.send(1003, it)
            }

            Bundle().let {
                it.putInt("adrop_rewarded_action", 3000)
                resultReceiver?.send(1003, it)
            }

            with(getPreferences(MODE_PRIVATE).edit()) {
                remove("rewarded_activity_foreground")
                remove("rewarded_activity_background")
                commit()
            }
        }
    }

    private fun setupPlayer() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        val playerView = PlayerViewManager.playerViews[txId] as? PlayerView ?: return
        rewardContainer?.addView(playerView)

        playerView.player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        playbackEnded = true
                        abandonAudioFocus()
                    }
                    else -> {}
                }
            }
        })

        audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            handleAudioFocusChange(
                playerView,
                this@AdropRewardedAdActivity,
                focusChange
            )
        }
        val player = (PlayerViewManager.playerViews[txId] as? PlayerView)?.player
        if (playbackEnded) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            requestAudioFocus()
            (PlayerViewManager.playerViews[txId] as? PlayerView)?.player?.play()

            if (player == null) {
                remainTimer?.cancel()
                remainTimer = null
            } else if (remainTimer == null) {
                remainTimer = Timer().apply {
                    schedule(object : TimerTask() {
                        override fun run() {
                            AdropInternal.instance.uiThreadExecutor.execute {
                                updateRemainingTime2(player, this@AdropRewardedAdActivity)
                            }
                        }
                    }, 0, 1000)
                }
            }
        }
    }

    private fun setMuted(value: Boolean) {
        AdropInternal.instance.uiThreadExecutor.execute {
            applyMute(this@AdropRewardedAdActivity, value)
        }
    }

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

    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        } else {
            audioManager?.abandonAudioFocus(null)
        }
    }

    private fun applyMute(activity: AdropRewardedAdActivity, mute: Boolean) {
        val view = PlayerViewManager.playerViews[activity.txId] as? PlayerView ?: return
        if (mute) {
            if (activity.savedVolume == 0f) activity.savedVolume = view.player?.volume ?: 0f
            view.player?.volume = 0f
            activity.abandonAudioFocus()
        } else {
            view.player?.volume = activity.savedVolume
            activity.requestAudioFocus()
        }
    }

    private fun sendOpenUrl(activity: AdropRewardedAdActivity, url: String) {
        Bundle().let {
            it.putInt("adrop_rewarded_action", 3001)
            it.putString("adrop_rewarded_open_url", url)
            activity.resultReceiver?.send(1003, it)
        }
    }

    private fun sendReward(activity: AdropRewardedAdActivity, type: Int, amount: Int) {
        Bundle().let {
            it.putInt("adrop_rewarded_action", 3005)
            it.putInt("adrop_rewarded_earn_type", type)
            it.putInt("adrop_rewarded_earn_amount", amount)
            activity.resultReceiver?.send(1003, it)
        }
    }

    private fun closeAd() {
        Bundle().let {
            it.putInt("adrop_rewarded_action", 3002)
            resultReceiver?.send(1003, it)
        }

        finish()
        AdropWebViewManager.scheduleDestroy(txId)
        PlayerViewManager.scheduleRelease(txId)
    }

    private fun updateRemainingTime2(player: Player, activity: AdropRewardedAdActivity) {
        val remainingTime = ceil(((player.duration.toDouble() - player.currentPosition) / 1000).toDouble()).toInt()
        if (remainingTime >= 0) {
            AdropWebViewManager.getWebView(activity.txId)?.evaluateJavascript("updateRemainingTime($remainingTime)") {
                onScriptResult(it)
            }

            if (remainingTime == 0) {
                activity.remainTimer?.cancel()
            }
        }
    }

    private fun onScriptResult(value: String?) {

    }

    companion object {
        var rewardCounter: Int = 0
    }
}
