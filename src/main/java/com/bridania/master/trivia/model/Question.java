/*
 * Turns one JSON question object into a Question, or into null when it is incomplete or out of
 * range.
 */
package com.bridania.master.trivia.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One trivia question from the game server: its text, two to five answers and the position of the
 * right one.
 */
public class Question {

    /**
     * One answer of a question.
     */
    public static class Answer {
        public String answer;
    }

    public String question;
    /**
     * Zero-based position of the right answer in answers.
     */
    public long solution;
    public List<Answer> answers = new ArrayList<>();

    /**
     * Reads {"Question": "...", "Answers": [{"Answer": "..."}, ...], "Solution": 0}. Returns null
     * for an entry the quiz cannot show: no text, fewer than two or more than five answers, or a
     * solution that names no answer.
     */
    public static Question parseQuestion(JSONObject json) {
        try {
            Question question = new Question();
            // getString, getLong and getJSONArray throw on a missing key, and the catch below
            // turns that into null as well.
            question.question = json.getString("Question");
            question.solution = json.getLong("Solution");

            JSONArray answers = json.getJSONArray("Answers");
            for (int i = 0; i < answers.length(); i++) {
                Answer answer = new Answer();
                // A single answer object without an "Answer" key rejects the whole question
                // through the catch.
                answer.answer = answers.getJSONObject(i).getString("Answer");
                question.answers.add(answer);
            }

            // Example: three answers with Solution 3 fail because 3 >= 3, while Solution 2 names
            // the last answer and passes.
            if (question.question.isEmpty() || question.answers.size() < 2 || question.answers.size() > 5
                    || question.solution < 0 || question.solution >= question.answers.size()) {
                return null;
            }
            return question;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
