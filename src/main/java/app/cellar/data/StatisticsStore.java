/*
 * Selects quiz questions by level and chapter mask, draws a random subset, and reads or writes
 * serialized statistics lists in app-private files. questionPool is static shared state that
 * QuestionLoader clears on a forced reload.
 */
package app.cellar.data;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class StatisticsStore
{
    public static ArrayList<QuizItem> questionPool = null;

    public static int lastChapter = -1;
    public static boolean[] chapterFlags = null;

    public static ArrayList<QuizItem> filterQuestions(ArrayList<QuizItem> sourcePool, boolean [] chapterMask, int level)
    {
        ArrayList<QuizItem> pool = new ArrayList<>();

        for(QuizItem q : sourcePool)
        {
            // Keeps questions of exactly the requested level, plus those above level 1 and below
            // it. For level 3 that means levels 2 and 3, and level 1 admits only level 1.
            if (q.level != level && !(q.level > 1 && q.level < level))
                continue;

            if (level != 1 && chapterMask != null)
            {
                // Chapters 0 to 2 pass together when the mask's first three entries are all true,
                // or when the mask is shorter than three. Otherwise they fall through to their own
                // mask entry.
                if (q.chapter < 3)
                {
                    boolean selected = true;
                    if(chapterMask.length >= 3)
                    {
                        selected = chapterMask[0] && chapterMask[1] && chapterMask[2];
                    }
                    if (selected)
                    {
                        pool.add(q);
                        continue;
                    }
                }
                // The mask must cover every chapter index in the pool, since a larger index
                // throws.
                if (q.chapter < 0 || !chapterMask[q.chapter])
                    continue;
            }

            pool.add(q);
        }

        return pool;
    }

    /**
     * Removes each picked item from sourcePool, so the caller's list shrinks, and the result holds
     * min(count, size) distinct items.
     */
    public static ArrayList<QuizItem> pickRandom(ArrayList<QuizItem> sourcePool, int count)
    {
        Random rand = new Random(System.currentTimeMillis());

        // pick {count} random quiz items
        ArrayList<QuizItem> newPool = new ArrayList<>();
        int NQuestions = sourcePool.size();
        for(int i = 0; i < count && i < NQuestions; i++)
        {
            int idx = rand.nextInt(sourcePool.size());
            QuizItem question = sourcePool.get(idx);
            newPool.add(question);
            sourcePool.remove(idx);
        }

        return newPool;
    }

    ///////////////////////////////////////////////////////////////
    // Operations with statistics
    ///////////////////////////////////////////////////////////////
    public static ArrayList<Integer> loadStatistics(Context context)
    {
        // Stays null when the file is absent or cannot be read, so callers get null rather than an
        // empty list.
        ArrayList<Integer> past = null;
        try {
            FileInputStream fis = context.openFileInput("statistics\\qrs_study.ser");
            ObjectInputStream is = new ObjectInputStream(fis);
            past = (ArrayList<Integer>) is.readObject();
            is.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return past;
    }

    // write into the local storage
    public static void saveStatistics(Context context, ArrayList<Integer> past)
    {
        if (context == null)
            return;
        try {
            FileOutputStream fos = context.openFileOutput("statistics\\qrs.ser", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(past);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
