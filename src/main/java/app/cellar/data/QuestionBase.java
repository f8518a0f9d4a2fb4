package app.cellar.data;

public class QuestionBase
{
    public String name;
    public String category;
    public String text;
    public String image;
    public String hint;
    public String language;
    public String explanation;
    public boolean enabled;

    /**
     * All fields are written in order by toString, ';'-separated.
     */
    public QuestionBase(String name, String category, String text, String image, String hint, String language, String explanation, boolean enabled)
    {
        this.name = name;
        this.category = category;
        this.text = text;
        this.image = image;
        this.hint = hint;
        this.language = language;
        this.explanation = explanation;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }
    public String getExplanation() { return explanation;  }
    public String getLanguage() { return language; }

    /**
     * Compares every string field but ignores enabled, so two questions differing only in enabled
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof QuestionBase)) {
            return false;
        }
        QuestionBase question = (QuestionBase) obj;

        return name.equals(question.name) &&
                category.equals(question.category) &&
                text.equals(question.text) &&
                image.equals(question.image) &&
                hint.equals(question.hint) &&
                language.equals(question.language) &&
                explanation.equals(question.explanation);
    }

    /**
     * Built from the same seven fields as equals, so equal questions hash alike.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * One ';'-separated line of seven fields; a ';' inside any field would shift the columns when
     * split.
     */
    public String toString()
    {
        return  name + ";" +
                category + ";" +
                text + ";" +
                image + ";" +
                hint + ";" +
                language + ";" +
                explanation;
    }
}
