/*
 * Holds up to two optional criteria: a review state, and a text compared against the question
 * language. Null means that criterion is off. setFilterValue turns a criterion on or off according
 * to the type of the value it receives, and matches then requires every active criterion to hold.
 */
package app.cellar.data;

public class QuestionFilter
{
    public Question.QuestionState stateFilter;
    public String text;

    public boolean hasAnyFilter()
    {
        return hasStateFilter() || hasTextFilter();
    }

    public boolean hasTextFilter()
    {
        return text != null;
    }

    public boolean hasStateFilter()
    {
        return stateFilter != null;
    }

    /**
     * Returns false only when selecting the value already set. Deselecting clears the criterion
     * whatever value is passed, and a value of any other type changes nothing but still returns
     * true.
     */
    public boolean setFilterValue(Object value, boolean selected)
    {
        if (value instanceof String)
        {
            if (selected)
            {
                if (hasTextFilter() && ((String)value).equals(text))
                    return false;

                text = (String)value;
            }
            else
            {
                text = null;
            }
        }
        else if (value instanceof Question.QuestionState)
        {
            if (selected)
            {
                if (hasStateFilter() && ((Question.QuestionState)value).equals(stateFilter))
                    return false;

                stateFilter = (Question.QuestionState) value;
            }
            else
            {
                stateFilter = null;
            }
        }

        return true;
    }

    public boolean matchesValue(Object value)
    {
        if (hasTextFilter() && value instanceof String)
        {
            return ((String)value).equals(text);
        }

        if (hasStateFilter() && value instanceof Question.QuestionState)
        {
            return ((Question.QuestionState)value).equals(stateFilter);
        }

        return false;
    }

    /**
     * Answers whether a criterion of the value's kind is active, not whether the value equals it.
     */
    public boolean accepts(Object value)
    {
        if (hasTextFilter() && value instanceof String)
        {
            return true;
        }

        if (hasStateFilter() && value instanceof Question.QuestionState)
        {
            return true;
        }

        return false;
    }

    /**
     * With stateFilter Approved and text "it", an Approved question whose getLanguage gives "it"
     * passes, while a Rejected one fails.
     */
    public boolean matches(Question question)
    {
        if (!hasStateFilter() && !hasTextFilter())
            return true;

        if (hasStateFilter())
        {
            if (!stateFilter.equals(question.getState()))
                return false;
        }

        if (hasTextFilter())
        {
            if (!text.equals(question.getLanguage()))
            {
                return false;
            }
        }

        return true;
    }
}
