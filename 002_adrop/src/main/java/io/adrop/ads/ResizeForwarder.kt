package io.adrop.ads

/** Forwards the two values to the owner's [RewardedAdReceiver.rewardListener], if set. */
class ResizeForwarder(private val owner: RewardedAdReceiver) : (Int, Int) -> Unit {
    /**
     * Does nothing when no listener is set.
     */
    override fun invoke(w: Int, h: Int) { owner.rewardListener?.invoke(w, h) }
}
