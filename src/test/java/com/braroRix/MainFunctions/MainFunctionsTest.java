/*
 * Checks the question generators and the small helpers of MainFunctions without Android. Each
 * generator is built from one row of PRACTICE or MENTAL and drawn RUNS times. Every question is
 * split on spaces into alternating numbers and signs, so element counts, value ranges and operator
 * codes can be checked against the row. evaluate recomputes each question with multiplication and
 * division first, and the result must match the generator's answer exactly. Mental steps are
 * chained by using each answer as the left side of the next step.
 */
package com.braroRix.MainFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Checks the rules of the helper classes; generation is random, so each set is drawn many times.
 */
public class MainFunctionsTest {

    // Operator n (1 +, 2 -, 3 ×, 4 ÷) is shown as SIGNS.get(n - 1).
    private static final List<String> SIGNS = Arrays.asList("+", "-", "\u00d7", "\u00f7");
    /**
     * Each parameter row is drawn this many times, because a single random draw could miss a case
     * that breaks the rules.
     */
    private static final int RUNS = 300;

    // PracticeModeActivity.applyDifficulty: min_elements, max_elements, min_value, max_value,
    // min_operators, max_operators, negative (1 = true).
    private static final int[][] PRACTICE = {
            {2, 2, 0, 20, 1, 2, 0},  // easy
            {2, 2, 0, 12, 3, 4, 1},  // medium
            {2, 2, 2, 24, 3, 4, 1},  // hard
            {3, 3, 0, 12, 1, 4, 1},  // extreme
            {2, 2, 0, 10, 1, 4, 0},  // unrecognised difficulty
    };

    // MentalMathActivity.onCreate and nextGrade: maxQuestions, min_elements, max_elements,
    // min_value, max_value, min_operators, max_operators, neg (1 = true), max_answer.
    private static final int[][] MENTAL = {
            {3, 2, 2, 0, 12, 1, 2, 0, 20},
            {5, 2, 2, 1, 10, 1, 2, 0, 20},
            {5, 2, 2, 1, 14, 1, 2, 1, 20},
            {10, 2, 2, 1, 10, 1, 2, 1, 50},
            {5, 2, 2, 1, 12, 1, 3, 0, 40},
            {5, 2, 2, 1, 12, 3, 3, 0, 40},
            {10, 2, 2, 1, 12, 3, 3, 1, 40},
            {5, 2, 2, 1, 12, 4, 4, 0, 40},
            {5, 2, 2, 0, 12, 1, 4, 0, 40},
            {10, 2, 2, 0, 12, 1, 4, 1, 50},
            {5, 2, 2, 0, 12, 1, 4, 0, 80},
            {5, 2, 2, 0, 12, 3, 4, 0, 80},
            {10, 2, 2, 0, 12, 3, 4, 0, 144},
            {15, 2, 2, 0, 12, 3, 4, 0, 144},
    };

    /**
     * Evaluates a question such as "3 + 4 × 2" with × ÷ before + -, asserting every division is
     * exact and, with noNegatives, that no partial sum is below zero.
     */
    private static long evaluate(String question, boolean noNegatives) {
        // Tokens alternate number, sign, number, so a question with n numbers splits into 2n-1
        // tokens.
        String[] t = question.split(" ");
        // sum holds the closed additive terms, term the product or quotient still being built, and
        // sign the plus or minus in front of term.
        long sum = 0, term = Long.parseLong(t[0]);
        int sign = 1;
        for (int i = 1; i < t.length; i += 2) {
            assertTrue(question, SIGNS.contains(t[i]));
            long v = Long.parseLong(t[i + 1]);
            // × and ÷ only change term, which gives them priority over + and -.
            if (t[i].equals("\u00d7")) {
                term *= v;
            } else if (t[i].equals("\u00f7")) {
                assertTrue(question, v != 0 && term % v == 0);
                term /= v;
            } else {
                // A + or - closes term into sum. For "3 + 4 × 2": sum becomes 3, term 4 becomes 8,
                // and the final return gives 3 + 8 = 11.
                sum += sign * term;
                // The open last term is not checked here; the returned value carries it, and the
                // caller compares that value against zero.
                assertFalse(question, noNegatives && sum < 0);
                sign = t[i].equals("+") ? 1 : -1;
                term = v;
            }
        }
        return sum + sign * term;
    }

    @Test
    public void practiceQuestionsKeepTheirLevelRules() {
        for (int[] s : PRACTICE) {
            boolean negative = s[6] == 1;
            for (int run = 0; run < RUNS; run++) {
                // Asks for 20 questions; the rest of the row supplies the element, value and
                // operator bounds and the negative flag.
                MathProblems problems = new MathProblems(20, s[0], s[1], s[2], s[3], s[4], s[5], negative);
                problems.generateMathQuestions();
                String[] questions = problems.getMathQuestions();
                double[] answers = problems.getMathAnswers();
                assertEquals(20, questions.length);
                assertEquals(20, answers.length);
                for (int i = 0; i < questions.length; i++) {
                    String q = questions[i];
                    String[] t = q.split(" ");
                    // Recovers n from 2n-1 tokens; for example, 3 tokens give (3+1)/2 = 2
                    // elements.
                    int elements = (t.length + 1) / 2;
                    assertTrue(q, elements >= s[0] && elements <= s[1]);
                    for (int k = 0; k < t.length; k += 2) {
                        int value = Integer.parseInt(t[k]);
                        assertTrue(q, value >= s[2] && value <= s[3]);
                    }
                    for (int k = 1; k < t.length; k += 2) {
                        // indexOf gives 0 for +, so adding 1 yields the operator codes used in the
                        // rows; an unknown sign gives 0 and fails the range check.
                        int op = SIGNS.indexOf(t[k]) + 1;
                        assertTrue(q, op >= s[4] && op <= s[5]);
                    }
                    // a whole answer, the question's own value, never below zero without negatives
                    assertEquals(q, evaluate(q, !negative), answers[i], 0);
                    assertTrue(q, negative || answers[i] >= 0);
                }
            }
        }
    }

    @Test
    public void quizMeHasEnoughQuestionsWithWholeAnswers() {
        for (int run = 0; run < RUNS; run++) {
            QuizMeProblems quiz = new QuizMeProblems();
            quiz.createQuizMeProblems();
            String[] questions = quiz.getMathQuestions();
            double[] answers = quiz.getMathAnswers();
            // The quiz size may differ between draws, but it must reach 75.
            assertTrue(questions.length >= 75);
            assertEquals(questions.length, answers.length);
            for (int i = 0; i < questions.length; i++) {
                // Negative partial sums are allowed here, so only exact division and the matching
                // answer are checked.
                assertEquals(questions[i], evaluate(questions[i], false), answers[i], 0);
            }
        }
    }

    @Test
    public void mentalStepsChainWithinTheirLimits() {
        for (int[] m : MENTAL) {
            boolean neg = m[7] == 1;
            for (int run = 0; run < RUNS; run++) {
                MentalQuiz quiz = new MentalQuiz(m[0], m[1], m[2], m[3], m[4], m[5], m[6], neg, m[8]);
                quiz.generateMathQuestions();
                String[] questions = quiz.getMathQuestions();
                double[] answers = quiz.getMathAnswers();
                assertEquals(m[0], questions.length);
                assertEquals(m[0], answers.length);
                // secondElements and operations are read directly and must hold one entry per
                // question.
                assertEquals(m[0], quiz.secondElements.length);
                assertEquals(m[0], quiz.operations.length);
                // The chain begins at getStartingNumber, which must lie within the row's value
                // range.
                int result = quiz.getStartingNumber();
                assertTrue(result >= m[3] && result <= m[4]);
                for (int i = 0; i < m[0]; i++) {
                    int operand = quiz.secondElements[i];
                    int op = SIGNS.indexOf(quiz.operations[i]) + 1;
                    // Each step is the previous result, the sign and the new operand: a start of 6
                    // with × 3 gives "6 × 3" with answer 18, and the next step begins at 18.
                    String step = result + " " + quiz.operations[i] + " " + operand;
                    assertEquals(step, questions[i]);
                    assertTrue(step, op >= m[5] && op <= m[6]);
                    assertTrue(step, operand >= m[3] && operand <= m[4]);
                    // the step applied to the previous result (exact division), within the limits
                    assertEquals(step, evaluate(step, false), answers[i], 0);
                    // max_answer caps every intermediate result; without neg, no result may fall
                    // below zero.
                    assertTrue(step, answers[i] <= m[8] && (neg || answers[i] >= 0));
                    // This answer becomes the left side of the next step.
                    result = (int) answers[i];
                }
            }
        }
    }

    @Test
    public void parseTimeShowsMinutesSecondsAndHundredths() {
        // 5000 ms gives 0:05:00 and 65430 ms gives 1:05:43, so the fields are minutes, seconds and
        // hundredths.
        assertEquals("0:05:00", MainFunctions.parseTime(5000));
        assertEquals("1:05:43", MainFunctions.parseTime(65430L));
    }

    @Test
    public void passwordIsValidFromFiveCharacters() {
        // Four characters fail and five pass, which puts the length boundary at five.
        assertFalse(MainFunctions.isPasswordValid("abcd"));
        assertTrue(MainFunctions.isPasswordValid("abcde"));
    }

    @Test
    public void md5GivesLowerCaseHexWithLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MainFunctions.md5(""));
        // The digests are 32 lower-case hex digits, and this one begins with 0, so the leading
        // zero must be kept.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MainFunctions.md5("a"));
    }
}
