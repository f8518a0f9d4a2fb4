package app.views.leaderboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.views.frame.CircularImageView;

import app.cloud.PostEntry;
import app.chooser.ImageLoadTask;

/**
 * One row of the leaderboard: user name, score, rank, exam medals, picture and flag.
 */
public class LeaderboardRecordView extends LinearLayout
{
	/**
	 * recordSize is the row height. A non-null bmp is shown as is; otherwise the picture is loaded
	 * from entry.photoUrl.
	 */
	public LeaderboardRecordView(Context context, PostEntry entry, int recordSize, Bitmap bmp, boolean showFlag , boolean byWeight)
	{
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View rowView = inflater.inflate(R.layout.leaderboard_record, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, recordSize);
		params.setMargins(5, 5, 5, 5);
		rowView.setLayoutParams( params );
		this.addView(rowView);

		TextView tvUserName = (TextView) findViewById(R.id.textViewUserName);
		TextView tvUserScore = (TextView) findViewById(R.id.textViewScore);
		TextView tvUserRank = (TextView) findViewById(R.id.textViewRank);

		tvUserName.setText(entry.name);
		// With byWeight, the score gain is clamped at 0 so a negative gain shows as 0 points; otherwise
		// entry.score is shown.
		tvUserScore.setText((byWeight ? Math.max(0, entry.scoreGain) : entry.score) + " " + getResources().getString(R.string.points));
		// Rank is shortened by integer division: 2500000 shows ">2M°", 1500 shows ">1k°", 999
		// shows "999°".
		tvUserRank.setText(String.format("%s°", entry.rank >= 1000000 ? ">" + (entry.rank / 1000000) + "M" : (entry.rank >= 1000 ? ">" + (entry.rank / 1000) + "k" : String.valueOf(entry.rank))));

		// Medals add up: level 3 sets medals 1 to 3, and any level above 4 still shows only four.
		int examLevel = entry.level;
		if (examLevel > 0)
		{
			ImageView im = (ImageView) findViewById(R.id.ivExamLevel1);
			im.setImageResource(R.drawable.medal_level_1);
			if (examLevel > 1)
			{
				im = (ImageView) findViewById(R.id.ivExamLevel2);
				im.setImageResource(R.drawable.medal_level_2);
				if (examLevel > 2)
				{
					im = (ImageView) findViewById(R.id.ivExamLevel3);
					im.setImageResource(R.drawable.medal_level_3);
					if (examLevel > 3)
					{
						im = (ImageView) findViewById(R.id.ivExamLevel4);
						im.setImageResource(R.drawable.medal_level_4);
					}
				}
			}
		}

		CircularImageView userImage = (CircularImageView) findViewById(R.id.userImage);
		// The picture is a square 20 px smaller than the row, e.g. a 120 px row gives a 100x100
		// image.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(recordSize - 20, recordSize - 20);
		p.gravity = Gravity.CENTER;
		userImage.setLayoutParams(p);
		userImage.setBorderRadius(0);

		if (bmp == null)
		{
			// The picture is loaded only when no bitmap was given and photoUrl is non-empty;
			// otherwise it stays unset.
			if (entry.photoUrl != null && !entry.photoUrl.isEmpty())
				new ImageLoadTask(context, userImage,  "users\\" + entry.key + ".bmp").execute(entry.photoUrl);
		}
		else
			userImage.setImageBitmap(bmp);

		if (showFlag)
		{
			try
			{
				ImageView imRank = (ImageView) findViewById(R.id.imageViewRank);
				imRank.setImageResource(getResources().getIdentifier("flag_" + entry.country, "drawable", context.getPackageName()));
			}
			catch (Exception e)
			{
			}
		}
	}
}
