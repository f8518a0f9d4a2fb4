/*
 * Draws the same per-question spot bar as ScoreBarView, but sizes itself from the question count
 * instead of fitting a given width, so it can sit inside a horizontally scrolling parent. The
 * spacing step is twice the icon size, the width is (count + 1) * step, and the height is fixed at
 * 72 in both onMeasure and onDraw. getOffSet exposes the step so a parent can scroll to a spot.
 * onSizeChanged derives the icon and dot sizes from the assigned height, and both the next measure
 * and the next draw follow them.
 */
package app.views.score;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import dcm.developer.sommelierquiz.R;

// Scrollable child
public class ScrollScoreBarView extends View
{
	public Paint linePaint;
	public Paint dotPaint;
	public Paint iconPaint;
	public Paint primaryPaint;
	public Paint highlightPaint;

	public int[] results;
	public final int count;
	public int current;
	public int width;
	public int height = 72;
	public Bitmap correctIcon;
	public Bitmap wrongIcon;
	public Bitmap questionIcon;

	/**
	 * Computed once from the default height 72: bottom 72, centerY 36, dotRadius 7 and iconSize
	 * 36. onSizeChanged recomputes them.
	 */
	public int bottom = 0 + height;
	public int centerY = 0 + (height / 2);
	public int dotRadius = height / 10;
	public int iconSize = height / 2;
	/**
	 * Distance between spot centres, set in onDraw. It stays 0 until the first draw.
	 */
	public int step;

	public ScrollScoreBarView(Context context, int questions)
	{
		super(context);
		count = questions;
		results = new int[count];
		current = 0;

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(6f);
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStrokeWidth(6f);
		dotPaint.setColor(Color.WHITE);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setStrokeJoin(Paint.Join.ROUND);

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

		iconPaint = new Paint();
		iconPaint.setColor(Color.RED);

		correctIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.correct);
		wrongIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.wrong);
		questionIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.question);
	}


	/**
	 * Rounded-rectangle builder: per-corner flags pick curved or square corners, and the radii are
	 * clamped to 0 and to half the width or height.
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

	/**
	 * Returns the step from the last draw, so it is 0 if called before the view has been drawn.
	 */
	public int getOffSet()
	{
		return step;
	}

	/**
	 * Each draw recomputes step and width from the current iconSize before painting, so they
	 * follow any size change.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		// lets calculate the spots ..

		step = iconSize * 2;
		// Keeps the dot radius below the icon size. dotRadius only shrinks here, until
		// onSizeChanged resets it.
		dotRadius = Math.min(dotRadius, iconSize - 2);
		// For 10 questions and iconSize 36, step is 72 and the width is 792.
		width = (count + 1) * step;
		// requestLayout schedules a new layout pass, in which onMeasure reports the same
		// count-based width.
		this.requestLayout();
		setMeasuredDimension (width, 72);

		// draw the back ground
		int stop = step * (current + 1);
		// The band ends at the current spot. When current equals count, it reaches about the full
		// width and its right end is rounded.
		boolean full = count == current;
		Path p = buildRoundedPath( 10, 0, stop, bottom, 40, 40, true, full, full, true );
		canvas.drawPath(p, highlightPaint);

		if ( !full )
		{
			p = buildRoundedPath(stop, 0, width - 10, bottom, 40, 40, false, true, true, false);
			canvas.drawPath(p, primaryPaint);
		}

		int startX = step;
		int endX = width - step;

		canvas.drawLine(startX, centerY, endX, centerY, linePaint);
		// Spot i is centred at (i + 1) * step, the value of x before it is advanced.
		int x = step; // first spot ..
		for (int i = 0; i < count; ++i)
		{
			canvas.drawCircle(x, centerY, dotRadius, dotPaint);
			x += step;
			if (i == current)
			{
				//show question
				Bitmap bmp = Bitmap.createScaledBitmap(questionIcon, iconSize, iconSize, false);
				// The icon is rescaled to iconSize on each draw and centred on its spot by
				// subtracting half the bitmap's size.
				canvas.drawBitmap(bmp, (i +1) * step - bmp.getWidth() / 2, centerY - bmp.getHeight() / 2, iconPaint);
			}
			else
			{
				// check if answer was correct / wrong / not answered ...
				if (results[i] > 0)
				{
					Bitmap bmp = Bitmap.createScaledBitmap(correctIcon, iconSize, iconSize, false);
					canvas.drawBitmap(bmp, (i +1)* step - bmp.getWidth() / 2, centerY - bmp.getHeight() / 2, iconPaint);


				}
				else if (results[i] < 0)
				{
					Bitmap bmp = Bitmap.createScaledBitmap(wrongIcon, iconSize, iconSize, false);
					canvas.drawBitmap(bmp, (i +1) * step - bmp.getWidth() / 2, centerY - bmp.getHeight() / 2, iconPaint);
				}

			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored. The width follows the question count as in onDraw, so the
		// bar is laid out wide enough before its first draw, and the height is always 72.
		setMeasuredDimension((count + 1) * iconSize * 2, 72 );
	}


	@Override
	public void onSizeChanged (int ptWidth, int ptHeight, int old_ptWidth,  int old_ptHeight)
	{
		super.onSizeChanged (ptWidth, ptHeight,old_ptWidth,  old_ptHeight);
		// Only the height feeds the derived sizes. The width is not taken from ptWidth because it
		// comes from the question count.
		height = ptHeight;
		bottom = 0 + height;
		centerY = 0 + (height / 2);
		dotRadius = height/10;
		// With a new iconSize, the next onMeasure and onDraw derive a new step and width from it.
		iconSize = height/2;
	}
}
