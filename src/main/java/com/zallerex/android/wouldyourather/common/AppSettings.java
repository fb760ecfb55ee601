/*
 * Keeps the device's records in SharedPreferences: lists of questions and quizzes the user wrote,
 * liked, reported or rated yes or no, plus two flags that can only be switched on. Each list is
 * one Gson JSON string under its own key. Every getter parses that string again, so callers get a
 * new list they may change freely, but a change persists only when passed back through the
 * matching setter, which rewrites the whole list. The lookup and remove helpers build on the same
 * getList and putList pair and match entries by id alone.
 */
package com.zallerex.android.wouldyourather.common;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallerex.android.wouldyourather.models.Question;
import com.zallerex.android.wouldyourather.models.Quiz;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppSettings {
    /**
     * Each list or flag lives under its own key string, so changing a key's value makes whatever
     * was stored under the old one read as empty or false.
     */
    private static final String MY_QUESTIONS = "my_questions", LIKED = "liked_questions",
            REPORTED = "reported_questions", YES_RATED = "yes_rated_questions",
            NO_RATED = "no_rated_questions", MY_QUIZZES = "my_quizzes",
            DEVELOPER_ACCESS = "developer_access", FIRST_TIME_DIALOG_END = "first_time_dialog_end";
    /**
     * Gson needs these tokens to know the element type; with a raw ArrayList the elements would be
     * parsed as maps instead of Question or Quiz objects.
     */
    private static final Type QUESTIONS = new TypeToken<ArrayList<Question>>() {}.getType();
    private static final Type QUIZZES = new TypeToken<ArrayList<Quiz>>() {}.getType();

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AppSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private <T> ArrayList<T> getList(String key, Type type) {
        // A missing key gives null from getString, and Gson parses null to null, so a list that
        // was never saved comes back empty rather than null.
        ArrayList<T> list = gson.fromJson(prefs.getString(key, null), type);
        return list != null ? list : new ArrayList<T>();
    }

    private void putList(String key, ArrayList<?> list) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a getList
        // right after this already sees the new list.
        prefs.edit().putString(key, gson.toJson(list)).apply();
    }

    public ArrayList<Question> getMyQuestionsList() { return getList(MY_QUESTIONS, QUESTIONS); }

    public void setMyQuestionsList(ArrayList<Question> list) { putList(MY_QUESTIONS, list); }

    public ArrayList<Question> getLikedQuestionsList() { return getList(LIKED, QUESTIONS); }

    public void setLikedQuestionsList(ArrayList<Question> list) { putList(LIKED, list); }

    public ArrayList<Question> getReportedQuestions() { return getList(REPORTED, QUESTIONS); }

    public void setReportedQuestions(ArrayList<Question> list) { putList(REPORTED, list); }

    public ArrayList<Question> getYesRatedQuestionsList() { return getList(YES_RATED, QUESTIONS); }

    public void setYesRatedQuestionsList(ArrayList<Question> list) { putList(YES_RATED, list); }

    public ArrayList<Question> getNoRatedQuestionsList() { return getList(NO_RATED, QUESTIONS); }

    public void setNoRatedQuestionsList(ArrayList<Question> list) { putList(NO_RATED, list); }

    public ArrayList<Quiz> getMyQuizzesList() { return getList(MY_QUIZZES, QUIZZES); }

    public void setMyQuizzesList(ArrayList<Quiz> list) { putList(MY_QUIZZES, list); }

    public boolean getDeveloperAccess() { return prefs.getBoolean(DEVELOPER_ACCESS, false); }

    /**
     * Neither this flag nor the first-time dialog flag has a method that sets it back to false.
     */
    public void setDeveloperAccess() { prefs.edit().putBoolean(DEVELOPER_ACCESS, true).apply(); }

    public boolean getFirtTimeDialogEnd() { return prefs.getBoolean(FIRST_TIME_DIALOG_END, false); }

    public void setFirtTimeDialogEnd() { prefs.edit().putBoolean(FIRST_TIME_DIALOG_END, true).apply(); }

    /**
     * Linear search comparing ids only; the other fields of each Question are not looked at.
     */
    private static boolean containsId(ArrayList<Question> list, String id) {
        for (Question q : list) if (q.getId().equals(id)) return true;
        return false;
    }

    /** true = voted yes, false = voted no, null = not voted. */
    public Boolean getRatingForQuestionId(String questionId) {
        // The yes list is checked first, so an id found in both lists reads as true; each call
        // parses the stored lists again.
        if (containsId(getYesRatedQuestionsList(), questionId)) return true;
        if (containsId(getNoRatedQuestionsList(), questionId)) return false;
        return null;
    }

    public boolean isLikedAlready(String questionId) { return containsId(getLikedQuestionsList(), questionId); }

    public boolean isUploadedByMe(String questionId) { return containsId(getMyQuestionsList(), questionId); }

    public boolean isQuizUploadedByMe(String quizId) {
        for (Quiz q : getMyQuizzesList()) if (q.getId().equals(quizId)) return true;
        return false;
    }

    /**
     * Removes every entry with the id, not just the first, and writes back only when something was
     * removed, so a miss leaves the stored JSON untouched.
     */
    private boolean removeQuestion(String key, String id) {
        ArrayList<Question> list = getList(key, QUESTIONS);
        boolean removed = false;
        for (Iterator<Question> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(id)) { it.remove(); removed = true; }
        }
        if (removed) putList(key, list);
        return removed;
    }

    public boolean removeQuestionFromMyLikes(Question q) { return removeQuestion(LIKED, q.getId()); }

    public boolean removeQuestionFromMyList(Question q) { return removeQuestion(MY_QUESTIONS, q.getId()); }

    public boolean removeQuestionFromReportedList(Question q) { return removeQuestion(REPORTED, q.getId()); }

    /**
     * Same pattern as removeQuestion, applied to the quiz list: every match is removed, and the
     * list is saved only on a change.
     */
    public boolean removeQuizFromMyList(Quiz quiz) {
        ArrayList<Quiz> list = getMyQuizzesList();
        boolean removed = false;
        for (Iterator<Quiz> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(quiz.getId())) { it.remove(); removed = true; }
        }
        if (removed) setMyQuizzesList(list);
        return removed;
    }

    /**
     * Builds a new map of three keys, each set to an empty string; the map is not written to the
     * preferences.
     */
    public Map<String, Object> getDefaultConfig() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("menu_title", "");
        defaults.put("menu_title_action", "");
        defaults.put("version_json", "");
        return defaults;
    }
}
