package io.adrop.ads

/**
 * Matches map entries whose timestamp is at or before [cutoffTime]
 * or more than 24 hours after it.
 */
internal class ExpiredEntryFilter(private val cutoffTime: Long) :
    (Map.Entry<Any?, Number>) -> Boolean {
    override fun invoke(entry: Map.Entry<Any?, Number>): Boolean {
        val entryTimestamp = entry.value.toLong()
        // 86400000 ms is 24 hours. With cutoff 1000: 1000 matches, 86401001 matches, 86401000 does
        // not.
        return entryTimestamp <= cutoffTime || entryTimestamp - cutoffTime > 86400000L
    }
}
