/*
 * Draws a round shutter button as white rings inside the view's padding, with two short arcs that
 * can turn in opposite directions. applyAttributes reads the widths and spacing, starts two
 * endless linear animators that each sweep 0 to 360, and sets up the paints. onLayout derives the
 * ring rectangles from the view size. onDraw turns the animators' current values into arc angles
 * and asks for another frame each time, so drawing never stops while the view is shown.
 */
package ch.capslock.tbscan.drawables

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatButton
import ch.capslock.tbscan.R

class CameraShutterButton : AppCompatButton {

    /**
     * Stroke widths are in pixels; ringInset is half the gap on each side between neighbouring
     * ring rectangles in onLayout.
     */
    private var outerStrokeWidth = 0f
    private var middleStrokeWidth = 0f
    private var innerStrokeWidth = 0f
    private var ringInset = 0f
    private var outerPaint: Paint = Paint()
    private var middlePaint: Paint = Paint()
    private var innerPaint: Paint = Paint()

    /**
     * True if circles are rotating in opposite directions. If false, rotation is disabled.
     */
    var shouldRotate: Boolean = true
        set(value) {
            // Setting the field first matters because updatePaints reads shouldRotate and then
            // invalidates, so the new mode shows on the next frame.
            field = value
            updatePaints()
        }

    /**
     * All three constructors go through applyAttributes, so every path sets the widths, starts the
     * animators and prepares the paints.
     */
    constructor(context: Context) : super(context) {
        applyAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        applyAttributes(attrs, defStyleAttr)
    }

    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.CameraShutterButton, defStyleAttr, 0)

        outerStrokeWidth = attr.getFloat(
            1, 8f
        )
        middleStrokeWidth = attr.getFloat(
            2, 4f
        )
        innerStrokeWidth = attr.getFloat(
            0, 4f
        )
        ringInset = attr.getFloat(
            3, 4f
        )

        attr.recycle()

        // Set up the animators.
        outerAnimator.duration = 2000
        outerAnimator.repeatCount = ValueAnimator.INFINITE
        outerAnimator.interpolator = LinearInterpolator()
        // outerAnimator is declared further down, but Kotlin runs every property initializer
        // before a secondary constructor body, so it already exists here. 2000 ms per turn is 180
        // degrees per second.
        outerAnimator.start()

        // 1500 ms per turn is 240 degrees per second, so the inner arc moves faster than the
        // middle one.
        innerAnimator.duration = 1500
        innerAnimator.repeatCount = ValueAnimator.INFINITE
        innerAnimator.interpolator = LinearInterpolator()
        innerAnimator.start()

        updatePaints()
    }

    private fun updatePaints() {
        outerPaint.apply {
            color = Color.WHITE
            strokeWidth = outerStrokeWidth
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        // Paints follow shouldRotate as it stood when updatePaints last ran; applyAttributes and
        // each change of shouldRotate call it.
        if (shouldRotate) {
            middlePaint.apply {
                color = Color.WHITE
                strokeCap = Paint.Cap.ROUND
                strokeWidth = middleStrokeWidth
                style = Paint.Style.STROKE
                alpha = 229 // 90%
                isAntiAlias = true
            }

            innerPaint.apply {
                color = Color.WHITE
                strokeCap = Paint.Cap.ROUND
                strokeWidth = innerStrokeWidth
                style = Paint.Style.STROKE
                alpha = 204 // 80%
                isAntiAlias = true
            }
        } else {
            // Without rotation the middle ring is a filled disc; innerPaint is left unchanged
            // because the inner arc is not drawn in this mode.
            middlePaint.apply {
                color = Color.WHITE
                strokeWidth = middleStrokeWidth
                style = Paint.Style.FILL_AND_STROKE
                isAntiAlias = true
            }
        }


        invalidate()
    }

    private val outerAnimator = ValueAnimator.ofFloat(0f, 360f)
    private val innerAnimator = ValueAnimator.ofFloat(0f, 360f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Let them rotate.
        outerPath.rewind()
        outerPath.addArc(outerBounds, 0f, 360f)

        if (shouldRotate) {
            middlePath.rewind()
            // The 64-degree arc ends at the animator's angle, so it turns clockwise: at a value of
            // 100 it spans 36 to 100 degrees.
            middlePath.addArc(middleBounds, outerAnimator.animatedValue as Float + -64f, 64f)
            innerPath.rewind()
            // Subtracting the value turns this arc the other way: at 90 it spans -130 to -90
            // degrees, and at 180 it spans -220 to -180.
            innerPath.addArc(innerBounds, -40f - (innerAnimator.animatedValue as Float), 40f);

            canvas.drawPath(outerPath, outerPaint)
            canvas.drawPath(middlePath, middlePaint)
            canvas.drawPath(innerPath, innerPaint)
        } else {
            canvas.drawPath(outerPath, outerPaint)
            canvas.drawOval(middleBounds, middlePaint)
        }

        // Requesting the next frame from inside onDraw keeps redrawing in both modes for as long
        // as the view is drawn.
        postInvalidateOnAnimation()
    }

    // The animators stop with the view's window and start again when it is attached anew.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!outerAnimator.isStarted) outerAnimator.start()
        if (!innerAnimator.isStarted) innerAnimator.start()
    }

    override fun onDetachedFromWindow() {
        outerAnimator.cancel()
        innerAnimator.cancel()
        super.onDetachedFromWindow()
    }

    private var outerBounds = RectF()
    private var middleBounds = RectF()
    private var innerBounds = RectF()
    private val outerPath = Path()
    private val middlePath = Path()
    private val innerPath = Path()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // "Shrink" the bounds by paddings and stroke
        outerBounds = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )
        // Strokes are centred on the path, so insetting by half the stroke keeps all of it inside
        // the padding: a 100x100 view with no padding and stroke 8 gives 4..96.
        outerBounds.inset(outerStrokeWidth / 2, outerStrokeWidth / 2)

        middleBounds = RectF(outerBounds)
        // Each inner ring shrinks by twice ringInset on every side: with ringInset 4 the middle
        // box is 12..88 and the inner box is 20..80.
        middleBounds.inset(ringInset * 2, ringInset * 2)

        innerBounds = RectF(middleBounds)
        innerBounds.inset(ringInset * 2, ringInset * 2)
    }
}
