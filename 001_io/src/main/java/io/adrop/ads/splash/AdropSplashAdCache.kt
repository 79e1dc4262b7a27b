/*
 * Caches splash ads per unit ID. save stores the ad list as JSON in a private SharedPreferences
 * file, together with a write timestamp, and starts image downloads for each creative. findValidAd
 * picks the first ad that is in its display window and has a non-empty creative. Writes and
 * deletions run on the shared background executor, not on the caller's thread. clear and
 * clearAllCaches also empty the whole external Pictures/images directory.
 */
package io.adrop.ads.splash

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.core.content.edit
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.ImageLoader
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class AdropSplashAdCache(
    internal val context: Context,
    internal val unitId: String
) {
    companion object {
        // SharedPreferences 파일명과 키 접두사
        private const val PREF_FILE_NAME = "io.adrop.ads.splash_ad"
        private const val KEY_PREFIX = "adrop_splash_ads_"
        private const val KEY_UPDATED_AT_PREFIX = "adrop_splash_ads_updated_at_"

        /**
         * Removes every unit's entries at once by clearing the whole preferences file, then
         * deletes the image files.
         */
        fun clearAllCaches(context: Application) {
            AdropInternal.getInstance().backgroundThreadExecutor.execute {
                with(context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)) {
                    edit().apply {
                        clear()
                        // commit writes synchronously, which is fine here because this block
                        // already runs on the background executor.
                        commit()
                    }
                }

                deleteImageCache(context)
            }
        }

        private fun deleteImageCache(context: Context) {
            try {
                // 외부 저장소 Pictures/images 디렉토리의 이미지 파일 삭제
                val directoryPictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val imageDirectory = directoryPictures?.let { File(it, "images") }

                // Deletes only the directory's direct children, and File.delete fails on a
                // non-empty subdirectory.
                if (imageDirectory != null && imageDirectory.isDirectory) {
                    (imageDirectory.listFiles())?.forEach { it.delete() }
                }
            } catch (e: Exception) { /* ignored */
            }
        }
    }

    /**
     * Seven days, which is 604800000 ms.
     */
    internal val ttl = TimeUnit.DAYS.toMillis(7)

    fun findValidAd(ads: List<SplashAd>): SplashAd? {
        val now = System.currentTimeMillis()

        // List order decides which match wins. With now=1000, an ad with startTime=1000 and
        // endTime=1001 qualifies, but one with endTime=1000 does not, because the end bound is
        // exclusive.
        return ads.firstOrNull {
            // This is a substring match, so any unit ID containing this text skips the window
            // check.
            if (unitId.contains("PUBLIC_TEST_UNIT_ID")) { // 공개 테스트 유닛은 노출 기간을 확인하지 않음
                it.creative.isNotEmpty()
            } else {
                it.startTime <= now && it.endTime > now && it.creative.isNotEmpty()
            }
        }
    }

    fun save(ads: List<SplashAd>) {
        val data = JSONArray()

        ads.forEach {
            // 이미지 미리 다운로드 (콜백 없음)
            ImageLoader.downloadImage(context, it.creative) { }

            // Only these six fields are persisted.
            data.put(JSONObject().apply {
                put("txId", it.txId)
                put("creative", it.creative)
                put("startTime", it.startTime)
                put("endTime", it.endTime)
                put("closeTime", it.closeTime)
                put("campaignId", it.campaignId)
            })
        }

        // SharedPreferences에 커밋하는 과정은 백그라운드 스레드에서 수행
        AdropInternal.getInstance().backgroundThreadExecutor.execute {
            val pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            // For unitId "U1", the keys are "adrop_splash_ads_U1" and
            // "adrop_splash_ads_updated_at_U1".
            pref.edit(commit = true) {
                putString(KEY_PREFIX + unitId, data.toString())
                putLong(KEY_UPDATED_AT_PREFIX + unitId, System.currentTimeMillis())
            }
        }
    }

    fun clear() {
        AdropInternal.getInstance().backgroundThreadExecutor.execute {
            val pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            pref.edit(commit = true) {
                remove(KEY_PREFIX + unitId)
                remove(KEY_UPDATED_AT_PREFIX + unitId)
            }
            // This deletes every unit's images, not only this unit's, because all units share one
            // directory.
            deleteImageCache(context)
        }
    }
}
