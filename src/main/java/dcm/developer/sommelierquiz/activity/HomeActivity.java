/*
 * Builds the home screen by inflating the main content into the layout that BaseQuizActivity
 * provides for the home navigation item. onCreate refreshes the player's score in the shared
 * StartActivity.quizData and merges the player's record into the shared StartActivity.ranking
 * list. It then sorts that list and derives the placing shown. Points, medal, missing points,
 * name, photo and flag are then filled from quizData when it is present, and otherwise from
 * PointsStore, preferences, the signed-in Firebase user or the device locale. At most one dialog
 * or message is shown at the end, chosen by intent extras.
 */
package dcm.developer.sommelierquiz.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.util.AppUtils;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.views.frame.CircularImageView;

import app.rating.RatingDialog;
import app.chooser.ImageLoadTask;
import app.cloud.PostEntry;
import app.quiz.ui.BaseQuizActivity;
import app.quiz.ui.HomeBonusTouchListener;
import app.quiz.ui.HomeLeaderboardTouchListener;
import app.quiz.ui.HomeDialogClickListener;
import app.statistics.PointsStore;
import app.views.score.ProgressBarView;

import java.util.Collections;
import java.util.Locale;

public class HomeActivity extends BaseQuizActivity {

    /**
     * Shows the player's placing text, for example "3°", or "--°" when no placing is found.
     */
    public TextView placingsView;

    public PointsStore pointsCalculator;

    public CircularImageView userPhoto;
    /**
     * Only assigned while StartActivity.ranking is non-null, so it keeps its default false when no
     * ranking is loaded.
     */
    public boolean loggedIn;

    public HomeActivity() {
        // Passes the home navigation id to the base quiz activity.
        super(R.id.navigation_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Currently signed in user
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        boolean wrongCode = getIntent().getBooleanExtra("wrongCode", false);
        boolean bonusAlready = getIntent().getBooleanExtra("bonusAlready", false);
        boolean bonusApply = getIntent().getBooleanExtra("bonusApply", false);

		/* Init the main content layout including listener */
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);
        // Clears layout_main so the inflated home content is its only child.
        layout.removeAllViews();
        View content = LayoutInflater.from(this).inflate(R.layout.content_main, null);
        // A height of 0 with weight 1 lets the content take the space left over in layout_main.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutparams.weight = 1;
        layoutparams.gravity = Gravity.CENTER;
        content.setLayoutParams(layoutparams);
        layout.addView(content);

		/* Set listener for open monthly ranking activity when click on the placings textbox */
        View.OnTouchListener placingsTouchListener = new HomeLeaderboardTouchListener(this);
        TextView placings = (TextView) findViewById(R.id.tvPlacings);
        placings.setText(R.string.monthly_ranking);
        placings.setPaintFlags(placings.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        placings.setOnTouchListener(placingsTouchListener);
        placingsView = (TextView) findViewById(R.id.tvPlacingsNumber);
        placingsView.setOnTouchListener(placingsTouchListener);

		/* Set up the points and option progress */
        pointsCalculator = new PointsStore(this);

        // Update the player's total points
        if (StartActivity.quizData != null && StartActivity.quizData.post != null) {
            // Runs before the ranking merge below, which builds records from quizData.
            StartActivity.quizData.post.score = pointsCalculator.loadTotal();
        }

        // Default placing
        String placing = "--\u00b0";
        if (StartActivity.ranking != null) {
            // A signed-out user keeps the default placing, because both loops below require
            // loggedIn.
            loggedIn = user != null;

            if (loggedIn && StartActivity.quizData != null && StartActivity.quizData.post != null && StartActivity.quizData.post.joined) {
                boolean added = false;
                for (int i = 0; i < StartActivity.ranking.size(); i++) {
                    // Matches by Firebase uid. An existing entry for the user is replaced in
                    // place, and otherwise the record is appended once, so the user never appears
                    // twice.
                    if (user.getUid().equals(StartActivity.ranking.get(i).key) == true) {
                        StartActivity.ranking.set(i, StartActivity.quizData.toRecord());
                        added = true;
                        break;
                    }
                }

                if (added == false) {
                    StartActivity.ranking.add(StartActivity.quizData.toRecord());
                }
            }

            // Sort the rank view
            Collections.sort(StartActivity.ranking, PostEntry.byWeight);

            // Find the placing for current user
            int place = 0;
            // The same guard as the merge, so the user is sure to have an entry in the list being
            // counted.
            if (loggedIn && StartActivity.quizData != null && StartActivity.quizData.post != null && StartActivity.quizData.post.joined) {

                for (PostEntry entry : StartActivity.ranking) {
                    // place is 1-based: the third entry after sorting gives "3°", and position
                    // 1001 or later shows ">1000°".
                    place++;

                    if (user != null) {
                        if ((user.getUid().equals(entry.key) == true)) {

                            // Set the current placing
                            if (place > 1000)
                                placing = ">1000\u00b0";
                            else
                                placing = place + "\u00b0";
                            break;
                        }
                    }
                }
            }
        }

        this.placingsView.setText(placing);

		/* Get the users points */
        int points = StartActivity.quizData != null && StartActivity.quizData.post != null ? StartActivity.quizData.post
                .scoreGain() : pointsCalculator.loadTotal();
        TextView points_textview = (TextView) findViewById(R.id.tvPoints);
        points_textview
                .setText((points >= 0 ? points : "--") + " " + getString(R.string.points));

		/* Text view for total points */
        int totalPoints = pointsCalculator.loadTotal();
        TextView totalPointsTextView = (TextView) findViewById(R.id.tvTotPoints);
        totalPointsTextView.setText(totalPoints + " "
                + getString(R.string.total_points));

		/* Load points from quiz bonus */
        final int quizBonusPoints = StartActivity.quizData != null && StartActivity.quizData.data != null ? StartActivity.quizData.data.bonus * 10 : 0;
        TextView quizPointsTextView = (TextView) findViewById(R.id.tvQuizBonus);
        quizPointsTextView.setText(quizBonusPoints + " " + getString(R.string.quiz)
                + " Bonus");
        // The bonus listener receives the stored total computed just above.
        quizPointsTextView.setOnTouchListener(new HomeBonusTouchListener(this, totalPoints, this));

		/* Medal image */
        ImageView medal = (ImageView) findViewById(R.id.medal);
        // Needs one drawable medal_level_N for every level levelFor can return.
        Drawable medal_drawable = getResources().getDrawable(getResources().getIdentifier("medal_level_" + pointsCalculator.levelFor(totalPoints), "drawable", getPackageName()));
        medal.setImageDrawable(medal_drawable);

		/* Medal info missing points */
        int maxLevel = PointsStore.thresholds.length;
        int levelMedal = 0;
        // levelFor is 1-based, and thresholds[level-1] is the threshold of the next
        // medal. For example, at level 2 with thresholds[1] = 500 and 320 total points, 180
        // points are missing. Past the last level, the threshold is 0 and the missing count clamps
        // to 0.
        int currentLevel = pointsCalculator.levelFor(totalPoints) - 1;

        // Guards the array index, since thresholds has maxLevel entries indexed 0 to maxLevel-1.
        if (currentLevel >= maxLevel) {
            levelMedal = 0;
        } else {
            levelMedal = PointsStore.thresholds[currentLevel];
        }
        TextView tvMissingTitle = (TextView) findViewById(R.id.tvMissingPoints);
        int missingPoints = levelMedal - totalPoints;
        if (missingPoints < 0) {
            missingPoints = 0;
        }
        tvMissingTitle.setText(missingPoints + " "
                + getString(R.string.missing_points));

		/* Progress line for points */
        ProgressBarView progressbarPoints = new ProgressBarView(this, (missingPoints == 0 ? totalPoints : levelMedal), totalPoints);
        LinearLayout layoutProgressPoints = (LinearLayout) findViewById(R.id.layoutProgressPoints);
        layoutProgressPoints.addView(progressbarPoints);

		/* Load the user's name */
        String username;
        // The name comes from the loaded post first. Otherwise it is the "User" preference,
        // falling back to the Firebase display name and then to the literal "User Name".
        if (StartActivity.quizData != null && StartActivity.quizData.post != null) {
            username = StartActivity.quizData.post.name;
        } else {
            // Load the user`s name from shared preferences
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            username = pref.getString("User", user != null ? user.getDisplayName() : "User Name");
        }
        TextView userNameTextView = (TextView) findViewById(R.id.textViewUserName);
        userNameTextView.setText(username);

		/* Set photo to image view */
        userPhoto = (CircularImageView) findViewById(R.id.user_photo);
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo hands over to the base activity's login flow.
                startLogin();
            }
        });

        // Load image from file
        Bitmap profileImage = AppUtils.loadProfileImage(this);

        // A locally saved profile image takes priority over the account photo URL, and no network
        // load starts when it exists.
        if (profileImage != null) {
            userPhoto.setImageBitmap(profileImage);
        } else if (user != null && user.getPhotoUrl() != null) {

            String photoURL = user.getPhotoUrl().toString();
            // URLs containing "facebook" get a height query appended to request a larger picture.
            if (photoURL.contains("facebook"))
                photoURL += "?height=500";

            // Load the picture from the url
            ImageLoadTask imdl = new ImageLoadTask(
                    this, userPhoto, null);
            // The task is given the image view to fill, so the photo appears only once loading
            // ends.
            imdl.execute(photoURL);
        }

        // Set the country flag to the image view
        try {
            final ImageView imgFlag = (ImageView) findViewById(R.id.imageViewFlag);
            // The flag key is the post's country, or else the lower-cased ISO3 code of the default
            // locale, for example "flag_ita".
            final String countryCode = StartActivity.quizData != null && StartActivity.quizData.post != null ? StartActivity.quizData.post.country : Locale
                    .getDefault().getISO3Country().toLowerCase();
            final Resources resources = getResources();
            final int imgFlagId = resources.getIdentifier("flag_" + countryCode,
                    "drawable", getPackageName());

            imgFlag.setImageResource(imgFlagId);

        } catch (Exception e) {

            // Exceptions in the flag lookup, such as a locale without an ISO3 code, are logged and
            // leave the flag image unchanged.
            Log.e("Home", "Match flag not found for country code: " + e);
        }

		/* Show dialog if bonus code has not been found */
        if (wrongCode) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            Resources res = getResources();

            // Not cancelable, so the user must choose between retrying the code and continuing
            // without it.
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle(res.getString(R.string.code_not_found))
                    .setMessage(res.getString(R.string.insert_bonus_code))
                    .setPositiveButton(R.string.try_again,
                            new HomeDialogClickListener(this))
                    .setNegativeButton(R.string.continue_without, null)
                    .setIcon(R.drawable.ic_warning).setCancelable(false).show();

        } else if (bonusAlready) {
            // The extras are checked in order, so bonusAlready is shown only when wrongCode is
            // false, and bonusApply only when both are false.
            Resources res = getResources();

            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle(res.getString(R.string.bonus_already))
                    .setMessage(res.getString(R.string.bonus_already_share))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setIcon(R.drawable.ic_warning).show();

        } else if (bonusApply) {
            Toast.makeText(this, R.string.added_points,
                    Toast.LENGTH_LONG).show();

        } else {
            // The rating dialog is considered only when showDonaDialog returns false, so the two
            // prompts never open together from this call.
            if (showDonaDialog(false) == false) {
                RatingDialog rD = new RatingDialog(this);
                rD.showIfDue(3);
            }
        }

    }


}
