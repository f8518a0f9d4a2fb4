package app.views.score;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling holder for a {@link ScrollScoreBarView}.
 */
public class ScoreScrollView extends HorizontalScrollView
{
	public ScrollScoreBarView scoreBar;

	public ScoreScrollView(Context context, int cnt)
	{
		super(context);
		this.setHorizontalScrollBarEnabled(false);

		scoreBar = new ScrollScoreBarView(context, cnt);
		addView(scoreBar);
	}

	/**
	 * A negative current is drawn as 0. The scroll offset is step times ref minus half the view
	 * width, e.g. step 72, current 10 and a 400 px view give 520.
	 */
	public void setResults( int[] r, int current )
	{
		// scroll so that the current spot sits in the middle of the view
		scoreBar.results = r;
		scoreBar.current = Math.max(current, 0);
		scoreBar.invalidate();
		int ref = current < r.length ? current : 1;
		int position = scoreBar.getOffSet() * ref - getWidth() / 2;

		// A non-positive offset scrolls only for the first question.
		if (position > 0 || current == 0)
			scrollTo( position, 0 );
	}

}
