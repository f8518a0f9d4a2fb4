/*
 * Holds one parsed quiz question with its options, level and indices. The constructor stores the
 * topic and section indices as chapter and section, and drops the topic and section strings.
 */
package app.cellar.data;

import java.util.ArrayList;

public class QuizItem
{
    public int id;

    public ArrayList<String> options;

    public String title;

    public String questionText;

    public String note;

    public int level;

    /**
     * Index into QuestionLoader.topics, or -1 when the line had no topic.
     */
    public int chapter;
    public int section;

    public QuizItem(
        int id,
        String topic,
        String section,
        String title,
        int chapter,
        int group,
        int level,
        String questionText,
        ArrayList<String> options,
        String note)
    {
        this.id = id;
        this.title = title;

        this.chapter = chapter;
        this.section = group;
        this.level = level;

        this.questionText = questionText;

        this.options = options;
        this.note = note;
    }

    public String toString()
    {
        return
                "Id:" + id +
                " Level: " + level +
                " Chap:" + chapter;
    }
}
