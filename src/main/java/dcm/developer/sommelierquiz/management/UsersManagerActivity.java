/*
 * Read-only leaderboard. onCreate may first hand off to StartActivity, then sorts
 * StartActivity.ranking by weight and stores each entry's position as its rank. It then adds a
 * bold title and one LeaderboardRecordView per entry, each with a bitmap loaded from a path built
 * from the entry key. Back always opens HomeActivity and finishes this screen.
 */
package dcm.developer.sommelierquiz.management;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

import app.util.AppUtils;

import app.cloud.PostEntry;
import app.views.leaderboard.LeaderboardRecordView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Leaderboard built from StartActivity.ranking, ranked by weight.
 */
public class UsersManagerActivity extends AppCompatActivity {

    public LinearLayout leaderboardList;

    @Override
    public void onBackPressed(){

        // Opens HomeActivity and finishes this screen without calling the superclass, so the
        // default back behaviour does not run.
        Intent intent = new Intent(UsersManagerActivity.this, HomeActivity.class);
        UsersManagerActivity.this.startActivity(intent);
        UsersManagerActivity.this.finish();

        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies only when AppUtils records this screen as the last activity. Because && binds
        // tighter than ||, StartActivity is opened when quizData is null but was present before,
        // or ranking is null but was present before. The method goes on running after finish().
        if (this.getLocalClassName().equals(AppUtils.getLastActivity(this))) {

            if (StartActivity.quizData == null && AppUtils.hadQuizData(this) ||
                StartActivity.ranking == null && AppUtils.hadRanking(this)) {

                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);

        Resources appResources = getResources();

        setContentView(R.layout.leaderboard_layout);
        leaderboardList = findViewById(R.id.leaderboardList);
        leaderboardList.setBackgroundColor(appResources.getColor(R.color.ligthGrey));

        ArrayList<PostEntry> questions = StartActivity.ranking;
        // With no ranking, the screen shows only the grey list, with no title or rows.
        if (questions == null)
            return;

        // This sorts the shared static list in place, so other readers see the new order. Each
        // entry's rank is then set to its 1-based position.
        Collections.sort(questions, PostEntry.byWeight);

        for (int i = 0, rank = 1; i < StartActivity.ranking.size(); i++, rank++)
            StartActivity.ranking.get(i).rank = rank;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Row height is a 56th of the screen height but at least 50 px. Rank width is the smaller
        // of a 14th of the width and that row height. For a 1080x1920 screen, 1920/56 = 34 becomes
        // 50, and min(1080/14 = 77, 50) gives 50.
        int rowHeight = Math.max(50, displayMetrics.heightPixels / 56);
        int rankWidth = Math.min(displayMetrics.widthPixels / 14, rowHeight);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 10, 10, 10);


        TextView titleView = new TextView(this);
        titleView.setLayoutParams(layoutParams);
        titleView.setText(getResources().getString(R.string.placings));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setAllCaps(true);
        leaderboardList.addView(titleView);

        // Tripled before use, so the 50 px example above gives 150 px per row.
        rankWidth = 3 * rankWidth;

        for (int i = 0 ; i < StartActivity.ranking.size() ; i++) {

            PostEntry entry = StartActivity.ranking.get(i);

            // Photo path built from the entry key with a backslash separator and a .bmp suffix.
            String photoPath = "users\\" + entry.key + ".bmp";

            Bitmap userPhoto = AppUtils.loadBitmap(this, photoPath);

            // Rows are added in the sorted order, so the row order matches the ranks just
            // assigned.
            LeaderboardRecordView view  = new LeaderboardRecordView(this, entry, rankWidth, userPhoto, true, true);

            leaderboardList.addView(view);
        }
    }
}
