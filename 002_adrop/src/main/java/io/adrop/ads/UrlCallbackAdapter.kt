package io.adrop.ads

/** Adapts a no-argument callback to [UrlLoadListener]; the URL is ignored. */
internal class UrlCallbackAdapter(private val callback: () -> Unit) : UrlLoadListener {
    /**
     * Every URL, including an empty one, triggers the same callback.
     */
    override fun onUrl(url: String) {
        callback()
    }
}
