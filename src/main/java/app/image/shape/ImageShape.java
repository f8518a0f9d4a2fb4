/*
 * Works out how a shape's bitmap is scaled and offset so it covers the inner area, which is width
 * and height less the border on each side, and stores this in shaderMatrix. prepareBitmap returns
 * the bitmap of a BitmapDrawable given through setDrawable, or null for other drawables or
 * zero-sized bitmaps. For a CircleShape it also sets the centre and radius in bitmap pixels, or
 * zeroes them when there is no usable bitmap.
 */
package app.image.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class ImageShape {

    public Bitmap prepareBitmap() {
        Bitmap bitmap = null;

        // Only a BitmapDrawable yields a bitmap; any other drawable takes the null path.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        if (bitmap != null) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            if (imageWidth > 0 && imageHeight > 0) {

                // Do initialisation for correct size and scale
                // Scale shader matrix to fill entire bounds of this shape
                float scale;
                float dx = 0, dy = 0;

                // A width of 100 with a border of 5 leaves 90.
                final float shapeWidth = Math.round(width - borderWidth * 2);
                final float shapeHeight = Math.round(height - borderWidth * 2);

                // This cross-multiplied aspect test scales a relatively wider image to the shape
                // height and centres it horizontally, cropping the sides. Otherwise it scales to
                // the width and centres vertically.
                if (imageWidth * shapeHeight > shapeWidth * imageHeight) {
                    scale = shapeHeight / (float) imageHeight;
                    // A 200x100 image in a 100x100 shape gives scale 1 and dx = round((100 - 200)
                    // / 2) = -50.
                    dx = Math.round((shapeWidth / scale - imageWidth) / 2);
                } else {
                    scale = shapeWidth / (float) imageWidth;
                    dy = Math.round((shapeHeight / scale - imageHeight) / 2);
                }
                shaderMatrix.setScale(scale, scale);
                // preTranslate shifts in bitmap pixels before scaling, and postTranslate then adds
                // the border offset in view pixels.
                shaderMatrix.preTranslate(dx, dy);
                shaderMatrix.postTranslate(borderWidth, borderWidth);

                if (this instanceof CircleShape) {
                    CircleShape circleShape = (CircleShape) this;
                    circleShape.centerX = Math.round(imageWidth / 2f);
                    circleShape.centerY = Math.round(imageHeight / 2f);
                    // The radius is in bitmap pixels: 100 / 1 / 2 + 0.5 = 50.5, which rounds to
                    // 51.
                    circleShape.radius = Math.round(((shapeWidth / scale) / 2) + 0.5f);
                }

                return bitmap;
            } else {
                if (this instanceof CircleShape) {
                    CircleShape circleShape = (CircleShape) this;
                    circleShape.radius = 0;
                    circleShape.centerX = 0f;
                    circleShape.centerY = 0f;
                }
            }
        } else {
            if (this instanceof CircleShape) {
                CircleShape circleShape = (CircleShape) this;
                circleShape.radius = 0;
                circleShape.centerX = 0f;
                circleShape.centerY = 0f;
            }
        }

        return null;
    }

    public final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Clearing both the cached shader and the paint's shader stops the old bitmap from being
        // drawn for the new drawable.
        this.shader = null;
        this.fillPaint.setShader(null);
    }
    public int width, height;
    public int borderColor = Color.BLACK;

    /**
     * The border width is subtracted on both sides of each dimension.
     */
    public int borderWidth = 0;

    public float alpha = 1f;
    public Drawable drawable;
    public BitmapShader shader;
    public final Matrix shaderMatrix = new Matrix();
    public final Paint fillPaint;
    public final Paint borderPaint;

    public boolean invalidated = false;

    public ImageShape() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);



        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

    }
}
