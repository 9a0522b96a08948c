/*
 * A flow layout. onMeasure places each visible child from left to right and starts a new row when
 * the next child would pass the available width. It stores each child's offset in posicoes, and
 * onLayout only applies those offsets plus padding. Gone children, and children on rows at or past
 * maxLines, get a null entry and are laid out as zero-size boxes. Children need
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

// Children left to right, wrapping into rows; rows past maxLines are not shown.
class TagsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var maxLines = Int.MAX_VALUE
    /**
     * One entry per child, by index. It is filled only by onMeasure, so onLayout depends on a
     * measure pass having run first.
     */
    private val posicoes = mutableListOf<IntArray?>()

    /**
     * The change is applied on the next measure pass, which requestLayout triggers.
     */
    fun setMaxLines(maxLines: Int) {
        this.maxLines = maxLines
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an UNSPECIFIED width the limit is Int.MAX_VALUE, so children never wrap.
        val larguraMax = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
            else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var linha = 0
        var alturaLinha = 0
        var larguraUsada = 0
        posicoes.clear()

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                posicoes.add(null)
                continue
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The x > 0 check puts a child wider than the row alone on its own row instead of
            // leaving an empty row first. Example: with a limit of 100 and widths 60 then 50, the
            // second child starts row 1 at y = the first child's height.
            if (x > 0 && x + w > larguraMax) {
                linha++
                y += alturaLinha
                x = 0
                alturaLinha = 0
            }
            // linha only grows, so once a row is past maxLines, every later child is hidden as
            // well.
            if (linha >= maxLines) {
                posicoes.add(null)
                continue
            }
            // The stored offset includes the child's own left and top margins; onLayout adds the
            // padding.
            posicoes.add(intArrayOf(x + lp.leftMargin, y + lp.topMargin))
            x += w
            alturaLinha = maxOf(alturaLinha, h)
            // Hidden children never reach this point, so they add neither width nor height.
            larguraUsada = maxOf(larguraUsada, x)
        }

        val largura = larguraUsada + paddingLeft + paddingRight
        val altura = y + alturaLinha + paddingTop + paddingBottom
        // resolveSize clamps the wanted size to the parent's spec, for example to an exact width.
        setMeasuredDimension(resolveSize(largura, widthMeasureSpec), resolveSize(altura, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // getOrNull lets an index with no entry fall back to the zero-size box.
            val posicao = posicoes.getOrNull(i)
            if (posicao == null) {
                // A zero-size box keeps a hidden child out of sight without changing its
                // visibility.
                child.layout(0, 0, 0, 0)
            } else {
                val left = paddingLeft + posicao[0]
                val top = paddingTop + posicao[1]
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            }
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
