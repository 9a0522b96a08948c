/*
 * Measures each child first and passes the tallest result as an exact height to the stock
 * ViewPager measurement.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

// ViewPager com a altura do seu filho mais alto (um ViewPager comum ocupa todo o espaco).
class WrapContentViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var altura = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An unspecified height lets each page report its natural height instead of being
            // clamped to the parent.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            if (child.measuredHeight > altura) altura = child.measuredHeight
        }
        // With no children, or only zero-height ones, the parent's own spec is kept.
        val heightSpec = if (altura > 0) MeasureSpec.makeMeasureSpec(altura, MeasureSpec.EXACTLY) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
