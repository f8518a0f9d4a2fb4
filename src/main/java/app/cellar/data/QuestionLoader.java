/*
 * Loads the quiz question set once into static lists and returns the same list on later calls
 * until a forced reload. loadQuestions reads an encoded asset for the language, decodes it, splits
 * it into CRLF lines and passes each line's ';' tokens to parseQuestion. parseQuestion registers
 * each new topic, and each new section within its topic, in the shared lists topics and
 * answersByTopic. Their positions become the chapter and section indices of the QuizItem it
 * builds. Both lists must exist before parseQuestion runs, and loadQuestions creates them.
 */
package app.cellar.data;

import android.content.Context;
import android.util.Log;

import dcm.developer.sommelierquiz.R;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuestionLoader
{
    public static ArrayList<String> topics;
    public static ArrayList<ArrayList<String>> answersByTopic;
    public static ArrayList<QuizItem> questions;

    /**
     * Expected tokens: topic;section;title;level;question;right answer;wrong answers;image.
     * Topics and sections are indexed in first-seen order, e.g. topics "Red","White","Red" map to 0,1,0.
     */
    public static QuizItem parseQuestion(int id, String arrayQuestion[])
    {
        if (arrayQuestion.length <= 1)
            return null;

        // Strips the Unicode byte-order mark that can lead the first line.
        String topic = arrayQuestion[0].trim().replace("\ufeff","");
        int topicIndex = -1;
        if (!topic.isEmpty())
        {
            topicIndex = topics.indexOf(topic);
            if (topicIndex < 0)
            {
                topicIndex = topics.size();
                topics.add(topic);

                // Keeps one list in answersByTopic per topic, so a topic index is always a valid
                // index into it.
                while (answersByTopic.size() < topics.size())
                {
                    answersByTopic.add(new ArrayList<>());
                }
            }
        }

        String answer = arrayQuestion[1].trim().replace("\ufeff","");
        int answerIndex = -1;
        // An answer under no topic has no list to go in, and keeps section -1.
        if (!answer.isEmpty() && topicIndex >= 0)
        {
            answerIndex = answersByTopic.get(topicIndex).indexOf(answer);
            if (answerIndex < 0)
            {
                answerIndex = answersByTopic.get(topicIndex).size();
                answersByTopic.get(topicIndex).add(answer);
            }
        }

        // Topic and section are registered before this check, so a line rejected here can still
        // add them.
        if (arrayQuestion.length < 7)
            return null;
        // Tokens 3 to 6 must be non-empty, and token 3 must hold an integer level for the parse
        // below.
        for (int i = 3; i < 7; i++)
        {
            if (arrayQuestion[i].trim().isEmpty())
                return null;
        }

        // up to four options
        ArrayList<String> options = new ArrayList <>();
        // Tokens 5 to 8 become options, with blanks skipped, so the right answer in token 5 is
        // always the first option; a seven-token line yields two options.
        for(int i = 5; i < 9 && i < arrayQuestion.length; i++)
        {
            String opt = arrayQuestion[i].trim();
            if (!opt.isEmpty())
                options.add(opt);
        }

        QuizItem quizItem =
            new QuizItem(
                id,
                topic,
                answer,
                arrayQuestion[2],
                topicIndex,
                answerIndex,
                Integer.parseInt(arrayQuestion[3].trim()),
                arrayQuestion[4],
                options,
                arrayQuestion.length > 9 ? arrayQuestion[9] : null);

        return quizItem;
    }

    public static ArrayList<QuizItem> loadDefaultQuestions(Context context)
    {
        String sLanguageCode = context.getString(R.string.language_code);

        return loadQuestions(context, sLanguageCode, false);
    }

    /**
     * Rebuilds only when nothing is cached or bForceReload is set. A forced reload also clears
     * StatisticsStore.questionPool and saves null statistics.
     */
    public static ArrayList<QuizItem> loadQuestions(Context context, String sLanguageCode, boolean bForceReload)
    {
        if (questions == null || bForceReload)
        {
            if (bForceReload)
            {
                StatisticsStore.questionPool = null;

                StatisticsStore.saveStatistics(context, null);
            }

            questions = new ArrayList<>();
            topics = new ArrayList<>();
            answersByTopic = new ArrayList<>();
            try
            {
                // the question set is stored encoded in an asset file
                InputStream is = context.getAssets().open("start_icon_" + sLanguageCode + ".png");

                int sizeInBytes = is.available();
                byte[] intFile = new byte[sizeInBytes];

                is.read(intFile);
                is.close();

                byte[] decrypted = AppUtils.decrypt(context.getResources().getColor(R.color.colorPrimaryDark), intFile);
                String decryptedStr = new String(decrypted);

                String[] lines = decryptedStr.split("\r\n");
                int id = 0;
                for(String line : lines)
                {
                    String tokens[] = line.split(";");
                    // Incremented before parsing, so ids start at 1 and skipped lines still use up
                    // an id.
                    id++;
                    QuizItem question = parseQuestion(id, tokens);
                    if (question != null)
                    {
                        questions.add(question);
                    }
                    else
                    {
                        Log.d(QuestionLoader.class.getName(), "Invalid question format: " + line);
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return questions;
    }
}
