/*
 * Holds one chapter's section tallies and converts them to and from a line of "hits;attempts"
 * pieces, each followed by a bar.
 */
package app.statistics;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterTallies implements Serializable {

    public ArrayList<Tally> tallies  = new ArrayList<Tally>();

    public static ChapterTallies parse(String data){
        ChapterTallies result = new ChapterTallies();
        try{
            String[] d1 = data.split("\\|");
            for(String s: d1){
                Tally tt = null;
                // Empty and unreadable pieces are dropped rather than kept as zero tallies, so
                // each tally after one of them takes the next lower section index.
                if(s != null && !s.isEmpty()){
                    try{
                        String[] items = s.split(";");
                        tt = new Tally(Integer.valueOf(items[0]), Integer.valueOf(items[1]));
                    }
                    catch (Exception x){
                    }
                }
                if(tt != null) result.tallies.add(tt);
            }
        }
        catch (Exception e){
        }
        return result;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        for(Tally t: tallies){
            sb.append(t.toString().concat("|"));
        }
        return sb.toString();
    }
}
