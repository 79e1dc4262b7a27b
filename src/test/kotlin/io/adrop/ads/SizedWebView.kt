package io.adrop.ads

import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Robolectric's WebView has a stand-in provider that takes no size; a real one takes what its parent lays out. */
@Implements(WebView::class)
open class SizedWebView : ShadowWebView() {
    @RealObject
    private lateinit var real: WebView

    @Implementation
    protected fun onMeasure(widthSpec: Int, heightSpec: Int) =
        reflector(ViewFrame::class.java, real).setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec))

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean =
        reflector(ViewFrame::class.java, real).setFrame(left, top, right, bottom)

    @ForType(View::class)
    interface ViewFrame {
        fun setMeasuredDimension(width: Int, height: Int)

        @Direct
        fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean
    }
}
