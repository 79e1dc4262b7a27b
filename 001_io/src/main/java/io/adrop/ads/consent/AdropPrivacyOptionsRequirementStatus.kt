package io.adrop.ads.consent

/** Represents the requirement status for displaying privacy options. */
enum class AdropPrivacyOptionsRequirementStatus(val value: Int) {
    /** The privacy options requirement status is unknown. */
    UNKNOWN(0),
    /** The user must be provided with a privacy options entry point. */
    REQUIRED(1),
    /** The user is not required to be provided with a privacy options entry point. */
    NOT_REQUIRED(2)
}
