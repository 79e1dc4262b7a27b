/*
 * Watches one weakly held view and reports its visibility to a listener. While the view is
 * attached, each pre-draw and global layout pass drops any pending checkRunnable and runs it again
 * on the main-thread executor. Detaching unregisters the tree listeners and posts hiddenNotifier.
 * detach() ends tracking: it clears the listener and removes every callback and listener.
 */
package io.adrop.ads

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

/**
 * 단일 뷰의 가시성을 감시하고 결과를 listener 에 전달
 */
internal class ViewVisibilityObserver(
    val trackedViewRef: WeakReference<View>,
    val uiThreadExecutor: MainThreadExecutor,
    val isForeground: VisibilityChecker,
) : ViewTreeObserver.OnPreDrawListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    View.OnAttachStateChangeListener {
        /**
         * Set by trackView after construction; until then, checks report nothing.
         */
        var listener: AdEventListener? = null;
        /**
         * Reused by every getGlobalVisibleRect call, so checks don't allocate.
         */
        val visibleRect = Rect()
        val checkRunnable = VisibilityCheckRunnable(this)
        /**
         * Non-null only while this object is registered on it, and it is the instance later
         * unregistered. It also guards against registering twice.
         */
        private var treeObserver: ViewTreeObserver? = null
        var attached: Boolean = false

        init {
            // If the view is already attached, registration must happen here, because
            // onViewAttachedToWindow won't fire for the current attachment.
            attached = trackedViewRef.get()?.isAttachedToWindow ?: false

            trackedViewRef.get()?.addOnAttachStateChangeListener(this)

            val view = trackedViewRef.get()
            if (treeObserver == null && attached && view != null) {
                val vto = view.viewTreeObserver
                // Adding listeners to a dead ViewTreeObserver throws IllegalStateException.
                if (vto.isAlive) {
                    vto.addOnPreDrawListener(this)
                    vto.addOnGlobalLayoutListener(this)
                    this.treeObserver = vto
                    uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.checkRunnable))
                    uiThreadExecutor.execute(this.checkRunnable)
                }
            }
        }

        override fun onViewAttachedToWindow(v: View?) {
            this.attached = true
            if (this.treeObserver == null) {
                val vto = this.trackedViewRef.get()?.viewTreeObserver
                if (vto != null && vto.isAlive) {
                    vto.addOnPreDrawListener(this)
                    vto.addOnGlobalLayoutListener(this)
                    this.treeObserver = vto
                    uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.checkRunnable))
                    uiThreadExecutor.execute(this.checkRunnable)
                }
            }
        }

        override fun onViewDetachedFromWindow(v: View?) {
            this.attached = false

            // Stops pending checks; VisibilityCheckRunnable also stops rescheduling once attached
            // is false.
            uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.checkRunnable))

            val treeObserver = this.treeObserver
            var alive = treeObserver?.isAlive

            if (treeObserver != null && alive == true) {
                treeObserver.removeOnPreDrawListener(this)
                treeObserver.removeOnGlobalLayoutListener(this)
            }
            // Cleared even when the observer is dead, so the next attach registers on the view's
            // current observer.
            this.treeObserver = null

            // Removing before posting leaves a single pending notifier after rapid detaches.
            uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.hiddenNotifier))

            uiThreadExecutor.runSafely(PostRunnable(uiThreadExecutor, this.hiddenNotifier))
        }

        val hiddenNotifier =
            Runnable {
                notifyIfDetached(this)
            }

        override fun onGlobalLayout() {
            uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.checkRunnable))
            uiThreadExecutor.execute(this.checkRunnable)
        }

        override fun onPreDraw(): Boolean {
            uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.checkRunnable))
            uiThreadExecutor.execute(this.checkRunnable)
            // Returning true lets the draw go ahead.
            return true
        }

        fun detach() {
            // Cleared first, so any check or notifier that still runs reports nothing.
            this.listener = null
            this.attached = false
            uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.checkRunnable))

            uiThreadExecutor.runSafely(RemoveCallbackAction(uiThreadExecutor, this.hiddenNotifier))

            // Without this, a later reattach would register the tree listeners again.
            this.trackedViewRef.get()?.removeOnAttachStateChangeListener(this)

            val treeObserver = this.treeObserver
            val alive = treeObserver?.isAlive ?: false

            if (treeObserver != null && alive) {
                treeObserver.removeOnPreDrawListener(this)
                treeObserver.removeOnGlobalLayoutListener(this)
            }
            this.treeObserver = null
        }

        companion object {
            fun notifyIfDetached(observer: ViewVisibilityObserver) {
                val listener = observer.listener

                // A reattach between the post and this run sets attached back to true and
                // suppresses onAdClosed.
                if (!observer.attached && listener != null) {
                    listener.onAdClosed()
                }
            }
        }
    }
