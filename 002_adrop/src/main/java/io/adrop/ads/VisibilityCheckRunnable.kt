package io.adrop.ads

/**
 * VisibilityCheckRunnable — 뷰 가시성 체크 (200ms 주기로 재실행)
 */
internal class VisibilityCheckRunnable(
    val observer: ViewVisibilityObserver,
) : Runnable {
    /**
     * A cleared reference skips notification but still reaches the reschedule check.
     */
    override fun run() {
        val view = observer.trackedViewRef.get()

        if (view != null) {
            val isVisible =
                if (!observer.isForeground(view)) {
                    // 앱이 백그라운드 → 무조건 hidden
                    false
                } else {
                    // View.isShown: visibility 체인이 전부 VISIBLE 이면 true
                    // getGlobalVisibleRect: 화면(Window 좌표계)에 실제로 보이는 영역 계산
                    // 둘 다 통과해야 visible 판정
                    view.isShown &&
                            view.width != 0 &&
                            view.height != 0 &&
                            view.getGlobalVisibleRect(observer.visibleRect)
                }

            // Listener is called on every check, not only on change, so callbacks repeat.
            if (isVisible) {
                observer.listener?.onAdShown()
            } else {
                observer.listener?.onAdClosed()
            }
        }
        // Re-read; the chain stops once the view is collected, detached or its observer dies.
        val currentView = observer.trackedViewRef.get()
        // 다음 체크 예약 (뷰가 살아 있고 attached 상태일 때만)
        if (observer.attached && currentView != null && currentView.viewTreeObserver.isAlive) {
            observer.uiThreadExecutor.runSafely(PostDelayedRunnable(observer.uiThreadExecutor, this, 200L))
        }
    }
}
