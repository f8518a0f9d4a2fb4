/*
 * Tests the statistics charts under Robolectric by seeding known counts and reading back the
 * numbers each chart draws. answer() writes fixed daily and per-section counts into a CounterStore
 * and saves them. Each test then opens ChartActivity with a chart type, or the quiz tab's small
 * charts, and compares the y values of the first data set with hand-worked shares. reset() deletes
 * the stored counter files first, so counts from one test never reach the next. Two tests exercise
 * DailyCounter and ChapterCounter parsing directly, including a toString round trip.
 */
package dcm.developer.sommelierquiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.cellar.data.QuizItem;
import app.statistics.ChapterCounter;
import app.statistics.CounterStore;
import app.statistics.DailyCounter;
import app.statistics.DayCount;
import app.statistics.SimpleDate;
import dcm.developer.sommelierquiz.activity.ChartActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import app.views.charts.LineChartView;
import app.views.charts.PieChartView;
import app.views.charts.RadarChartView;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ArrayList<QuizItem> questions;

    @Before
    public void reset() {
        // deleteFile only returns false for a file that is not there, so a first run with nothing
        // stored needs no special case.
        for (String file : new String[]{"globalCounter", "chaptersCounter", "points", "pointsOffLine"})
            context.deleteFile("statistics\\" + file + ".ser");
        // Items 0, 1 and 2 sit in sections 0, 1 and 2 of chapter 0, and the radar and chapter
        // assertions rely on that.
        questions = TestWorld.questions(3);
    }

    /** As a quiz records them: yesterday 2 right of 3, today 1 of 2; in chapter 0 section 0 one of two, section 1 one of one. */
    private void answer() {
        // The counts are stored rather than passed in, so the screens opened afterwards must read
        // them back from storage; without save() every chart would show no data.
        CounterStore store = new CounterStore(context);
        SimpleDate today = SimpleDate.today();
        store.globalCounter.entries.add(new DayCount(today.plusDays(-1), 2, 3));
        store.globalCounter.entries.add(new DayCount(today, 1, 2));
        // add takes right then answered: 1 of 1 here plus 0 of 1 below gives section 0 one right
        // of two.
        store.chaptersCounter.add(questions.get(0), 1, 1);
        store.chaptersCounter.add(questions.get(0), 0, 1);
        store.chaptersCounter.add(questions.get(1), 1, 1);
        store.save();
    }

    private ChartActivity open(int type) {
        // setup() runs the full create, start and resume sequence, so the chart is already built
        // when get() returns.
        return Robolectric.buildActivity(ChartActivity.class,
                new Intent(context, ChartActivity.class).putExtra("char_type", type)).setup().get();
    }

    /**
     * Only the y values are kept, in entry order, so one list comparison checks both values and
     * order.
     */
    private static List<Float> ys(List<? extends Entry> entries) {
        List<Float> ys = new ArrayList<>();
        for (Entry e : entries) ys.add(e.getY());
        return ys;
    }

    private static String noDataMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown, which lets a test assert that no "no
        // data" warning appeared.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void pieShowsCorrectAgainstWrong() {
        answer();
        // Child 0 of chartLayout is the title row with the arrows, so the chart itself is child 1.
        PieChartView pie = (PieChartView) open(0).chartLayout.getChildAt(1);
        // Entries are right and wrong: 2+1 = 3 right out of 3+2 = 5 answered leaves 5-3 = 2 wrong.
        assertEquals(List.of(3f, 2f), ys(pie.getChart().data.dataSets.get(0).entries));
        assertNull(noDataMessage());
    }

    @Test
    public void lineShowsTheDailyShareWithDates() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome")); // a day must not shift off UTC
        try {
            answer();
            LineChartView line = (LineChartView) open(1).chartLayout.getChildAt(1);
            List<Entry> entries = line.getChart().data.dataSets.get(0).entries;
            // Yesterday 2 of 3 is 66.67%, which shows as 66, so shares are truncated rather than
            // rounded; today 1 of 2 gives 50.
            assertEquals(List.of(66f, 50f), ys(entries));
            String today = new SimpleDateFormat("dd-MM-yy").format(new Date());
            // The x of today's entry, passed back through the axis formatter, must give today's
            // date in dd-MM-yy.
            assertEquals(today, line.getChart().getXAxis().valueFormatter.getFormattedValue(entries.get(1).x));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void radarShowsTheShareOfEachSection() {
        answer();
        ChartActivity chart = open(2);
        RadarChartView radar = (RadarChartView) chart.chartLayout.getChildAt(1);
        // Section 2 has no answers yet still gets a label, so every section keeps a place on the
        // radar.
        assertArrayEquals(new String[]{"Section 0", "Section 1", "Section 2"}, radar.labels);
        // Section 0 gives 1 of 2 = 50, section 1 gives 1 of 1 = 100, and the unanswered section 2
        // gives 0.
        assertEquals(List.of(50f, 100f, 0f), ys(((RadarDataSet) radar.getChart().data.dataSets.get(0)).entries));
        assertEquals(context.getString(R.string.strengths) + "\nRed", chart.titleView.getText().toString());
    }

    @Test
    public void arrowsCycleAndEmptyChartsSaySo() {
        // No answer() call here, so the store is empty and the pie opens with the no-data message.
        ChartActivity chart = open(0);
        assertEquals(context.getString(R.string.not_data_to_display), noDataMessage());
        ViewGroup title = (ViewGroup) chart.chartLayout.getChildAt(0);
        // Child 0 is the back arrow: going back from type 0 wraps around to type 4.
        title.getChildAt(0).performClick();
        assertEquals(4, chart.chartType);
        // a beginner has no radar chart yet
        assertEquals(context.getString(R.string.graph_available_next_level), noDataMessage());
        // Child 2 is the forward arrow: from 4 it wraps to 0, and a second click reaches type 1,
        // the line chart.
        title.getChildAt(2).performClick();
        assertEquals(0, chart.chartType);
        title.getChildAt(2).performClick();
        assertTrue(chart.chartLayout.getChildAt(1) instanceof LineChartView);
    }

    @Test
    public void quizTabChartsShowTheSameNumbersAndOpenTheBigOnes() {
        answer();
        SelectQuizActivity quiz = Robolectric.buildActivity(SelectQuizActivity.class).setup().get();
        // On the quiz tab each chart is the last child of its layout, which is what last()
        // returns.
        PieChartView pie = last(quiz, R.id.pie_chart_layout);
        LineChartView line = last(quiz, R.id.line_chart_layout);
        RadarChartView radar = last(quiz, R.id.radar_chart_layout);
        assertEquals(List.of(3f, 2f), ys(pie.getChart().data.dataSets.get(0).entries));
        assertEquals(List.of(66f, 50f), ys(line.getChart().data.dataSets.get(0).entries));
        assertEquals(List.of(50f, 100f, 0f), ys(((RadarDataSet) radar.getChart().data.dataSets.get(0)).entries));
        int type = 0;
        for (View chart : new View[]{pie.getChart(), line.getChart(), radar.getChart()}) {
            // A bare ACTION_DOWN is enough to open the full chart; type++ expects pie, line and
            // radar to map to types 0, 1 and 2, the same numbers ChartActivity takes.
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            Intent next = TestWorld.nextStarted();
            assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(type++, next.getIntExtra("char_type", -1));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T last(SelectQuizActivity quiz, int layout) {
        ViewGroup group = quiz.findViewById(layout);
        return (T) group.getChildAt(group.getChildCount() - 1);
    }

    @Test
    public void dailyCounterSumsRightAndAnsweredAndSkipsBadLines() {
        // Lines have the form day;right;answered; the "broken" line cannot be parsed and is
        // dropped, which leaves two entries.
        DailyCounter counter = DailyCounter.parse("1-0-2024;2;3\nbroken\n2-0-2024;1;4\n");
        assertEquals(2, counter.entries.size());
        // Right answers add to 2+1 = 3 and answered ones to 3+4 = 7.
        assertEquals(3, counter.totalCount());
        assertEquals(7, counter.totalAnswered());
        // Parsing the output of toString must rebuild the same counter.
        assertEquals(counter.toString(), DailyCounter.parse(counter.toString()).toString());
    }

    @Test
    public void chapterPercentagesTruncateAndKeepSectionPlaces() {
        ChapterCounter counter = new ChapterCounter();
        QuizItem item = questions.get(2); // chapter 0, section 2
        // Two calls on the same item add up to 2 right of 4 answered, which is 50%.
        counter.add(item, 2, 3);
        counter.add(item, 0, 1);
        // Sections 0 and 1 never got an answer but still take places 0 and 1 as zeros, so each
        // index stays its section number.
        assertArrayEquals(new int[]{0, 0, 50}, counter.percentages(0));
        // Chapter 1 has no counts at all, and percentages gives null rather than an empty array.
        assertNull(counter.percentages(1));
        assertArrayEquals(new int[]{0, 0, 50}, ChapterCounter.parse(counter.toString()).percentages(0));
    }
}
