/*
 * An image view whose frame is a CircleShape made in createShape, which keeps a reference so the
 * border radius can be read and changed later.
 */
package dcm.developer.sommelierquiz.views.frame;

import android.content.Context;
import android.util.AttributeSet;

import app.image.shape.CircleShape;
import app.image.shape.ImageShape;
import app.image.shape.ShapeImageView;

/** A view that displays an image in a circular-shaped frame. */
public class CircularImageView extends ShapeImageView{

    public CircleShape circleShape;

    public CircularImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override public ImageShape createShape() {
        return circleShape = new CircleShape();
    }

    public float getBorderRadius() {
        return circleShape != null ? circleShape.innerRadius : 0.0f;
    }

    /**
     * Until createShape has run there is no shape, so the getter returns 0 and this setter does
     * nothing; invalidate makes the view redraw with the new radius.
     */
    public void setBorderRadius(float borderRadius) {
        if (circleShape != null)
        {
            circleShape.innerRadius = borderRadius;
            invalidate();
        }
    }
}
