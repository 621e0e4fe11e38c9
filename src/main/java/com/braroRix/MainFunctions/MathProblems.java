package com.braroRix.MainFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates practice questions such as "7 + 5" or "3 × 4 - 6" with their answers.
 * Operators are numbered 1 +, 2 -, 3 ×, 4 ÷ and picked from min_operators..max_operators.
 * Answers follow the usual precedence (× ÷ before + -), are whole numbers, and with
 * negative false neither a number, a partial sum nor an answer is below zero.
 */
public class MathProblems {

    // Signs shown for operators 1 to 4.
    static final String[] SIGNS = {"", "+", "-", "\u00d7", "\u00f7"};
    // Attempts per question before the settings are judged impossible.
    private static final int MAX_TRIES = 1000;

    private final int maxQuestions, minElements, maxElements, minValue, maxValue, minOperators, maxOperators;
    private final boolean negative;
    private final Random random = new Random();
    private String[] mathQuestions;
    private double[] mathAnswers;

    public MathProblems(int maxQuestions, int min_elements, int max_elements, int min_value, int max_value,
                        int min_operators, int max_operators, boolean negative) {
        this.maxQuestions = maxQuestions;
        this.minElements = min_elements;
        this.maxElements = max_elements;
        // without negatives no number may be below zero
        this.minValue = negative ? min_value : Math.max(min_value, 0);
        this.maxValue = max_value;
        this.minOperators = min_operators;
        this.maxOperators = max_operators;
        this.negative = negative;
    }

    public void generateMathQuestions() {
        mathQuestions = new String[maxQuestions];
        mathAnswers = new double[maxQuestions];
        for (int i = 0; i < maxQuestions; i++) {
            // Most attempts succeed; a failed one (no exact divisor, a sum that would go below zero)
            // is simply drawn again.
            int tries = 0;
            while (!makeQuestion(i)) {
                if (++tries == MAX_TRIES) {
                    throw new IllegalArgumentException("No question fits these settings");
                }
            }
        }
    }

    public String[] getMathQuestions() {
        return mathQuestions;
    }

    public double[] getMathAnswers() {
        return mathAnswers;
    }

    /**
     * Builds question i left to right: sum holds the finished terms, term the × ÷ chain being
     * built. Returns false when this draw cannot be completed.
     */
    private boolean makeQuestion(int i) {
        int count = between(minElements, maxElements);
        int[] values = new int[count];
        int[] ops = new int[count - 1]; // ops[j] stands between values[j] and values[j + 1]
        for (int j = 0; j < ops.length; j++) {
            ops[j] = between(minOperators, maxOperators);
        }

        long sum = 0, term;
        int termSign = 1, termStart = 0;
        values[0] = between(minValue, maxValue);
        term = values[0];
        for (int j = 0; j < ops.length; j++) {
            if (ops[j] == 3) {
                values[j + 1] = between(minValue, maxValue);
                term *= values[j + 1];
            } else if (ops[j] == 4) {
                if (termStart == j) {
                    // a lone dividend is chosen again, as a multiple of any divisor
                    int divisor = pickDivisor(0);
                    if (divisor == 0) {
                        return false;
                    }
                    values[j] = pickMultiple(divisor);
                    values[j + 1] = divisor;
                    term = values[j] / divisor;
                } else {
                    // a longer chain needs a divisor of its value
                    int divisor = pickDivisor(term);
                    if (divisor == 0) {
                        return false;
                    }
                    values[j + 1] = divisor;
                    term /= divisor;
                }
            } else {
                // + or - closes the term
                sum += termSign * term;
                if (!negative && sum < 0) {
                    return false;
                }
                termSign = ops[j] == 1 ? 1 : -1;
                termStart = j + 1;
                boolean lone = j + 1 == ops.length || ops[j + 1] <= 2;
                if (!negative && ops[j] == 2 && lone) {
                    // subtract no more than the sum so far
                    if (sum < minValue) {
                        return false;
                    }
                    values[j + 1] = between(minValue, (int) Math.min(maxValue, sum));
                } else {
                    values[j + 1] = between(minValue, maxValue);
                }
                term = values[j + 1];
            }
        }
        sum += termSign * term;
        if (!negative && sum < 0) {
            return false;
        }

        StringBuilder question = new StringBuilder(String.valueOf(values[0]));
        for (int j = 0; j < ops.length; j++) {
            question.append(' ').append(SIGNS[ops[j]]).append(' ').append(values[j + 1]);
        }
        mathQuestions[i] = question.toString();
        mathAnswers[i] = sum;
        return true;
    }

    /**
     * A random nonzero divisor of value within range (any nonzero one for 0), or 0 when none fits.
     * A divisor in range always has a multiple in range: itself.
     */
    private int pickDivisor(long value) {
        List<Integer> fits = new ArrayList<>();
        for (int d = minValue; d <= maxValue; d++) {
            if (d != 0 && value % d == 0) {
                fits.add(d);
            }
        }
        return fits.isEmpty() ? 0 : fits.get(random.nextInt(fits.size()));
    }

    // A random multiple of divisor within the value range.
    private int pickMultiple(int divisor) {
        return divisor * between(lowK(divisor), highK(divisor));
    }

    // Smallest and largest k with divisor * k in minValue..maxValue.
    private int lowK(int divisor) {
        int bound = divisor > 0 ? minValue : maxValue;
        return -Math.floorDiv(-bound, divisor);
    }

    private int highK(int divisor) {
        int bound = divisor > 0 ? maxValue : minValue;
        return Math.floorDiv(bound, divisor);
    }

    private int between(int low, int high) {
        return low + random.nextInt(high - low + 1);
    }
}
