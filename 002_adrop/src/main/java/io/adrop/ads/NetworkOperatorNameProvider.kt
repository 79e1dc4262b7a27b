/*
 * Reports the carrier name, or "unknown" below API 29 or when the lookup throws.
 */
package io.adrop.ads

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

/**
 * 통신사 이름 조회 (Android 10+)
 */
object NetworkOperatorNameProvider : () -> String {
    override fun invoke(): String {
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) try {
            val tm = AdropSdk.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE)
            // A null service fails the cast and is caught as well, so it also yields "unknown".
            return (tm as TelephonyManager).networkOperatorName
        } catch (e: Exception) {}
        return "unknown"
    }
}
