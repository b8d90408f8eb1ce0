/*
 * Draws a filled shape whose bottom corners are rounded and whose top edge runs flat. It builds a
 * rounded-rectangle path on each layout, then clips to that path and fills it in onDraw. The path
 * is rebuilt in onLayout from the current size and padding, so onDraw relies on layout having run
 * first. setColor changes the shared paint and forces a redraw.
 */
package ch.capslock.tbscan.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import ch.capslock.tbscan.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BannerShapeView extends View {
    /**
     * Corner radius in pixels, set to 8 density-independent pixels in the constructor; on a screen
     * with density 2 it is 16 px.
     */
    private float cornerRadius;
    private Paint backgroundPaint;
    private final Path path;

    public final Paint getBackgroundPaint() {
        return this.backgroundPaint;
    }

    public final Path getPath() {
        return this.path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        canvas.clipPath(this.path);
        canvas.drawPath(this.path, this.backgroundPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.path.reset();
        // The rectangle starts 2 × cornerRadius above the view's top, so the two top rounded
        // corners fall outside the visible area and only the bottom corners show; top padding is
        // not used. With a radius of 16 px the rectangle's top is at -32. The eight values give
        // the x and y radii of all four corners.
        this.path.addRoundRect(new RectF(getPaddingLeft(), -2 * this.cornerRadius, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), new float[]{this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius}, Path.Direction.CW);
    }

    public final void setBackgroundPaint(Paint paint) {
        Intrinsics.checkNotNullParameter(paint, "<set-?>");
        this.backgroundPaint = paint;
    }

    public final void setColor(int color) {
        this.backgroundPaint.setColor(color);
        // invalidate schedules onDraw so the new colour shows; the path stays as it is.
        invalidate();
    }

    public BannerShapeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.cornerRadius = getResources().getDisplayMetrics().density * 8.0f;
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.banner_background));
        paint.setAntiAlias(true);
        this.backgroundPaint = paint;
        this.path = new Path();
    }

    // Fills in default values for the arguments whose bit is set in the mask
    public BannerShapeView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 drops the attribute set and bit 4 the style attribute; mask 4 keeps the attributes
        // and uses style 0, and mask 6 clears both.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public BannerShapeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BannerShapeView(Context context) {
        this(context, null, 0, 6, null);
    }
}
