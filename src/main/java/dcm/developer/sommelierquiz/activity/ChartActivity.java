/*
 * Shows one of five statistics charts below a title row with previous and next arrows. chartType
 * selects it: 0 is a pie of answered against total questions, 1 a line chart of the daily entries,
 * and 2 to 4 radar charts of topic percentages for levels 0 to 2. The title row stays child 0 of
 * chartLayout, and showCurrentChart replaces child 1 on every switch. onStop saves the flags and
 * the class name that the next onCreate checks to decide whether to open StartActivity first. Back
 * and the home button both go to SelectQuizActivity.
 */
package dcm.developer.sommelierquiz.activity;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import app.views.charts.LineChartView;
import app.views.charts.PieChartView;
import app.views.charts.RadarChartView;
import app.cellar.data.QuestionLoader;
import app.statistics.CounterStore;
import app.statistics.DayCount;
import app.statistics.PointsStore;

import dcm.developer.sommelierquiz.R;

import java.util.ArrayList;

public class ChartActivity extends AppCompatActivity {

    public LinearLayout chartLayout;
    public CounterStore statsHelper;
    /**
     * Index of the chart on screen, 0 to 4; the arrows wrap around within that range.
     */
    public int chartType = 0;
    public TextView titleView;

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, SelectQuizActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getLocalClassName gives the class name relative to the package, the same value onStop
        // saves through setLastActivity.
        String classCaller = getLocalClassName();
        String classStart = AppUtils.getLastActivity(this);

        // When this activity matches the name from getLastActivity and a static StartActivity field is null
        // while its hadQuizData/hadRanking check holds, StartActivity is started. finish() does not return early,
        // so the rest of onCreate still runs.
        if(classCaller.equals(classStart)){

            if((StartActivity.quizData == null && AppUtils.hadQuizData(this))
                    || (StartActivity.ranking == null && AppUtils.hadRanking(this))){

                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        }

        // get intent data
        Intent i = getIntent();

        // Selected chart type
        chartType = i.getIntExtra("char_type", 0);

        // Built even when StartActivity was just started above.
        setContentView(R.layout.chart_layout);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);

        chartLayout = findViewById(R.id.chart_main_layout);
        // Clears the layout so the title row added next is child 0, which showCurrentChart relies
        // on.
        chartLayout.removeAllViews();

        RelativeLayout charTitle = new RelativeLayout(this);
        RelativeLayout.LayoutParams leftRightParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        charTitle.setLayoutParams(leftRightParam);
        chartLayout.addView(charTitle);

        ImageView imageLeft = new ImageView(this);
        ImageView imageRight = new ImageView(this);
        Resources resources = getResources();
        imageLeft.setImageDrawable(resources.getDrawable(R.drawable.prev1));
        imageRight.setImageDrawable(resources.getDrawable(R.drawable.next1));

        RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageLeft.setLayoutParams(leftParam);

        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageRight.setLayoutParams(rightParam);

        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the title between the two arrow images aligned to the edges.
        titleParam.alignWithParent = true;
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParam);

        charTitle.addView(imageLeft);
        charTitle.addView(titleView);
        charTitle.addView(imageRight);

        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps back with wrap-around: from 0 it goes to 4.
                if(--chartType < 0)
                    chartType = 4;
                showCurrentChart();
            }
        });

        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward with wrap-around: from 4 it goes to 0.
                if(++chartType >= 5)
                    chartType = 0;
                showCurrentChart();
            }
        });

        // Created before the first showCurrentChart, which reads its counters.
        statsHelper = new CounterStore(this);

        showCurrentChart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, SelectQuizActivity.class);
                startActivity(intent);
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stores whether the static quiz data and ranking are present, whether a Firebase user
        // field is set, and this activity's class name.
        boolean serverDataSaved = StartActivity.quizData != null;
        boolean rankingSaved =  StartActivity.ranking != null;
        AppUtils.setHadQuizData(this, serverDataSaved);
        AppUtils.setHadRanking(this, rankingSaved);
        AppUtils.setHadUser(this, FirebaseAuth.getInstance().getCurrentUser() != null);
        AppUtils.setLastActivity(this, getLocalClassName());
    }

    public final void showCurrentChart(){

        int chartCount = chartLayout.getChildCount();

        // Removes the previous chart but keeps the title row at index 0; on the first call only
        // the title row exists.
        if(chartCount > 1)
            chartLayout.removeViewAt(1);

        switch(chartType){

            case 0:

                int questionsAnswered = statsHelper.globalCounter.totalAnswered();
                PieChartView chartView = new PieChartView(this,
                        statsHelper.globalCounter.totalCount(),
                        questionsAnswered,
                        true, true, true);
                chartLayout.addView(chartView);
                titleView.setText(getString(R.string.percentage_questions));

                // The chart is still added when nothing has been answered; the dialog is shown
                // over it.
                if(questionsAnswered == 0)
                    showNoDataDialog(false);

                break;

            case 1:

                // Margins are a tenth of the layout width; when the layout has no width yet the
                // screen width is used, e.g. 1080 px gives 108 px margins.
                int width = chartLayout.getWidth();
                int margins = width / 10;
                if (margins == 0) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    width = displaymetrics.widthPixels;
                    margins = width / 10;
                }

                ArrayList<DayCount> lineValues = statsHelper.globalCounter.entries;
                RelativeLayout chartProgressView = new LineChartView(getApplicationContext(),
                        lineValues, true, true);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                param.setMargins(margins, margins, margins, margins);
                chartProgressView.setLayoutParams(param);
                chartLayout.addView(chartProgressView);
                titleView.setText(getString(R.string.progress_over_time));

                if(lineValues.size() == 0)
                    showNoDataDialog(false);

                break;

            case 2:

                // Questions are loaded for the language in R.string.language_code before each
                // radar chart, since showStrengthChart reads QuestionLoader's static topics and
                // answersByTopic.
                QuestionLoader.loadQuestions(this, getString(R.string.language_code), false);
                showStrengthChart(0);
                break;

            case 3:

                QuestionLoader.loadQuestions(this, getString(R.string.language_code), false);
                showStrengthChart(1);
                break;

            case 4:

                QuestionLoader.loadQuestions(this, getString(R.string.language_code), false);
                showStrengthChart(2);
                break;
        }
    }

    /**
     * Uses the strings in answersByTopic for this level as the radar labels, and the level's entry
     * in topics in the title. When the counters give no percentages, an all-zero array of the same
     * length is drawn so the chart still has one value per label.
     */
    public final void showStrengthChart(int level){

        ArrayList<String> topicNames = QuestionLoader.topics;
        ArrayList<String> answers = QuestionLoader.answersByTopic.get(level);
        boolean pro = false;

        String[] topicNamesArr = new String[answers.size()];
        topicNamesArr = answers.toArray(topicNamesArr);
        int[] levelPoints = statsHelper.chaptersCounter.percentages(level);

        boolean zeroPoints = levelPoints == null || levelPoints.length == 0;
        if(zeroPoints){

            levelPoints = new int[topicNamesArr.length];
            for(int i=0; i<answers.size(); i++) {
                levelPoints[i] = 0;
            }
        }

        RadarChartView chart = new RadarChartView(getApplicationContext(),
                topicNamesArr,
                levelPoints,
                true);
        chartLayout.addView(chart);
        titleView.setText(getString(R.string.strengths) + "\n" + topicNames.get(level));

        if(zeroPoints) {

            // levelFor(-1) returning 1 picks the message that this chart becomes available at the
            // next level, instead of the plain no-data message.
            if(new PointsStore(this).levelFor(-1) == 1) {
                pro = true;
            }

            showNoDataDialog(pro);
        }
    }

    /**
     * With pro false the dialog says there is no data; with pro true it shows the next-level
     * message. The OK button has no listener, so it only closes the dialog.
     */
    public final void showNoDataDialog(boolean pro) {

        Resources res = getResources();
        String message = res.getString(R.string.not_data_to_display);

        if(pro)
            message = res.getString(R.string.graph_available_next_level);

        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(res.getString(R.string.graph_not_available))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .setIcon(R.drawable.ic_warning)
                .show();
    }
}
