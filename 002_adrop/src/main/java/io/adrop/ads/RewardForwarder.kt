package io.adrop.ads

/** Forwards the reward type and amount to [RewardedAdReceiver.rewardListener], if set. */
class RewardForwarder(private val receiver: RewardedAdReceiver) : (Int, Int) -> Unit {
    /**
     * Does nothing when no listener is set.
     */
    override fun invoke(type: Int, amount: Int) { receiver.rewardListener?.invoke(type, amount) }
}
