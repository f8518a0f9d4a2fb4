/*
 * Shows a ranked list of players from the shared StartActivity.ranking list, merging in the
 * signed-in player's own record from StartActivity.quizData first. It sorts the list by one of two
 * comparators, chosen by the intent's "type" extra, and gives each entry its 1-based position as
 * its rank. It then builds rows into leaderboardList: the player's own row pinned at the top, a
 * bold placings header, and up to 100 ranked rows. If the shared state is missing, it sends the
 * user back to StartActivity instead.
 */
package dcm.developer.sommelierquiz.activity;

import app.util.AppUtils;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.CloudRecordStore;
import app.cloud.PostEntry;
import app.cloud.ScoreEntry;
import app.quiz.ui.LeaderboardBaseActivity;
import app.views.leaderboard.LeaderboardRecordView;


import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;

import java.util.Collections;

/**
 * Shows the leaderboard held in StartActivity.ranking, with the signed-in player's own record
 * merged in and ranked, and the player's row pinned above the list.
 */
public class LeaderboardActivity extends LeaderboardBaseActivity {
    /**
     * Receives its child views in order: the player's pinned row, the placings header, then up to
     * 100 ranked rows.
     */
    public LinearLayout leaderboardList;
    /**
     * True when the intent has no "type" extra or a negative one. Entries then sort with
     * PostEntry.byWeight and rows show totals; otherwise PostEntry.byCount is used.
     */
    public boolean sortByTotal;
    public FirebaseUser currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this class matches the name from getLastActivity and the shared quiz state that hadQuizData/hadRanking require is
        // missing, it restarts from StartActivity and finishes.
        if (getLocalClassName().equals(AppUtils.getLastActivity(this))) {
            if ((StartActivity.quizData == null && AppUtils.hadQuizData(this)) || (StartActivity.ranking == null && AppUtils.hadRanking(this))) {
                startActivity(new Intent(this, StartActivity.class));
                this.finish();
                return;
            }
        }

        int type = getIntent().getIntExtra("type", -1);
        sortByTotal = (type < 0);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);

        Resources s = getResources();
        leaderboardList = findViewById(R.id.leaderboardList);
        leaderboardList.setBackgroundColor(s.getColor(R.color.ligthGrey));

        // With no ranking there is nothing to show, so the else branch returns to StartActivity.
        if (StartActivity.ranking != null) {
            int position = 0;
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            PostEntry ownScore = null;

            // The own record is merged only for a signed-in user with a loaded post. A joined
            // player replaces their stored entry, or is appended if absent; a player who has not
            // joined is removed. Removing inside the loop is fine because the loop breaks right
            // after.
            if (currentUser != null && StartActivity.quizData != null && StartActivity.quizData.post != null) {
                ownScore = StartActivity.quizData.toRecord();
                boolean found = false;
                for (int index = 0; index < StartActivity.ranking.size(); index++)
                    if (currentUser.getUid().equals(StartActivity.ranking.get(index).key)) {
                        if (StartActivity.quizData.post.joined) StartActivity.ranking.set(index, ownScore);
                        else StartActivity.ranking.remove(index);
                        found = true;
                        break;
                    }
                if (!found && StartActivity.quizData != null && StartActivity.quizData.post != null && StartActivity.quizData.post.joined) StartActivity.ranking.add(ownScore);
            }
            Collections.sort(StartActivity.ranking, sortByTotal ? PostEntry.byWeight : PostEntry.byCount);

            // Ranks are 1-based positions after sorting. This rank pass and all view building
            // below run only for a signed-in user, so a signed-out visitor gets an empty list.
            int playerRank = 1;
            if (currentUser != null) {
                for (int i = 0; i < StartActivity.ranking.size(); i++) {
                    PostEntry record = StartActivity.ranking.get(i);
                    if (ownScore != null && StartActivity.quizData.post != null && StartActivity.quizData.post.joined && record.key.equals(ownScore.key)) {
                        int realPoint = 0;
                        // Past position 100 the own rank is estimated. It is 101 when sorting by
                        // total. Otherwise it is the rank of the first pointHistory entry (after
                        // sorting with scoreComparator) whose score exceeds the player's, or 0 if
                        // there is none. The max with playerRank keeps it from falling below the
                        // real position: position 150 with realPoint 101 gives 150.
                        if (playerRank > 100) {
                            if (sortByTotal) realPoint = 101;
                            else {
                                int point = ownScore.score;
                                if (CloudRecordStore.pointHistory != null) {
                                    Collections.sort(CloudRecordStore.pointHistory, ScoreEntry.scoreComparator);
                                    for (ScoreEntry history : CloudRecordStore.pointHistory) if (point < history.score) {
                                        realPoint = history.rank;
                                        break;
                                    }
                                }
                            }
                        } else realPoint = playerRank;
                        ownScore.rank = Math.max(realPoint, playerRank);
                    } else record.rank = playerRank;
                    playerRank++;
                }

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Example: a 1080x1920 screen gives listSize max(50, 34) = 50 and iconPadding
                // min(77, 50) = 50. The pinned row then gets 200 and each list row 150.
                int listSize = Math.max(50, dm.heightPixels / 56);
                int iconPadding = Math.min(dm.widthPixels / 14, listSize);

                // The pinned row needs a joined player and, when sorting by total, a non-negative
                // scoreGain.
                if (ownScore != null && StartActivity.quizData.post != null && StartActivity.quizData.post.joined && (!sortByTotal || StartActivity.quizData.post.scoreGain() >= 0)) {
                    LeaderboardRecordView lrv = new LeaderboardRecordView(this, ownScore, iconPadding * 4, AppUtils.loadProfileImage(this), false, sortByTotal);
                    leaderboardList.addView(lrv);
                }

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(30, 10, 10, 10);
                TextView text = new TextView(this);
                text.setLayoutParams(llp);
                text.setText(s.getString(R.string.placings));
                text.setTypeface(null, Typeface.BOLD);
                text.setAllCaps(true);
                leaderboardList.addView(text);

                // position starts at 0, so only the first 100 sorted entries are drawn, the
                // player's own entry included at its place.
                for (int i = 0; position < StartActivity.ranking.size() && i < 100; position++, i++) {
                    PostEntry record = StartActivity.ranking.get(position);
                    // Each row's picture is loaded by the entry's key from a per-user bitmap path.
                    LeaderboardRecordView lrv = new LeaderboardRecordView(this, record, iconPadding * 3, AppUtils.loadBitmap(this, "users\\" + record.key + ".bmp"), true, sortByTotal);
                    leaderboardList.addView(lrv);
                }
            }
        } else {
            startActivity(new Intent(this, StartActivity.class));
            this.finish();
        }
    }

    /**
     * Returns true without adding items, so the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
