package dcm.developer.sommelierquiz.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import app.util.AppUtils;

import dcm.developer.sommelierquiz.R;

import app.chooser.FileItem;
import app.chooser.FileListAdapter;
import app.quiz.ui.FileSaveItemClickListener;
import app.quiz.ui.FileSaveStorageClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick a folder on external storage and copies the PNG named by the "CertFilePath"
 * extra from the app's private files there, under the name typed in nameFilter.
 */
public class FileSaveActivity extends AppCompatActivity {

    // Simple Edittext and button for saving the file
    public EditText nameFilter;
    public Button saveButton;
    public LinearLayout listLayout;

    // Path and file names
    public String browsePath;
    public String certFilePath;

    // Selected target folder and available files to browse
    public FileItem targetFolder;
    public FileListAdapter<FileItem> adapter;
    public ArrayList<FileItem> fileItems;

    // Currently browsed folder
    public String currentPath;

    // Set when the user denies the storage permission, so onResume does not ask again
    public boolean permissionDenied;

    /* Browse through the directory */
    public final void browseDirectory(String path) {

        // Clear the previous list
        if (this.adapter != null) {
            // The old list is emptied in place first, so the adapter still attached to the
            // previous ListView shows nothing while the new list is built.
            this.fileItems.clear();
            this.adapter.notifyDataSetChanged();
        }

        // Go to the parent folder if ../ is requested
        if (path.equals("../")) {
            try {
                File f = new File(this.currentPath);
                // File.getParent returns null when the path has no parent.
                this.currentPath = f.getParent();
            } catch (Exception ex) {
            }

        } else {
            // Browse For path / file
            this.browsePath = path;
            // browsePath only follows explicit paths; a "../" step changes currentPath alone.
            this.currentPath = path;
        }

        // Collect the folders and files
        this.fileItems = new ArrayList<>();
        ArrayList<FileItem> adapterFolderItems = new ArrayList<>();
        ArrayList<FileItem> adapterChildItems = new ArrayList<>();

        // Root directory (select current folder)
        Uri uri = Uri.parse("file://" + this.currentPath);
        // The first entry is the current folder itself, flagged expanded so it can be picked as the
        // target. It is sorted together with the subfolders.
        FileItem item = new FileItem(uri, uri.getPath());
        item.expanded = true;
        adapterFolderItems.add(item);

        // Check all possible file and folder to browse
        try {
            File dir = new File(this.currentPath);
            File[] files = dir.listFiles();

            // listFiles returns null when the path is not a readable directory. The list then
            // holds only the current-folder entry.
            if (files != null) {

                for (File file : files) {

                    if (file == null) {
                        continue;
                    }

                    String fileName = file.getName();
                    if (file.isDirectory()) {
                        // add the directory path
                        Uri uriDir = Uri.parse("file://" + file.getAbsolutePath() + "/");
                        adapterFolderItems.add(new FileItem(uriDir, uriDir.getPath()));

                    } else if (fileName.endsWith(".png") || fileName.endsWith(".PNG")) {
                        Uri uriFile = Uri.parse("file://" + file.getAbsolutePath());
                        adapterChildItems.add(new FileItem(uriFile, uriFile.getLastPathSegment()));
                    }
                }
            }

        } catch (Exception e) {
        }

        // Sort the folders (including the current one) and the files
        if (adapterFolderItems.size() > 0) {
            // FileItem serves as its own Comparator, so any element can act as the sorter.
            Collections.sort(adapterFolderItems, adapterFolderItems.get(0));
        }

        if (adapterChildItems.size() > 0) {
            Collections.sort(adapterChildItems, adapterChildItems.get(0));
        }

        // Add the folders first, then the files
        fileItems.addAll(adapterFolderItems);
        fileItems.addAll(adapterChildItems);

        // Fill the adapter
        ListView listView = new ListView(this);
        this.adapter = new FileListAdapter(this, android.R.layout.simple_list_item_1, fileItems);
        listView.setAdapter(this.adapter);

        // On item click
        listView.setOnItemClickListener(new FileSaveItemClickListener(this, listView));
        // Each browse swaps in a fresh ListView rather than reusing the old one.
        this.listLayout.removeAllViews();
        this.listLayout.addView(listView);

        // Show image results when updated
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        this.adapter.notifyDataSetChanged();
    }

    /* Save the image as a file in the local storage */
    public final void saveFile() {

        // Target folder for the saved file
        this.targetFolder = new FileItem(Uri.parse("file://" +
                this.currentPath), "");
        try {

            // Open the source and the target file
            FileInputStream fIn = openFileInput(certFilePath);
            // For example, currentPath "/sdcard/Pictures" and the name "cert" give
            // "/sdcard/Pictures/cert.png". An existing file of that name is truncated and
            // overwritten.
            FileOutputStream fOut = new FileOutputStream(this.targetFolder.uri
                    .getPath() + "/" + this.nameFilter.getText() + ".png");

            FileChannel src = fIn.getChannel();
            FileChannel dst = fOut.getChannel();

            // copies the file to the target folder
            src.transferTo(0, src.size(), dst);

            fIn.close();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.certificate_not_saved, Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.certificate_not_saved, Toast.LENGTH_LONG).show();
            return;
        }

        // Close activity
        finish();
    }

    /* Backbutton action bar (close the screen) */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /* Init the filebrowser */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);

        // Return to START SCREEN if the loaded data has been lost
        if ((this.getLocalClassName().equals(AppUtils.getLastActivity(this)))
                && ((StartActivity.quizData == null && AppUtils
                .hadQuizData(this)) || (StartActivity.ranking == null && AppUtils
                .hadRanking(this)))) {

            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
        // Get the file path from the intent
        this.certFilePath = getIntent().getStringExtra("CertFilePath");

        // Set the view to browser
        setContentView(R.layout.file_browser_save);

        // and the needed objects
        this.nameFilter = (EditText) findViewById(R.id.name_filter);
        this.saveButton = (Button) findViewById(R.id.buttonSave);
        this.listLayout = (LinearLayout) findViewById(R.id.listLayout);

        // Set layout
        this.nameFilter.setBackgroundColor(getResources().getColor(R.color.ligthGrey));

        // Listener for the save button
        this.saveButton.setOnClickListener(new FileSaveStorageClickListener(this));

    }

    /* Request permission write (for Android 6.0 and above only) */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Request code 1 matches the request made in onResume. Once the permission is granted, the
        // browse in onResume runs again; a denial stops onResume from asking again.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    onResume();
                } else {
                    this.permissionDenied = true;
                }
            }
        }

    }

    /* Needs permission for sdk 23 */
    @Override
    public void onResume() {
        super.onResume();

        // Use path to external storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager
                    .PERMISSION_GRANTED) {
                if (!this.permissionDenied) {
                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},
                            1);
                }

            } else {
                // Browse for the directory and list all folders
                this.browsePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/";
                browseDirectory(browsePath);
            }
        } else {
            // Browse for the directory and list all folders
            this.browsePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/";
            browseDirectory(browsePath);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // These flags and the last-activity name are what the restart check in onCreate compares
        // against.
        AppUtils.setHadQuizData(this, !(StartActivity.quizData == null));
        AppUtils.setHadRanking(this, !(StartActivity.ranking == null));
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        AppUtils.setHadUser(this, !(mAuth.getCurrentUser() == null));
        AppUtils.setLastActivity(this, this.getLocalClassName());
    }
}
