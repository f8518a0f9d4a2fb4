/*
 * Toggles report filter buttons when a touch is released and reapplies activity.reportFilter to
 * the report list. Buttons whose tags share a class act as one single-choice group.
 */
package app.management.handlers;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;

import app.cellar.data.Report;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ReportButtonTouchListener implements View.OnTouchListener {
    public final ReportsManagerActivity activity;

    public ReportButtonTouchListener(ReportsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only the release is handled. Returning false below leaves the event unconsumed, so
        // normal press and click handling still run.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Button button = (Button) view;
            ArrayList<Report> reports = ReportsManagerActivity.reports;
            Resources resources = activity.getResources();
            if (activity.reportFilter.accepts(button.getTag())) {
                // A second tap on the selected value clears it. Picking another value first resets
                // all buttons whose tag has the same class, so at most one value per tag class
                // appears selected.
                if (activity.reportFilter.matchesValue(button.getTag())) {
                    button.setBackground(resources.getDrawable(R.drawable.rect_shape_style_wine));
                    activity.reportFilter.setFilterValue(button.getTag(), false);
                } else {
                    for (Button otherButton : activity.filterButtons) {
                        if (otherButton.getTag().getClass().equals(button.getTag().getClass())) {
                            otherButton.setBackground(resources.getDrawable(R.drawable.rect_shape_style_wine));
                        }
                    }
                    button.setBackground(resources.getDrawable(R.drawable.rect_shape_style_wine_sel));
                    activity.reportFilter.setFilterValue(button.getTag(), true);
                }
                activity.applyFilter();
            } else {
                // A tag the filter does not accept is still handed to setFilterValue and drawn as
                // selected, and the other buttons keep their look.
                activity.reportFilter.setFilterValue(button.getTag(), true);
                button.setBackground(resources.getDrawable(R.drawable.rect_shape_style_wine_sel));
                activity.applyFilter();
            }
        }
        return false;
    }
}
