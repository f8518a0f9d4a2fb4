/*
 * Handles the name prompt shown after a passed exam. A name that is not blank is passed to
 * ExamActivity as the "nameSurname" extra, and the exam screen is finished. A blank name shows a
 * toast and reopens the same dialog with this listener and the same certificate text, so the
 * prompt repeats until a name is given.
 */
package app.quiz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.ExamActivity;

public class CertificateNameListener implements DialogInterface.OnClickListener {
	public final ExamResultTask parentTask;
	public final String certificateText;
	
	public CertificateNameListener(ExamResultTask parentTask, String certificateText) {
		this.parentTask = parentTask;
		this.certificateText = certificateText;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Trimming makes an entry of only spaces count as empty.
		final String nameSurname = parentTask.activity.nameInput.getText().toString().trim();
		if (nameSurname.isEmpty() == false) {
			final Intent intent = new Intent(parentTask.activity, ExamActivity.class);
			intent.putExtra("nameSurname", nameSurname);
			parentTask.activity.startActivity(intent);
			parentTask.activity.finish();
		}
		else {
			Toast.makeText(parentTask.activity.getApplicationContext(), parentTask.activity.getString(R.string.invalid_name), Toast.LENGTH_LONG).show();
			parentTask.activity.showEndOfExamDialog(certificateText, this, true);
		}
	}
}
