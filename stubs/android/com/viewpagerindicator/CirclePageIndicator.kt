// Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator); the served build is
// for the old support ViewPager. Written from the app's callers: a View (also used in XML layouts)
// drawing one circle per page of an androidx ViewPager, the current page filled; setViewPager and radius.
package com.viewpagerindicator

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The attrs reach only View here, unlike the library, which reads its circle attributes (colors,
 * radius, snap and more) from XML and a theme style; none is applied.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** Circle radius in pixels. */
    var radius: Float = 3 * resources.displayMetrics.density
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFF424242.toInt()
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFF9E9E9E.toInt()
        strokeWidth = resources.displayMetrics.density
    }

    private var viewPager: ViewPager? = null
    private var currentPage = 0

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        // The filled circle moves only when a page is selected; the library also slides it while
        // the pager scrolls, unless snap is set.
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }
    private val adapterObserver = object : DataSetObserver() {
        override fun onChanged() {
            requestLayout()
            invalidate()
        }
    }
    private val adapterListener = ViewPager.OnAdapterChangeListener { _, oldAdapter, newAdapter ->
        follow(oldAdapter, newAdapter)
    }

    /**
     * A pager with no adapter is accepted here, unlike the library, which throws
     * IllegalStateException.
     */
    fun setViewPager(view: ViewPager) {
        viewPager?.let {
            it.removeOnPageChangeListener(pageListener)
            it.removeOnAdapterChangeListener(adapterListener)
            it.adapter?.unregisterDataSetObserver(adapterObserver)
        }
        viewPager = view
        view.addOnPageChangeListener(pageListener)
        view.addOnAdapterChangeListener(adapterListener)
        follow(null, view.adapter)
    }

    private fun follow(oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
        oldAdapter?.unregisterDataSetObserver(adapterObserver)
        newAdapter?.registerDataSetObserver(adapterObserver)
        currentPage = viewPager?.currentItem ?: 0
        requestLayout()
        invalidate()
    }

    private val pageCount: Int
        get() = viewPager?.adapter?.count ?: 0

    /** Circles are spaced one radius apart. */
    private fun rowWidth(count: Int): Float =
        if (count == 0) 0f else count * 2 * radius + (count - 1) * radius + strokePaint.strokeWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wantedWidth = paddingLeft + paddingRight + Math.ceil(rowWidth(pageCount).toDouble()).toInt()
        val wantedHeight = paddingTop + paddingBottom +
            Math.ceil((2 * radius + strokePaint.strokeWidth).toDouble()).toInt()
        setMeasuredDimension(
            resolveSize(wantedWidth, widthMeasureSpec),
            resolveSize(wantedHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount
        if (count == 0) return
        val innerWidth = width - paddingLeft - paddingRight
        val innerHeight = height - paddingTop - paddingBottom
        val firstX = paddingLeft + (innerWidth - rowWidth(count)) / 2 + strokePaint.strokeWidth / 2 + radius
        val centerY = paddingTop + innerHeight / 2f
        for (i in 0 until count) {
            val centerX = firstX + i * 3 * radius
            canvas.drawCircle(centerX, centerY, radius, if (i == currentPage) fillPaint else strokePaint)
        }
    }
}
