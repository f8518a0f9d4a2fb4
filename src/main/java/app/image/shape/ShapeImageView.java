package app.image.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap through the ImageShape made by createShape. Without a usable
 * bitmap it draws like a plain ImageView.
 */
public abstract class ShapeImageView extends ImageView {

    public final ImageShape shape;

    public ShapeImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        shape = createShape();
    }

    public abstract ImageShape createShape();

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape.drawable != getDrawable()) {
            shape.setDrawable(getDrawable());
        }
        shape.width = getWidth();
        shape.height = getHeight();
        Bitmap bitmap = shape.prepareBitmap();
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        if (shape.shader == null) {
            shape.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shape.fillPaint.setShader(shape.shader);
        }
        // The shader matrix maps bitmap pixels into the view; the circle's bitmap-unit centre and
        // radius are mapped the same way.
        shape.shader.setLocalMatrix(shape.shaderMatrix);
        shape.fillPaint.setAlpha(Math.round(shape.alpha * 255));
        if (shape instanceof CircleShape) {
            CircleShape circle = (CircleShape) shape;
            float scale = shape.shaderMatrix.mapRadius(1f);
            float[] center = {circle.centerX, circle.centerY};
            shape.shaderMatrix.mapPoints(center);
            float radius = circle.radius * scale;
            canvas.drawCircle(center[0], center[1], radius, shape.fillPaint);
            if (shape.borderWidth > 0) {
                shape.borderPaint.setColor(shape.borderColor);
                shape.borderPaint.setStrokeWidth(shape.borderWidth);
                canvas.drawCircle(center[0], center[1], radius + shape.borderWidth / 2f, shape.borderPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
