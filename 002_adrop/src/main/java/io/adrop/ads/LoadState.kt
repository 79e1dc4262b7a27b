package io.adrop.ads

/** A web view's loading state, as NullMraidController and LoadingStateListener name it. */
internal enum class LoadState { LOADING }
