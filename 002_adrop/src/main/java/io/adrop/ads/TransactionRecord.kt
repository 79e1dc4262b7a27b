/*
 * Holds one ad transaction's id, creative, start, end and close times and campaign id; toString
 * emits these six fields as a JSON object string.
 */
package io.adrop.ads

import org.json.JSONObject

/**
 * Ad transaction record; [toString] serializes it as JSON.
 */
data class TransactionRecord(
    val txId: String = "",
    val creative: String = "",
    val startTime: Long = 0,
    val endTime: Long = 0,
    val closeTime: Int = 0,
    val campaignId: String = ""
) {
    override fun toString(): String {
        // Numbers stay JSON numbers, not quoted strings.
        return JSONObject().let {
            it.put("txId", txId)
            it.put("creative", creative)
            it.put("startTime", startTime)
            it.put("endTime", endTime)
            it.put("closeTime", closeTime)
            it.put("campaignId", campaignId)
            it.toString()
        }
    }
}
