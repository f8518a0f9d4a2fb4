/*
 * Circle geometry whose centre and radius ImageShape.prepareBitmap sets.
 */
package app.image.shape;

public class CircleShape extends ImageShape {

    public float innerRadius, centerX, centerY, size;
    public int radius;


}
