package com.braroRix.MainFunctions;

/**
 * The Quiz Me list: 100 questions of rising difficulty, 25 from each practice level in turn.
 */
public class QuizMeProblems {

    private static final int QUESTIONS_PER_LEVEL = 25;
    // The practice levels' settings (see PracticeModeActivity.applyDifficulty): min_elements,
    // max_elements, min_value, max_value, min_operators, max_operators, negative (1 = yes).
    private static final int[][] LEVELS = {
            {2, 2, 0, 20, 1, 2, 0},  // easy
            {2, 2, 0, 12, 3, 4, 1},  // medium
            {2, 2, 2, 24, 3, 4, 1},  // hard
            {3, 3, 0, 12, 1, 4, 1},  // extreme
    };

    private String[] mathQuestions;
    private double[] mathAnswers;

    public void createQuizMeProblems() {
        int total = QUESTIONS_PER_LEVEL * LEVELS.length;
        mathQuestions = new String[total];
        mathAnswers = new double[total];
        for (int level = 0; level < LEVELS.length; level++) {
            int[] s = LEVELS[level];
            MathProblems problems = new MathProblems(QUESTIONS_PER_LEVEL, s[0], s[1], s[2], s[3], s[4], s[5], s[6] == 1);
            problems.generateMathQuestions();
            System.arraycopy(problems.getMathQuestions(), 0, mathQuestions, level * QUESTIONS_PER_LEVEL, QUESTIONS_PER_LEVEL);
            System.arraycopy(problems.getMathAnswers(), 0, mathAnswers, level * QUESTIONS_PER_LEVEL, QUESTIONS_PER_LEVEL);
        }
    }

    public String[] getMathQuestions() {
        return mathQuestions;
    }

    public double[] getMathAnswers() {
        return mathAnswers;
    }
}
