/*
 * Stores the text, four answers, language, author id and enabled flag of a question. Equality,
 * hashing and the ';'-joined text form all use the same seven fields and leave out enabled.
 */
package app.cellar.data;

public class QuestionBase
{
    public String questionText;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    public String language;
    public String userId;
    public boolean enabled;

    public QuestionBase(String questionText, String answer1, String answer2, String answer3, String answer4, String language, String userId, boolean enabled)
    {
        this.questionText = questionText;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.language = language;
        this.userId = userId;
        this.enabled = enabled;
    }

    /**
     * Supplies Question.getName for subclasses such as Certificate by returning the question text.
     */
    public String getName() {
        return questionText;
    }
    public String getUserId() { return userId;  }
    public String getLanguage() { return language; }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof QuestionBase)) {
            return false;
        }
        QuestionBase question = (QuestionBase) obj;

        // Every field of this object must be non-null, since each one is dereferenced. A null
        // field on the other object simply compares unequal. enabled is ignored, so two copies
        // that differ only in that flag are equal.
        return questionText.equals(question.questionText) &&
                answer1.equals(question.answer1) &&
                answer2.equals(question.answer2) &&
                answer3.equals(question.answer3) &&
                answer4.equals(question.answer4) &&
                language.equals(question.language) &&
                userId.equals(question.userId);
    }

    /**
     * Built from the same seven fields as equals, so equal questions hash alike.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString()
    {
        return  questionText + ";" +
                answer1 + ";" +
                answer2 + ";" +
                answer3 + ";" +
                answer4 + ";" +
                language + ";" +
                userId;
    }
}
