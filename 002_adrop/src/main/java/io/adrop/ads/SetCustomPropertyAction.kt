/*
 * Resets the stored custom properties to an empty JSON object and sends a SET_PROPERTY event for
 * the previous uid.
 */
package io.adrop.ads

internal class SetCustomPropertyAction(
    private val store: AdropPrefs,
    private val previousUid: String
) {
    suspend operator fun invoke() {
        store.putString("CUSTOM_PROPERTY", "{}")
        AdropSdk.getInstance().adService.invokeEvent("SET_PROPERTY", "{}", true, previousUid)
    }
}
