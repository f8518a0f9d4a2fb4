/*
 * Clears both report filters, resets every filter button to the unselected look and reapplies the
 * empty filter.
 */
package app.management.handlers;

import android.view.View;
import android.widget.Button;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;

@SuppressWarnings("unchecked")
public class ReportClearSelectionListener implements View.OnClickListener {
    public final ReportsManagerActivity activity;

    public ReportClearSelectionListener(ReportsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // With no filter set, the click does nothing and the report list is not rebuilt; the null
        // check covers an activity that never created its filter buttons.
        if (activity.reportFilter.hasAnyFilter()) {
            activity.reportFilter.stateFilter = null;
            activity.reportFilter.text = null;
            if (activity.filterButtons != null) {
                for (Button button : activity.filterButtons) {
                    button.setBackground(activity.getResources().getDrawable(R.drawable.rect_shape_style_wine));
                }
            }
            activity.applyFilter();
        }
    }
}
