/*
 * A hit and attempt pair for one section, written as "hits;attempts", the form ChapterTallies
 * parses.
 */
package app.statistics;

import java.io.Serializable;

public class Tally implements Serializable {

    public int hits, attempts;

    public Tally(){
        this.hits = 0;
        this.attempts = 0;
    }
    public Tally(int hits, int attempts){
        this.hits = hits;
        this.attempts = attempts;
    }

    @Override
    public String toString() {
        return ""+hits+";"+attempts;
    }
}
