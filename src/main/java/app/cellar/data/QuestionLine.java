/*
 * Parses and writes one ';'-separated feedback record about a quiz question. The literal text
 * "null" stands for a missing field, so toString and parse round-trip.
 */
package app.cellar.data;

/**
 * One ';'-separated record: questionId;userId;comment;language;wrongQuestion;wrongAnswer;wrongImage;hasHint.
 */
public class QuestionLine
{
    public int questionId;
    public String userId;
    public String comment;
    public String language;
    public boolean wrongAnswer;
    public boolean wrongQuestion;
    public boolean wrongImage;
    public boolean hasHint;

    public QuestionLine(int questionId, String userId, String comment, String language,
                        boolean wrongQuestion, boolean wrongAnswer, boolean wrongImage, boolean hasHint) {
        this.questionId = questionId;
        this.userId = userId;
        this.comment = comment;
        this.language = language;
        this.wrongAnswer = wrongAnswer;
        this.wrongQuestion = wrongQuestion;
        this.wrongImage = wrongImage;
        this.hasHint = hasHint;
    }

    /**
     * Maps null, the empty string and the literal "null" (which toString writes for a null field)
     * to null.
     */
    public static String nullIfEmpty(String text)
    {
        if (text == null || text.isEmpty() || text.equals("null"))
            return null;

        return text;
    }

    /**
     * Needs at least seven tokens, else returns null. hasHint is false when the eighth token is
     * absent, and a non-numeric id makes parseInt throw. Token 4 sets wrongQuestion and token 5
     * sets wrongAnswer, matching the constructor order.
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

    public String getUserId() {   return userId;  }

    /**
     * Collapses every value other than "it", null included, to "en".
     */
    public String getLanguage() {
        return "it".equals(language)? language: "en";
    }

    public String toString()
    {
        // Semicolons are removed from the comment so it stays a single token when the line is
        // split again.
        return
                questionId + ";" +
                        userId + ";" +
                        (comment == null ? null : comment.replace(";", "")) + ";" +
                        language + ";" +
                        wrongQuestion + ";" +
                        wrongAnswer + ";" +
                        wrongImage + ";" +
                        hasHint;
    }
}
