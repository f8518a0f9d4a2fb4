/*
 * Tests QuestionLoader.parseQuestion on semicolon-separated lines and QuestionLine's text round
 * trip. The loader keeps its topic list in static fields, so each test starts from empty lists and
 * the chapter numbers it checks depend only on the lines parsed in that test.
 */
package app.cellar.data;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

public class QuestionLoaderTest {

    private QuizItem parse(int id, String line) {
        // String.split drops trailing empty tokens but keeps inner ones, so blank option slots
        // before a tenth token still count as positions.
        return QuestionLoader.parseQuestion(id, line.split(";"));
    }

    @Before
    public void reset() {
        // Without this reset, topics from an earlier test would shift the chapter indexes that
        // later tests expect to begin at 0.
        QuestionLoader.topics = new ArrayList<>();
        QuestionLoader.answersByTopic = new ArrayList<>();
    }

    @Test
    public void topicsAndSectionsAreNumberedInFirstSeenOrder() {
        QuizItem first = parse(1, "Red;Tannin;Tannins;1;Which grape?;Nebbiolo;Merlot");
        QuizItem second = parse(2, "White;Acidity;Acids;2;Which acid?;Malic;Lactic");
        // Red is already topic 0, so Body becomes Red's second section (index 1), while White's
        // Acidity is section 0 of its own topic: sections are numbered per topic.
        QuizItem third = parse(3, "Red;Body;Body;3;Full body?;Amarone;Beaujolais");
        assertEquals(Arrays.asList(0, 0), Arrays.asList(first.chapter, first.section));
        assertEquals(Arrays.asList(1, 0), Arrays.asList(second.chapter, second.section));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(third.chapter, third.section));
        assertEquals(Arrays.asList("Red", "White"), QuestionLoader.topics);
        assertEquals("Which grape?", first.questionText);
        assertEquals(2, second.level);
    }

    @Test
    public void blankLevelOrShortLinesAreRejected() {
        // A level of only a space, a line with six tokens and a line with one token each yield
        // null.
        assertNull(parse(1, "Red;Tannin;Tannins; ;Which grape?;Nebbiolo;Merlot"));
        assertNull(parse(2, "Red;Tannin;Tannins;1;Which grape?;Nebbiolo"));
        assertNull(parse(3, "Red"));
    }

    @Test
    public void blankTopicAndPaddedLevelAreRead() {
        // An empty topic token gives -1 for both chapter and section, and the level " 2 " is
        // trimmed to 2.
        QuizItem item = parse(1, ";Tannin;Tannins; 2 ;Which grape?;Nebbiolo;Merlot");
        assertEquals(Arrays.asList(-1, -1, 2), Arrays.asList(item.chapter, item.section, item.level));
    }

    @Test
    public void reportLineReadsBackWhatItWrote() {
        QuestionLine line = QuestionLine.parse(new QuestionLine(7, "u1", "Typo", "it", true, false, false, false).toString());
        assertFalse(line.hasHint);
        assertEquals("it", line.getLanguage());
        // Empty text and language tokens make getLanguage fall back to "en", while toString writes
        // the stored empty fields back as "null".
        QuestionLine blank = QuestionLine.parse("7;u1;;;false;true;false;true");
        assertEquals("en", blank.getLanguage());
        assertEquals("7;u1;null;null;false;true;false;true", blank.toString());
    }

    @Test
    public void blankOptionsAreDroppedAndATenthTokenIsTheNote() {
        // Tokens 7 and 8 are empty and are left out of the options; token 9 becomes the note.
        QuizItem two = parse(1, "Red;Tannin;Tannins;1;Which grape?;Nebbiolo;Merlot;;;grape_image");
        assertEquals(Arrays.asList("Nebbiolo", "Merlot"), two.options);
        assertEquals("grape_image", two.note);
        QuizItem four = parse(2, "Red;Tannin;Tannins;1;Which grape?;Nebbiolo;Merlot;Syrah;Gamay");
        assertEquals(4, four.options.size());
        assertNull(four.note);
    }
}
