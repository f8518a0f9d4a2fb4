package app.quiz.core.data;

import java.util.ArrayList;

/**
 * Ids of wrongly answered questions, served first in the next study session.
 */
public class ReviewList {
    public ArrayList<Integer> questionIds = new ArrayList<>();
}
