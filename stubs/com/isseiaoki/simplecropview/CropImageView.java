/*
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview.CropImageView), which no
 * registry serves. Only what CropActivity and its layout use: load a Uri, a centred crop frame of the
 * mode's ratio drawn over the image, and the cropped bitmap.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * ImageView that shows an image with a centred crop frame. The frame is as large as the image allows
 * at the crop mode's aspect ratio; FREE frames the whole image.
 */
public class CropImageView extends ImageView {

    /** Aspect ratio of the crop frame, width : height. */
    public enum CropMode {
        /**
         * Fewer modes than SimpleCropView, which also has FIT_IMAGE, CUSTOM and circle modes. FREE
         * here is a fixed frame over the whole image, while the library's FREE frame can be
         * resized to any ratio.
         */
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int w;
        final int h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    /** When the handles or guide lines are drawn. */
    public enum ShowMode {
        /**
         * The library also has NOT_SHOW.
         */
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = 0xffffffff;
    private int handleColor = 0xffffffff;
    private int guideColor = 0xaaffffff;
    /** Crop frame in image pixels. */
    private final Rect frame = new Rect();
    private boolean touching;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Loads the image at uri (content or file) through the ContentResolver, on the calling thread,
     * then calls callback.onSuccess, or onError when it can't be read or decoded.
     */
    public void startLoad(Uri uri, LoadCallback callback) {
        // Runs and calls back before returning, while SimpleCropView's startLoad works in the
        // background and calls back later.
        Bitmap loaded = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            loaded = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // reported below as an error
        }
        if (loaded == null) {
            callback.onError();
            return;
        }
        bitmap = loaded;
        setImageBitmap(loaded);
        updateFrame();
        callback.onSuccess();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        updateFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Returns the part of the loaded image inside the crop frame. */
    public Bitmap getCroppedBitmap() {
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    /** Centres the largest frame of the mode's ratio in the image. */
    private void updateFrame() {
        if (bitmap != null) {
            int iw = bitmap.getWidth();
            int ih = bitmap.getHeight();
            int fw = iw;
            int fh = ih;
            if (cropMode.w > 0) {
                fh = iw * cropMode.h / cropMode.w;
                if (fh > ih) {
                    fh = ih;
                    fw = ih * cropMode.w / cropMode.h;
                }
            }
            frame.set((iw - fw) / 2, (ih - fh) / 2, (iw - fw) / 2 + fw, (ih - fh) / 2 + fh);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch here only shows or hides handles and guides, and the frame never moves or
        // resizes; in SimpleCropView, dragging the frame or its corners changes the crop.
        int action = event.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF r = new RectF(frame);
        getImageMatrix().mapRect(image);
        getImageMatrix().mapRect(r);
        image.offset(getPaddingLeft(), getPaddingTop());
        r.offset(getPaddingLeft(), getPaddingTop());

        // dim the image outside the frame
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(image.left, image.top, image.right, r.top, paint);
        canvas.drawRect(image.left, r.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, image.right, r.bottom, paint);

        float d = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(d);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * d);
        canvas.drawRect(r, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float s = 7 * d;
            for (float x : new float[]{r.left, r.right}) {
                for (float y : new float[]{r.top, r.bottom}) {
                    canvas.drawCircle(x, y, s, paint);
                }
            }
        }
    }
}
