package app.cellar.data;

/**
 * One ';'-separated record: number;explanation;text;image;shuffled;flagged;reversed;hasHint.
 */
public class QuestionLine
{
    public int number;
    public String explanation;
    public String text;
    public String image;
    public boolean flagged;
    public boolean shuffled;
    public boolean reversed;
    public boolean hasHint;

    public QuestionLine(int number, String explanation, String text, String image,
                        boolean shuffled, boolean flagged, boolean reversed, boolean hasHint) {
        this.number = number;
        this.explanation = explanation;
        this.text = text;
        this.image = image;
        this.flagged = flagged;
        this.shuffled = shuffled;
        this.reversed = reversed;
        this.hasHint = hasHint;
    }

    /**
     * Treats empty and the literal "null" as null, the word toString writes for a null field.
     */
    public static String nullIfEmpty(String text)
    {
        if (text == null || text.isEmpty() || text.equals("null"))
            return null;

        return text;
    }

    /**
     * Needs at least seven tokens, else returns null; a non-numeric first token throws
     * NumberFormatException to the caller.
     */
    public static QuestionLine parse(String strLine)
    {
        String[] tokens = strLine.split(";");

        if (tokens.length > 6)
        {
            return new QuestionLine(
                    Integer.parseInt(tokens[0]),
                    nullIfEmpty(tokens[1]),
                    nullIfEmpty(tokens[2]),
                    nullIfEmpty(tokens[3]),
                    Boolean.parseBoolean(tokens[4]),
                    Boolean.parseBoolean(tokens[5]),
                    Boolean.parseBoolean(tokens[6]),
                    tokens.length > 7 && Boolean.parseBoolean(tokens[7]));
        }

        return null;
    }

    public String getExplanation() {   return explanation;  }

    public String getLanguage() {
        return "it".equals(image)? image: "en";
    }

    public String toString()
    {
        return
                number + ";" +
                        explanation + ";" +
                        (text == null ? null : text.replace(";", "")) + ";" +
                        image + ";" +
                        shuffled + ";" +
                        flagged + ";" +
                        reversed + ";" +
                        hasHint;
    }
}
