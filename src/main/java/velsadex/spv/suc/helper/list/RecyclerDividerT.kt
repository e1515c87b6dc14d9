/*
 * Draws a divider drawable after every visible child of a RecyclerView and reserves room for it.
 * The constructor loads the theme's listDivider drawable and checks the orientation. For each
 * item, getItemOffsets adds a gap equal to the drawable's intrinsic height (vertical) or width
 * (horizontal), at the bottom or the right. onDraw then paints the drawable inside that gap,
 * following each child's translation. mDivider must be non-null before layout and drawing, because
 * both paths dereference it with !!.
 */
package velsadex.spv.suc.helper.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class RecyclerDividerT : RecyclerView.ItemDecoration {

    /**
     * Holds the theme's listDivider after construction and can be replaced through setDrawable. It
     * is read with !! in getItemOffsets and in both draw passes.
     */
    private var mDivider: Drawable? = null
    private var mOrientation: Int = 0
    /**
     * A scratch rectangle that is refilled for each child during a draw pass, so no Rect is
     * allocated per child.
     */
    private val mBounds = Rect()

    constructor(context: Context, orientation: Int) : super() {
        // ATTRS holds a single attribute, so index 0 is listDivider. The typed array is recycled
        // right after the read.
        val styledAttributes = context.obtainStyledAttributes(ATTRS)
        mDivider = styledAttributes.getDrawable(0)
        styledAttributes.recycle()
        this.setOrientation(orientation)
    }

    fun setOrientation(orientation: Int) {
        // Only the two LinearLayoutManager constants are accepted. Any other value throws, and the
        // current orientation stays as it was.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL")
        }
        mOrientation = orientation
    }

    fun setDrawable(drawable: Drawable) {mDivider = drawable}

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a layout manager there is nothing to lay out, so no divider is drawn.
        if (parent.layoutManager == null) {
            return
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    @SuppressLint("NewApi")
    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val left: Int
        val right: Int
        // With clipToPadding, the divider spans only the padded width and drawing is clipped to
        // the padded area. For example, width 400 with 16 padding on each side gives left 16 and
        // right 384. Without it, the divider runs from 0 to the full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                    left,
                    parent.paddingTop,
                    right,
                    parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // Decorated bounds include the gap added in getItemOffsets, so mBounds.bottom is the
            // bottom of that gap. Adding the rounded translation keeps the divider attached to a
            // moving child. For example, bottom 200, translationY 10.4 and intrinsic height 2 give
            // bounds 208..210.
            parent.getDecoratedBoundsWithMargins(child, mBounds)
            val bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child))
            val top = bottom - mDivider!!.intrinsicHeight
            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(canvas)
        }
        // Restoring removes the clip set above, so drawing after this decoration is not limited to
        // the padded area.
        canvas.restore()
    }

    @SuppressLint("NewApi")
    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val top: Int
        val bottom: Int
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(parent.paddingLeft, top,
                    parent.width - parent.paddingRight, bottom)
        } else {
            top = 0
            bottom = parent.height
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val layoutManager = parent.layoutManager
            // This mirrors drawVertical, but uses the right edge of the decorated bounds and the
            // drawable's intrinsic width.
            layoutManager!!.getDecoratedBoundsWithMargins(child, mBounds)
            val right = mBounds.right + Math.round(ViewCompat.getTranslationX(child))
            val left = right - mDivider!!.intrinsicWidth
            mDivider!!.setBounds(left, top, right, bottom)
            mDivider!!.draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Runs for every item, including the last one, so a gap and a divider also follow the final
     * item.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider!!.intrinsicHeight)
        } else {
            outRect.set(0, 0, mDivider!!.intrinsicWidth, 0)
        }
    }

    companion object {

        private val ATTRS = intArrayOf(android.R.attr.listDivider)

        val HORIZONTAL = LinearLayoutManager.HORIZONTAL

        var VERTICAL = LinearLayoutManager.VERTICAL
            private set
    }
}
