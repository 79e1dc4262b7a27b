package io.adrop.ads

/** Load state of an ad web view; NullMraidController starts in LOADING. */
internal enum class LoadState { LOADING }
