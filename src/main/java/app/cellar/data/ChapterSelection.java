/*
 * Holds a named list of chapter numbers and converts it to and from one ';'-separated line.
 */
package app.cellar.data;

import java.util.ArrayList;

public class ChapterSelection
{
    public String name = "";
    public ArrayList<Integer> chapters = new ArrayList<>();

    /**
     * The first token is the name, and every later token must be an integer or parseInt throws;
     * for example "Reds;1;4" gives name Reds and chapters [1, 4].
     */
    public static ChapterSelection parse(String strLine)
    {
        String[] tokens = strLine.split(";");
        ChapterSelection selection = new ChapterSelection();
        selection.name = tokens[0];
        for(int i = 1; i < tokens.length; i++)
        {
            int chapter = Integer.parseInt(tokens[i]);
            selection.chapters.add(chapter);
        }

        return selection;
    }

    public String toString()
    {
        StringBuilder fmtLine = new StringBuilder();

        for(int chapter : chapters)
        {
            fmtLine.append(";").append(chapter);
        }

        return name + fmtLine;
    }
}
