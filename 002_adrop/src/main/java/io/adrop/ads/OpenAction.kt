package io.adrop.ads

/**
 * Marks the owner opened before calling onOpen. Always returns false.
 */
internal class OpenAction(private val owner: ActionCallbacks) : () -> Boolean { override fun invoke(): Boolean { owner.opened = true; owner.onOpen(); return false } }
