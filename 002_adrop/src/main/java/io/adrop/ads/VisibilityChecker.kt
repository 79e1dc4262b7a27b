/*
 * Judges whether a view counts as visible by finding its activity and reading the foreground
 * tracker's per-activity state, or else the process lifecycle.
 */
package io.adrop.ads

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

internal class VisibilityChecker(
    private val owner: AdropSdk,
) : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        val tracker = owner.foregroundTracker
        // With the foreground tracker not registered, every view counts as visible.
        if (!tracker.registered) return true
        var activity = ContextUtils.findActivity(view.context)
        // If the view's context is not an activity, up to 32 parent levels are searched for one.
        if (activity == null) {
            var parent = view.parent
            var depth = 0
            while (parent != null && depth < 32) {
                if (parent is View) {
                    activity = ContextUtils.findActivity(parent.context)
                    if (activity != null) break
                }
                parent = parent.parent
                depth++
            }
        }
        return if (activity != null) {
            // An activity with no tracked state counts as visible.
            tracker.activityStates[activity] ?: true
        } else if (tracker.resumedChanged) {
            tracker.activityStates.containsValue(true)
        } else {
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
    }
}
