/*
 * Draws a horizontal bar whose left part, in yellow, covers progress out of total, while the rest
 * is in the theme's dark primary colour. onSizeChanged records the size the layout assigns. onDraw
 * uses that size with buildRoundedPath to fill both parts inside a 10-pixel inset on each side.
 * Only the outer ends are rounded, except when one part spans the whole bar.
 */
package app.views.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import dcm.developer.sommelierquiz.R;

/**
 * Rounded bar filled in proportion to progress over total.
 */
public class ProgressBarView extends View
{
	public Paint primaryPaint;
	public Paint highlightPaint;
	public int width;
	public int height;
	public int bottom;
	public int progress;
	public int total;

	public ProgressBarView(Context context, int tot, int prog)
	{
		super(context);
		total = tot;
		progress = prog;

		primaryPaint = new Paint();
		primaryPaint.setAntiAlias(true);
		primaryPaint.setStrokeWidth(6f);
		primaryPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
		primaryPaint.setStyle(Paint.Style.FILL);
		primaryPaint.setStrokeJoin(Paint.Join.ROUND);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStrokeWidth(6f);
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setStrokeJoin(Paint.Join.ROUND);

	}


	/**
	 * Builds a closed rectangle path with elliptical corners of radius rx and ry, where each flag
	 * picks a curved or square corner (tl top-left, tr top-right, br bottom-right, bl
	 * bottom-left). Radii are clamped to 0 and to half the width or height, so for width 30 and rx
	 * 40 the corners use rx 15 and the straight top edge has length 0. The path starts on the
	 * right edge just below the top and runs counterclockwise on screen.
	 */
	public static Path buildRoundedPath( float left,
	                                		float top,
	                                		float right,
	                                		float bottom,
	                                		float rx,
	                                		float ry,
	                                		boolean tl,
	                                		boolean tr,
	                                		boolean br,
	                                		boolean bl)
	{
		Path path = new Path();
		if (rx < 0) rx = 0;
		if (ry < 0) ry = 0;
		float width = right - left;
		float height = bottom - top;
		if (rx > width / 2) rx = width/2;
		if (ry > height / 2) ry = height/2;
		float widthMinusCorners = (width - (2 * rx));
		float heightMinusCorners = (height - (2 * ry));

		path.moveTo(right, top + ry);

		if (tr)
			path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
		else
		{
			path.rLineTo(0, -ry);
			path.rLineTo(-rx,0);
		}

		path.rLineTo(-widthMinusCorners, 0);
		if (tl)
		 	path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
		else
		{
			path.rLineTo(-rx, 0);
			path.rLineTo(0, ry);
		}

		path.rLineTo(0, heightMinusCorners);

		if (bl)
			path.rQuadTo(0, ry, rx, ry);//bottom-left corner
		else
		{
			path.rLineTo(0, ry);
			path.rLineTo(rx, 0);
		}

		path.rLineTo(widthMinusCorners, 0);

		if (br)
			path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
		else
		{
			path.rLineTo(rx, 0);
			path.rLineTo( 0, -ry);
		}
		path.rLineTo(0, -heightMinusCorners);

		path.close();

		return path;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// total must not be 0, or the integer division throws. For example, width 500 with
		// progress 3 of 10 gives 150. The minimum of 10 matches the left inset, and the maximum of
		// width - 10 the right one.
		int stop = Math.max(Math.min(width * progress / total, width - 10), 10); // 10 is forced minimum ...
		// stop is 10 whenever progress maps to at most 10 pixels, including progress 0. Then only
		// the primary part is drawn, with all four corners rounded.
		boolean empty = stop == 10;
		// Only exact equality counts as full. Only then does the yellow part get rounded right
		// corners and the primary part is skipped.
		boolean full = total == progress;

		// draw the back ground
		if ( !empty )
		{
			// Yellow part from the left inset to stop. Its right corners are square unless full,
			// so it meets the primary part with a straight edge.
			Path p = buildRoundedPath( 10, 0, stop, bottom, 40, 40, true, full, full, true );
			canvas.drawPath(p, highlightPaint);
		}
		if ( !full )
		{
			// Primary part from stop to the right inset. Its left corners are rounded only when
			// empty, when it forms the whole bar.
			Path p = buildRoundedPath(stop, 0, width - 10, bottom, 40, 40, empty, true, true, empty );
			canvas.drawPath(p, primaryPaint);
		}
	}

	@Override
	public void onSizeChanged (int ptWidth, int ptHeight, int old_ptWidth,  int old_ptHeight)
	{
		// Kept for onDraw; until the first call, width and bottom are 0.
		width = ptWidth;
		height = ptHeight;

		super.onSizeChanged (ptWidth, ptHeight,old_ptWidth,  old_ptHeight);
		bottom = height;
	}

}
