package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import app.quiz.core.data.ReviewList;

/**
 * The app's shared helpers: settings kept in the default preferences, files and bitmaps in the
 * app's private folder (names with '\\' are flat file names there), and the study review list.
 */
public class AppUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Saved language code ("en"/"it"), or null when none was chosen. */
    public static String getLanguage(Context context) {
        return prefs(context).getString("Language", null);
    }

    /** Name of the last stopped activity, read back by the restart checks. */
    public static void setLastActivity(Context context, String activity) {
        prefs(context).edit().putString("LastActivity", activity).apply();
    }

    public static String getLastActivity(Context context) {
        return prefs(context).getString("LastActivity", null);
    }

    /** Whether quiz data was loaded when the last activity stopped. */
    public static void setHadQuizData(Context context, boolean had) {
        prefs(context).edit().putBoolean("HadQuizData", had).apply();
    }

    public static boolean hadQuizData(Context context) {
        return prefs(context).getBoolean("HadQuizData", false);
    }

    /** Whether the ranking was loaded when the last activity stopped. */
    public static void setHadRanking(Context context, boolean had) {
        prefs(context).edit().putBoolean("HadRanking", had).apply();
    }

    public static boolean hadRanking(Context context) {
        return prefs(context).getBoolean("HadRanking", false);
    }

    /** Whether a user was signed in when the last activity stopped. */
    public static void setHadUser(Context context, boolean logged) {
        prefs(context).edit().putBoolean("IsLogged", logged).apply();
    }

    /** Sound on, true by default. */
    public static boolean isVolumeOn(Context context) {
        return prefs(context).getBoolean("VolOn", true);
    }

    /** Seconds an answered question stays shown, 1 to 10. */
    public static int getQuestionTimer(Context context) {
        return prefs(context).getInt("QuestionTimer", 2);
    }

    /** Time of the exam reminder; 0 means none. */
    public static void setExamNotifyTime(Context context, long time) {
        prefs(context).edit().putLong("ExamNotify", time).apply();
    }

    /** User id whose share bonus is still to be credited; null clears it. */
    public static void setPendingShareId(Context context, String id) {
        prefs(context).edit().putString("ShrId", id).apply();
    }

    public static String getPendingShareId(Context context) {
        return prefs(context).getString("ShrId", null);
    }

    /** Question report whose upload failed, sent again later; null clears it. */
    public static void saveFailedQuestion(Context context, String line) {
        prefs(context).edit().putString("MissQuestion", line).apply();
    }

    public static String readFailedQuestion(Context context) {
        return prefs(context).getString("MissQuestion", null);
    }

    /** Proposed question whose upload failed. */
    public static String readFailedProposal(Context context) {
        return prefs(context).getString("MissPropQuestion", null);
    }

    /** Shuffles the options; the correct one is first before, its new index is returned. */
    public static int shuffleOptions(ArrayList<String> options) {
        String correct = options.get(0);
        Collections.shuffle(options);
        return options.indexOf(correct);
    }

    /** Queues a wrongly answered question for study. */
    public static void addReviewQuestion(Context context, int id) {
        ReviewList list = loadReviewList(context);
        if (!list.questionIds.contains(id)) {
            list.questionIds.add(id);
        }
        saveReviewList(context, list);
    }

    public static ReviewList loadReviewList(Context context) {
        ReviewList list = new ReviewList();
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput("statistics\\qrs_review.ser"));
            list.questionIds = (ArrayList<Integer>) in.readObject();
            in.close();
        } catch (Exception e) {
            list.questionIds = new ArrayList<>();
        }
        return list;
    }

    public static void saveReviewList(Context context, ReviewList list) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("statistics\\qrs_review.ser", Context.MODE_PRIVATE));
            out.writeObject(list.questionIds);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The whole stream as text, newlines kept. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Non-empty lines of a text. */
    public static ArrayList<String> splitLines(String text) {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Deletes the file at an absolute path. */
    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** A bitmap saved in the private files, or null. */
    public static Bitmap loadBitmap(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** The profile photo. */
    public static Bitmap loadProfileImage(Context context) {
        return loadBitmap(context, "user\\user_img.bmp");
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        saveBitmap(context, bitmap, name, true);
    }

    /** Saves a bitmap in the private files, as JPEG or else PNG. */
    public static void saveBitmap(Context context, Bitmap bitmap, String name, boolean jpeg) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Log.d("Images", "Image not saved: " + e);
        }
    }

    /** Downloads an image into the private files. */
    public static void downloadImage(Context context, String url, String name) {
        try {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) saveBitmap(context, bitmap, name);
        } catch (Exception e) {
            Log.d("Images", "Image not downloaded: " + e);
        }
    }

    /** Decodes a picked image. */
    public static Bitmap decodeImage(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    /** The question set is not decoded here: this only throws. */
    public static byte[] decrypt(int key, byte[] data) {
        throw new UnsupportedOperationException("question set not available");
    }
}
