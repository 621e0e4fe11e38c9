package com.braroRix.MainFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A chain of mental-math steps: a starting number, then maxQuestions operations each applied to
 * the running result, e.g. 7, "+ 3", "× 2". Every running result is a whole number no larger
 * than max_answer, and below zero (down to -max_answer) only when neg is true.
 */
public class MentalQuiz {

    // The operand and sign of each step.
    public int[] secondElements;
    public String[] operations;

    private final int maxQuestions, minValue, maxValue, minOperators, maxOperators, maxAnswer, minAnswer;
    private final Random random = new Random();
    private int startingNumber;
    private String[] mathQuestions;
    private double[] mathAnswers;

    /**
     * min_elements and max_elements are kept for the callers; every step here has two elements.
     */
    public MentalQuiz(int maxQuestions, int min_elements, int max_elements, int min_value, int max_value,
                      int min_operators, int max_operators, boolean neg, int max_answer) {
        this.maxQuestions = maxQuestions;
        // without negatives no operand is below zero either
        this.minValue = neg ? min_value : Math.max(min_value, 0);
        this.maxValue = max_value;
        this.minOperators = min_operators;
        this.maxOperators = max_operators;
        this.maxAnswer = max_answer;
        this.minAnswer = neg ? -max_answer : 0;
    }

    public void generateMathQuestions() {
        secondElements = new int[maxQuestions];
        operations = new String[maxQuestions];
        mathQuestions = new String[maxQuestions];
        mathAnswers = new double[maxQuestions];

        startingNumber = pickStart();
        int result = startingNumber;
        for (int i = 0; i < maxQuestions; i++) {
            int op = minOperators + random.nextInt(maxOperators - minOperators + 1);
            List<Integer> fits = operands(op, result);
            // when nothing fits, the other operators in range are tried in turn
            for (int k = 1; fits.isEmpty() && k <= maxOperators - minOperators; k++) {
                int other = minOperators + (op - minOperators + k) % (maxOperators - minOperators + 1);
                fits = operands(other, result);
                if (!fits.isEmpty()) {
                    op = other;
                }
            }
            // last resort: a step that keeps the result (+ 0, - 0, × 1, ÷ 1)
            int operand = fits.isEmpty() ? (op <= 2 ? 0 : 1) : fits.get(random.nextInt(fits.size()));

            mathQuestions[i] = result + " " + MathProblems.SIGNS[op] + " " + operand;
            result = apply(op, result, operand);
            secondElements[i] = operand;
            operations[i] = MathProblems.SIGNS[op];
            mathAnswers[i] = result;
        }
    }

    public int getStartingNumber() {
        return startingNumber;
    }

    public String[] getMathQuestions() {
        return mathQuestions;
    }

    public double[] getMathAnswers() {
        return mathAnswers;
    }

    // A start in the value range that is a valid result; not 0 when another fits (0 stalls × and ÷).
    private int pickStart() {
        List<Integer> fits = new ArrayList<>();
        for (int v = Math.max(minValue, minAnswer); v <= Math.min(maxValue, maxAnswer); v++) {
            if (v != 0) {
                fits.add(v);
            }
        }
        return fits.isEmpty() ? 0 : fits.get(random.nextInt(fits.size()));
    }

    /**
     * The operands in range that keep the result of op whole and within minAnswer..maxAnswer.
     * × 0 is left out when another factor fits, since it would wipe out the running result.
     */
    private List<Integer> operands(int op, int result) {
        List<Integer> fits = new ArrayList<>();
        for (int v = minValue; v <= maxValue; v++) {
            if (op == 4 && (v == 0 || result % v != 0)) {
                continue;
            }
            int next = apply(op, result, v);
            if (next >= minAnswer && next <= maxAnswer) {
                fits.add(v);
            }
        }
        if (op == 3 && fits.size() > 1) {
            fits.remove(Integer.valueOf(0));
        }
        return fits;
    }

    private static int apply(int op, int result, int operand) {
        switch (op) {
            case 1:
                return result + operand;
            case 2:
                return result - operand;
            case 3:
                return result * operand;
            default:
                return result / operand;
        }
    }
}
