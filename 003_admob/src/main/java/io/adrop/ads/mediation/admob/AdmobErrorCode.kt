package io.adrop.ads.mediation.admob

import io.adrop.ads.model.AdropErrorCode

class AdmobErrorCode {

    companion object {
        // Maps an Adrop error code to the AdMob numeric error code
        fun convert(errorCode: AdropErrorCode): Int {
            // Codes not listed map to 0; empty and no-fill both map to 9, so AdMob sees them
            // alike.
            return when (errorCode) {
                AdropErrorCode.ERROR_CODE_INVALID_UNIT -> 11
                AdropErrorCode.ERROR_CODE_AD_EMPTY -> 9
                AdropErrorCode.ERROR_CODE_AD_NO_FILL -> 9
                AdropErrorCode.ERROR_CODE_NETWORK -> 2
                else -> 0
            }
        }
    }
}
