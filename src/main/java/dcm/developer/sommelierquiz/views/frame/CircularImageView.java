package dcm.developer.sommelierquiz.views.frame;

import android.content.Context;
import android.util.AttributeSet;

import app.image.shape.CircleShape;
import app.image.shape.ImageShape;
import app.image.shape.ShapeImageView;

/** A view that displays an image in a circular-shaped frame. */
public class CircularImageView extends ShapeImageView{

    /**
     * Assigned by createShape. While it is null, getBorderRadius returns 0 and setBorderRadius
     * does nothing.
     */
    public CircleShape borderDrawable;

    public CircularImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override public ImageShape createShape() {
        return borderDrawable = new CircleShape();
    }

    public float getBorderRadius() {
        return borderDrawable != null ? borderDrawable.innerRadius : 0.0f;
    }

    public void setBorderRadius(float borderRadius) {
        if (borderDrawable != null)
        {
            // invalidate makes the new radius show on the next draw.
            borderDrawable.innerRadius = borderRadius;
            invalidate();
        }
    }
}
