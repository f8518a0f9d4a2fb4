/*
 * Records quiz hit and attempt tallies by chapter and section, and converts them to and from text
 * with one chapter per line. add grows the nested lists on demand, percentages turns one chapter
 * into success rates, and toString writes the form parse reads back.
 */
package app.statistics;

import app.cellar.data.QuizItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterCounter implements Serializable {

    public ArrayList<ChapterTallies> chapters = new ArrayList<ChapterTallies>();

    /**
     * A line that throws ends the loop but keeps the chapters already read. An empty line still
     * adds an empty chapter, which keeps later chapter indices aligned.
     */
    public static ChapterCounter parse(String data){
        ChapterCounter result = new ChapterCounter();
        try{
            String[] d1 = data.split("\n");
            for(String s: d1){
                result.chapters.add(ChapterTallies.parse(s));
            }
        }
        catch (Exception e){
        }
        return result;
    }

    public void add(QuizItem qz, int hits, int attempts){
        int chapter = qz.chapter;
        int section = qz.section;
        if(chapter < 0 || section < 0) return;
        while(chapters.size() <= chapter) chapters.add(new ChapterTallies());
        ChapterTallies ct = chapters.get(chapter);
        // With one tally and section 3, empty tallies fill sections 1 and 2 and the new tally goes
        // at 3. A section that already exists accumulates instead.
        if(ct.tallies.size() <= section){
            while(ct.tallies.size() < section) ct.tallies.add(new Tally());
            ct.tallies.add(new Tally(hits, attempts));
        }
        else{
            Tally t = ct.tallies.get(section);
            t.hits += hits;
            t.attempts += attempts;
        }
    }

    public int[] percentages(int chapter){
        if(chapters.size() <= chapter) return null;
        ChapterTallies ct = chapters.get(chapter);
        int[] result = new int[ct.tallies.size()];
        for(int i=0; i< result.length; i++){
            Tally t;
            if(ct.tallies.size() <= i) t = new Tally();
            else t = ct.tallies.get(i);
            int percentage = 0;
            // Integer division truncates, so 2 hits in 3 attempts gives 66.
            if(t.hits > 0 && t.attempts > 0)
                percentage = 100 * t.hits / t.attempts;
            result[i] = percentage;
        }
        return result;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        for(ChapterTallies ct: chapters){
            sb.append(ct.toString().concat("\n"));
        }
        return sb.toString();
    }
}
