/*
 * Builds a new ViewVisibilityTracker at each call, on the SDK executor with a VisibilityChecker.
 */
package io.adrop.ads

internal class TrackerProvider(
    private val owner: AdropSdk,
) : () -> ViewVisibilityTracker {
    override fun invoke(): ViewVisibilityTracker =
        ViewVisibilityTracker(owner.executor, VisibilityChecker(owner))
}
