/*
 * Draws a three-stop gradient bar and a round thumb filled with the colour under it, and turns
 * touches along the bar into a 0 to 100 position. Touches and programmatic moves both go through
 * setColorBarPosition, which clamps the position, redraws and reports the colour that getColor
 * blends for it. The bar is inset by half the view's height at each end, so the thumb's centre
 * spans exactly the bar.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar running from cool blue through white (the middle) to warm orange, with a
 * thumb the user drags. Positions run from 0 to 100.
 */
public class ColorSeekBar extends View {

    /** Told when the thumb moves, by touch or by {@link #setColorBarPosition(int)}. */
    public interface OnColorChangeListener {
        /**
         * @param position the bar position, 0 to 100
         * @param alpha    the colour's alpha (the bar is opaque, so 255)
         * @param color    the colour under the thumb
         */
        void onColorChanged(int position, int alpha, int color);
    }

    private static final int MAX_POSITION = 100;
    private static final int[] COLORS = {Color.rgb(150, 200, 255), Color.WHITE, Color.rgb(255, 200, 150)};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;
    /**
     * Starts at 50, the white middle stop.
     */
    private int position = MAX_POSITION / 2;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to position (clamped to 0..100) and tells the listener. */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this.position, 255, getColor());
        }
    }

    /** The colour at the thumb, blended between the bar's colour stops. */
    private int getColor() {
        // at is the position scaled to a gap index. For example, 75 gives 1.5, so i is 1 and t is
        // 0.5: halfway from white to the orange stop, rgb(255, 228, 203).
        float at = (float) position / MAX_POSITION * (COLORS.length - 1);
        // At 100, at is 2, which would index past the last pair. The cap keeps i at 1 and makes t
        // 1, giving the last stop itself.
        int i = Math.min((int) at, COLORS.length - 2);
        float t = at - i;
        int from = COLORS[i], to = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 32 dp, unless the parent's height spec says otherwise.
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        float barHeight = getHeight() / 4f;
        float left = radius, right = getWidth() - radius;
        // The shader spans the same inset range as the thumb, so the colour drawn under the thumb
        // matches getColor.
        barPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(left, radius - barHeight / 2, right, radius + barHeight / 2),
                barHeight / 2, barHeight / 2, barPaint);
        float x = left + (right - left) * position / MAX_POSITION;
        fillPaint.setColor(getColor());
        canvas.drawCircle(x, radius, radius * 0.7f, fillPaint);
        canvas.drawCircle(x, radius, radius * 0.7f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over the gesture once the drag starts.
            getParent().requestDisallowInterceptTouchEvent(true);
            float radius = getHeight() / 2f;
            float width = getWidth() - 2 * radius;
            // width is the span the thumb's centre travels. A view narrower than its own height
            // has none, and the guard avoids dividing by zero.
            if (width > 0) {
                // This inverts the thumb x in onDraw. On a view 232 px wide and 32 px tall, a
                // touch at x 116 gives (116-16)/200*100 = 50. Touches past either end are clamped
                // by setColorBarPosition.
                setColorBarPosition(Math.round((event.getX() - radius) / width * MAX_POSITION));
            }
        }
        // Returning true for every event, including the down, keeps the following moves coming to
        // this view.
        return true;
    }
}
