/*
 * Closes the dialog given at construction when the view is clicked; that dialog is the only
 * reference kept.
 */
package app.quiz.ui;

import android.app.AlertDialog;
import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public class ExamDismissClickListener implements View.OnClickListener {

  private final AlertDialog dialog;

  public ExamDismissClickListener(ExamActivity examActivity, AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }

}
