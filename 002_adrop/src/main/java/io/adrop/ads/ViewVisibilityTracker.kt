package io.adrop.ads

import android.view.View
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * ViewTreeObserver 기반 뷰 가시성 실시간 감지
 *
 * ─ 동작 원리 ────────────────────────────────
 * OnPreDrawListener (매 drawing pass 직전)
 * + OnGlobalLayoutListener (레이아웃 변화)
 * + 200ms 주기 재확인
 * + OnAttachStateChangeListener (Window 이탈 즉시 감지)
 * ─────────────────────────────────────────────
 *
 * 가시성 판단: (View.isShown && 크기≠0 && getGlobalVisibleRect() 반환값) && 포그라운드
 * 백그라운드 진입 시 자동으로 hidden 처리
 */
internal class ViewVisibilityTracker(
    private val uiThreadExecutor: MainThreadExecutor,
    private val isForeground: VisibilityChecker,
) {
    // 추적 중인 뷰 ↔ 옵저버 매핑 (WeakHashMap: 뷰가 GC 되면 자동 제거)
    val trackedViews = WeakHashMap<View, ViewVisibilityObserver>()
    /**
     * Guards trackedViews, since WeakHashMap is not thread-safe.
     */
    val lock = Any()

    fun trackView(
        view: View,
        listener: AdEventListener,
    ) {
        // An already tracked view keeps its observer; a repeat call only swaps the listener.
        val observer =
            synchronized(lock) {
                trackedViews[view] ?: ViewVisibilityObserver(WeakReference(view), uiThreadExecutor, isForeground)
                    .also { trackedViews[view] = it }
            }
        observer.listener = listener
    }

    fun untrackView(view: View) {
        // Detach runs outside the lock; the entry is gone first, so trackView then builds a new
        // observer.
        val removed = synchronized(lock) { trackedViews.remove(view) }
        removed?.detach()
    }
}
