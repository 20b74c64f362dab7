/*
 * Builds the HTML strings for a test screen from question JSON and saved progress. The page is
 * assembled in pieces: commonHTMLHeader opens the document head, getHeaderComponent adds the
 * toolbar and legends, and getQuestionComponent renders each question. getQuestionComponent hands
 * the choices to loopAnswers, which picks a renderer by answertype. The show flag switches every
 * piece between answering mode and result mode; result mode adds correct or wrong marks, solutions
 * and disabled inputs. Attribute values and onclick arguments are escaped, while question,
 * solution, choice and row-label text is inserted as markup.
 */
package com.cyrilio.commonlibrary.helper;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.utils.GlobalUtils;
import com.cyrilio.commonlibrary.utils.LoggerUtils;
import com.cyrilio.commonlibrary.utils.ThemeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTestComponentHelper {

    private static String TAG = FullTestComponentHelper.class.getSimpleName();

    /**
     * Returns an unclosed html and head opening, so the caller must append the rest of the head,
     * the body and the closing tags. The theme stylesheet name comes from ThemeUtils.getHTMLTheme
     * for this activity.
     */
    public static String commonHTMLHeader(AppCompatActivity activity, String title, boolean fontawsome) {
        String templateFile = ThemeUtils.getHTMLTheme(activity);
        // All stylesheet paths are relative, so they resolve against whatever base URL the page is
        // loaded with.
        String _head = "<link id='theme-link' rel='stylesheet' href='./themes/" + templateFile + ".css'>";

        StringBuilder html = new StringBuilder();
        html.append("<html><head>")
                .append("<meta charset='UTF-8'>")
                .append("<meta name='viewport' content='width=device-width, initial-scale=1.0'>")
                .append("<title>").append(title).append("</title>")
                .append(_head);

        // The fa-solid and fa-brands icon classes used for the caret, bug and YouTube icons rely
        // on this stylesheet; without it those elements lose their icons.
        if (fontawsome)
            html.append("<link rel='stylesheet' href='./font-awesome/css/all.min.css'>");

        // math.css is always appended after the theme link, so at equal specificity its rules
        // override the theme.
        html.append("<link rel='stylesheet' href='./css/math.css'>");

        return html.toString();
    }


    /**
     * The answered, total and correct values are inserted as given. The timer span and the
     * currentqno span are left empty here.
     */
    public static String getHeaderComponent(String answered, String total, String correct, boolean show) {
        StringBuilder header = new StringBuilder();
        header.append("<header class='header'>")
                .append("<div class='hactions'>")
                .append(getHeaderActions(show))
                .append("</div>")
                .append("<div class='legends d-flex-center justify-content-between'>")
                .append("<span id='legendscore'> Answered ").append(answered).append(" of ").append(total).append("</span>")
                .append(correctansweredLegend(correct, show))
                .append("<span>Time <span id='timer'> </span><br><span class='currentqno'></span></span>")
                .append("</div>")
                .append("</header>")
                .append("<div class='floatbutton'><i class='fa-solid fa-caret-up'></i><i class='fa-solid fa-caret-down'></i></div>");

        return header.toString();
    }

    /**
     * The filter links line up with the classes from setHeaderActionClassess. Result mode offers
     * Correct and Wrong, which match the correctans and wrongans question classes. Answering mode
     * offers UnAnswered, which relates to the answered class. Both modes keep All Questions,
     * active by default, and To Review.
     */
    private static String getHeaderActions(boolean show) {
        StringBuilder actions = new StringBuilder();
        if (show) {
            actions.append("<a id='allquestions' class='haction active'>All Questions</a>")
                    .append("<a id='correctans' class='haction'>Correct</a>")
                    .append("<a id='wrongans' class='haction'>Wrong</a>")
                    .append("<a id='reviewquestions' class='haction'>To Review</a>");
        } else {
            actions.append("<a id='allquestions' class='haction active'>All Questions</a>")
                    .append("<a id='unanswered' class='haction'>UnAnswered</a>")
                    .append("<a id='reviewquestions' class='haction'>To Review</a>");
        }
        return actions.toString();
    }


    /**
     * Returns an empty string outside result mode, so the header then shows no score.
     */
    public static String correctansweredLegend(String correct, boolean show) {
        StringBuilder html = new StringBuilder();
        if (show) {
            html.append("<span>Correct " + correct + "</span>");
        }
        return html.toString();
    }


    /**
     * Renders a type P entry, a passage with no choices, marks, review box or solution. Only the
     * sequence label and the bug-report id are escaped.
     */
    private static String getQuestionParagraph(JSONObject question) {
        StringBuilder questionText = new StringBuilder();

        String paragraph = question.optString("question");
        String _id = question.optString("_id");

        questionText.append("<div class='question'>")
                .append("<div class='qlegends d-flex justify-content-between'>")
                .append("<span class='questionseq'>Question: ")
                .append(htmlAttribute(question.optString("questionseq")))
                .append("</span>").append("<span class='bug' onclick='reportbug(\"")
                .append(jsStringAttribute(_id)).append("\")' ><i class='fa-solid fa-bug'></i></span> </div> ")
                .append("<div class='questiontext'>")
                .append(paragraph)
                .append("</div>");

        questionText.append("</div>");
        return questionText.toString();
    }

    /**
     * progress must be non-null whenever show or SConstants.RESUME_TEST_FLAG is true, because its
     * keys are read without a null check. Otherwise it is ignored and every question renders with
     * no saved state. A JSONException, such as a missing solution, yturl or quesnegmarks key, ends
     * the loop. The questions already built are still returned and the rest are dropped.
     */
    public static String getQuestionComponent(JSONArray questions, JSONObject progress, boolean show) {
        StringBuilder html = new StringBuilder();
        JSONObject _answered = null, _review = null, _validate = null;
        try {
            // answered maps a sequence string to an array of saved values. review holds only the
            // keys of flagged questions, and validate maps a sequence to a boolean result.
            if (show || SConstants.RESUME_TEST_FLAG) {
                _answered = progress.has("answered") ? progress.getJSONObject("answered") : null;
                _review = progress.has("review") ? progress.getJSONObject("review") : null;
                _validate = progress.has("validate") ? progress.getJSONObject("validate") : null;
            }

            for (int i = 0; i < questions.length(); i++) {
                JSONObject questionObj = questions.getJSONObject(i);
                String questionType = questionObj.optString("questiontype");

                // optString returns an empty string for a missing key, so a question without
                // questiontype is rendered as a normal question.
                if (questionType != null && questionType.equals("P")) {
                    html.append(getQuestionParagraph(questionObj));
                } else {
                    String seq = questionObj.getString("questionseq");
                    JSONArray correct = questionObj.getJSONArray("correct");
                    String answerType = questionObj.getString("answertype");
                    String marks = questionObj.getString("quesmarks");
                    String nmarks = questionObj.getString("quesnegmarks");
                    String question = questionObj.getString("question");
                    String solution = questionObj.getString("solution");
                    String yturl = questionObj.getString("yturl");
                    String playlistid = questionObj.getString("playlistid");
                    String yttime = questionObj.getString("yttime");
                    String id = questionObj.getString("_id");
                    JSONArray _answers = null;
                    // Saved answers are found by the question's sequence string. For seq "4" with
                    // answered {"4":[1]}, choice index 1 is pre-checked.
                    if (_answered != null && _answered.has(seq)) {
                        _answers = _answered.getJSONArray(seq);
                        if (SConstants.isDebug && _answered != null)
                            Log.e(TAG, _answers.toString());
                    }

                    // A missing validate entry counts as not validated. A non-boolean entry
                    // throws, which ends the whole loop.
                    boolean _isvalidated = (_validate != null && _validate.has(seq)) ? _validate.getBoolean(seq) : false;
                    boolean _isanswered = _answered != null && _answered.has(seq);

                    // Only the review checkbox uses this. Answer inputs take their own disabled
                    // state from each renderer.
                    String reviewdisable = show ? " disabled " : "";
                    // The escaped sequence is reused for the question-seq attribute, the visible
                    // label, and the review checkbox seq and name. The question div also gets a
                    // correct attribute (the correct values joined with commas) and an answertype
                    // attribute in both modes.
                    String seqAttr = htmlAttribute(seq);

                    // the question markup is written straight into the result as it is built
                    html.append("<div class='question").append(setHeaderActionClassess(seq, _answered, _review, _isvalidated, show, _isanswered)).append(" ' question-seq='").append(seqAttr).append("' correct='").append(htmlAttribute(GlobalUtils.jsonArrayToCommaSeparatedString(correct))).append("' answertype='").append(htmlAttribute(answerType)).append("' ").append(" >").append("<div class='qlegends d-flex justify-content-between'>").append("<span class='questionseq'>Question: ").append(seqAttr).append(preparevalidatestatus(_validate, seq, show)).append("</span>").append("<span>").append("<span class='marks'>Marks: <span class='pmarks'>").append("+").append(marks).append("</span><span class='nmarks'>- ").append(nmarks).append("</span></span>").append(showYoutubeIcon(yturl, playlistid, yttime, false)).append("<span class='bug' onclick='reportbug(\" ").append(jsStringAttribute(id)).append(" \")' >").append("<i class='fa-solid fa-bug'></i></span></span></div>").append("<div class='questiontext'>").append(question).append("<div class='review'>").append("<label class='d-flex'><input type='checkbox' data-type='review' ").append(_review != null && _review.has(seq) ? " checked " : "").append(" seq='").append(seqAttr).append("' name='review").append(seqAttr).append("' ").append(reviewdisable).append(" >&nbsp;Mark for review later</label></div>").append("</div>")
                            .append("<div class='answerchoices '>")
                            .append(loopAnswers(seq, questionObj.getJSONArray("answers"), answerType, correct, _answers, show)).append("</div>").append("<div class='d-flex-center justify-content-center'>")
                            .append(getClearSelectionButton(show))
                            .append("</div>")
                            .append(showSolution(solution, yturl, playlistid, yttime, show))
                            .append("</div>");
                }

            }
        } catch (JSONException e) {
            // Logging here swallows the error, and the caller gets the partial markup.
            LoggerUtils.logException(e);
        }
        return html.toString();
    }

    /**
     * TextUtils.htmlEncode escapes the five HTML-special characters. A null input returns null,
     * which StringBuilder appends as the text null.
     */
    private static String htmlAttribute(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Escapes for a JS string literal first, then HTML-encodes, because the value sits inside a
     * quoted onclick attribute. Example: a"b becomes a\"b, then a\&quot;b in the markup.
     */
    private static String jsStringAttribute(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again. Example: \' becomes \\ and then \\\'. Raw line breaks are escaped because
        // they would end the JS string literal.
        String js = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The browser decodes the entities before the onclick handler is parsed as JS, so the
        // script sees the backslash-escaped text.
        return TextUtils.htmlEncode(js);
    }

    /**
     * Show mode marks a validated question correct and any other answered one wrong. Outside show
     * mode an answered question gets "answered".
     */
    private static String setHeaderActionClassess(String seq, JSONObject _answered, JSONObject _review, boolean _isvalidated, boolean show, boolean _isanswered) {
        // Each class starts with a space because it is appended straight after the word question.
        // Example: seq "3" flagged for review and answered, outside result mode, gives
        // class='question reviewlater answered '.
        StringBuilder actions = new StringBuilder();
        actions.append(_review != null && _review.has(seq) ? " reviewlater" : "");
        // In result mode a validated question is marked correct even when it has no saved answer.
        // A question that is neither validated nor answered gets neither class.
        if (show) {
            if (_isvalidated) {
                actions.append(" correctans ");
            } else {
                if (_isanswered) {
                    actions.append(" wrongans ");
                }
            }
        } else {
            actions.append(_answered != null && _answered.has(seq) ? " answered" : "");
        }
        return actions.toString();
    }

    /**
     * The Clear Selection button appears only in answering mode.
     */
    private static String getClearSelectionButton(boolean show) {
        StringBuilder html = new StringBuilder();
        if (!show) {
            html.append("<input type='button' class='submit clearselection' value='Clear Selection'>");
        }
        return html.toString();

    }

    /**
     * The solution HTML is inserted as given. A video icon labelled Video Solution joins the
     * solution heading when a URL is present.
     */
    static String showSolution(String solution, String yturl, String playlistid, String yttime, boolean show) {
        StringBuilder html = new StringBuilder();
        if (show) {
            html.append("<div class='solution'>")
                    .append("<div class='solutionhead'><span>Solution: </span>")
                    .append(showYoutubeIcon(yturl, playlistid, yttime, true))
                    .append("</div>")
                    .append(solution)
                    .append("</div>");
        }
        return html.toString();
    }

    private static StringBuilder showYoutubeIcon(String yturl, String playlistid, String yttime, boolean solution) {
        StringBuilder html = new StringBuilder();
        String openurl = "";

        if (yturl != null && yturl.length() > 0) {
            openurl = yturl.trim();

            if (yttime != null && yttime.length() > 0) {
                openurl = openurl + "&t=" + yttime.trim();
            }
        }

        // With no URL the builder stays empty, so callers append nothing.
        if (openurl.length() > 0) {
            if (solution) {
                // The URL is passed to the page's openyoutubeurl function through
                // jsStringAttribute, so quotes in it cannot end the onclick string.
                html.append("<span>Video Solution: <span class='youtube' onclick='openyoutubeurl(\"" + jsStringAttribute(openurl) + "\" )'><i class='fa-brands fa-youtube'></i></span></span>");
            } else {
                html.append("<span class='youtube' onclick='openyoutubeurl(\"" + jsStringAttribute(openurl) + "\" )'><i class='fa-brands fa-youtube'></i></span>");
            }

        } else {
            html.append("");
        }

        return html;
    }

    /**
     * Types C and R become radio or checkbox choices, TX a text field and TR a table of radio
     * rows. Any other type, or a null or empty answers array, produces no inputs. TX therefore
     * also needs a non-empty answers array, although getTextComponent does not read it.
     */
    private static String loopAnswers(String qno, JSONArray answers, String answerType, JSONArray correct, JSONArray usersanswers, boolean show) {
        StringBuilder html = new StringBuilder();

        try {
            if (answers != null && answers.length() > 0) {
                if ("C".equals(answerType) || "R".equals(answerType)) {
                    html.append(getRadioCheckComponent(qno, answerType, answers, correct, usersanswers, show));
                } else if ("TX".equals(answerType)) {
                    html.append(getTextComponent(qno, correct, usersanswers, show));
                } else if ("TR".equals(answerType)) {
                    html.append(getTableRadioComponent(qno, answerType, answers, correct, usersanswers, show));
                }
            }
        } catch (Exception e) {
            // Catching Exception also covers parse failures from malformed row~choice entries in
            // looptrchoices. The whole answer block of that question is then left empty, while the
            // other questions still render.
            LoggerUtils.logException(e);
        }
        return html.toString();
    }

    /**
     * Every input's value is its choice index i, and all inputs of a question share the name qno.
     * Radio buttons with one name are mutually exclusive, while checkboxes allow several picks. A
     * JSONException, such as a choice without text, stops the loop, and the choices built so far
     * are returned.
     */
    public static String getRadioCheckComponent(String qno, String answerType, JSONArray answers, JSONArray correct, JSONArray usersanswers, boolean show) {

        StringBuilder html = new StringBuilder();
        String correctchoice, checked, disable;
        try {
            for (int i = 0; i < answers.length(); i++) {
                JSONObject jchoice = answers.getJSONObject(i);

                // Correct choices are marked only in result mode. The checked state applies in
                // both modes, so a resumed test shows earlier picks. Both tests depend on
                // GlobalUtils.containsValue matching index i against the array.
                correctchoice = show && GlobalUtils.containsValue(correct, i) ? " correctchoice " : "";
                checked = GlobalUtils.containsValue(usersanswers, i) ? " checked " : "";
                disable = show ? " disabled " : "";

                html.append("<label class='answerlbl d-flex-center'>")
                        .append("<div class='choicetype ").append(correctchoice).append(htmlAttribute(answerType)).append("'><input type='").append(getAnswerType(answerType)).append("' name='").append(htmlAttribute(qno)).append("' data-type='").append(htmlAttribute(answerType)).append("' value='").append(i).append("' ").append(checked).append(disable).append(" >").append("</div>").append("<div class='choicetext'>").append(jchoice.getString("text")).append("</div>").append("</label>");
            }
        } catch (JSONException e) {
            LoggerUtils.logException(e);
        }
        return html.toString();
    }

    /**
     * Maps R to radio and C to checkbox. Any other code leaves the type attribute empty.
     */
    private static String getAnswerType(String answerType) {
        String type = "";
        switch (answerType) {
            case "R":
                type = "radio"
                ;
                break;
            case "C":
                type = "checkbox"
                ;
                break;
        }
        return type;
    }

    //For Text Answers

    public static String getTextComponent(String qno, JSONArray correct, JSONArray usersanswer, boolean show) {
        StringBuilder html = new StringBuilder();
        html.append("<div class='answertext d-flex-column-center'>Answer:&nbsp;<input type='text' data-type='TX' name='").append(htmlAttribute(qno)).append("'");

        String _usersanswer = "";

        if (usersanswer != null) {
            try {
                // Only the first saved value is used, and String.valueOf turns a number into text.
                // Example: [42] gives "42".
                _usersanswer = usersanswer.length() > 0 ? String.valueOf(usersanswer.get(0)) : "";
            } catch (JSONException e) {
                LoggerUtils.logException(e);
            }
        }

        _usersanswer = _usersanswer != null && _usersanswer.length() > 0 ? _usersanswer : "";

        // The correct-answer block is always written; outside result mode it only carries the
        // hidden class.
        String hide = show ? "" : " hidden ";

        // The saved value is escaped into the value attribute. Input is filtered by the page's
        // onlynumbers function.
        html.append(" value='" + htmlAttribute(_usersanswer) + "'" + " oninput='onlynumbers(this)'>").append("<div class='correctanswer" + hide + "'>Correct Answer: ").append(htmlAttribute(GlobalUtils.jsonArrayToCommaSeparatedString(correct))).append(" </div>")
                .append("</div>");

        return html.toString();
    }

    /**
     * Each row of the table gets its own wrapper div and is rendered by looptrchoices with its row
     * index.
     */
    public static String getTableRadioComponent(String qno, String answerType, JSONArray answers, JSONArray correct, JSONArray usersanswer, boolean show) {
        StringBuilder html = new StringBuilder();

        for (int i = 0; i < answers.length(); i++) {
            html.append("<div class='answerlbltrdiv'>");
            // optJSONObject returns null for a non-object entry, and looptrchoices then throws on
            // that null. The exception is caught in loopAnswers, which drops the whole table.
            JSONObject singleanswer = answers.optJSONObject(i);
            html.append(looptrchoices(qno, i, singleanswer, correct, usersanswer, show));
            html.append("</div>");
        }


        return html.toString();

    }

    /**
     * Renders one row: the row label followed by one radio button per choice. The correct and
     * saved arrays are parsed again for every row.
     */
    public static String looptrchoices(String qno, int index, JSONObject answer, JSONArray correct, JSONArray usersanswer, boolean show) {
        StringBuilder html = new StringBuilder();

        JSONArray choices = answer.optJSONArray("choices");
        String answerfield = answer.optString("fieldname");


        // The fieldname is the row's label and is inserted as markup before the choices.
        html.append(answerfield);

        // entries are "row~choice" pairs
        Map<Integer, Integer> correctSelectionMap = new HashMap<>();

        // Example: correct ["0~2","1~0"] gives {0:2, 1:0}, so in row 1 choice 0 is marked correct.
        // If a row appears twice, the later entry wins. An entry without ~ or with non-numeric
        // parts throws; that is caught in loopAnswers and the table is dropped.
        if (correct != null) {
            for (int j = 0; j < correct.length(); j++) {
                String correctAnsIndex = correct.optString(j);
                String[] indexes = correctAnsIndex.split("~");
                int row = Integer.parseInt(indexes[0]);
                int col = Integer.parseInt(indexes[1]);
                correctSelectionMap.put(row, col);
            }
        }

        // Only saved picks for this row are kept, so each row's checked state is independent of
        // the others.
        Map<Integer, Integer> usersSelectionMap = new HashMap<>();
        if (usersanswer != null) {
            for (int j = 0; j < usersanswer.length(); j++) {
                String userAnsIndex = usersanswer.optString(j);
                String[] indexes = userAnsIndex.split("~");
                int row = Integer.parseInt(indexes[0]);
                int col = Integer.parseInt(indexes[1]);
                if (row == index)
                    usersSelectionMap.put(row, col);
            }
        }

        if (choices != null && choices.length() > 0) {
            for (int i = 0; i < choices.length(); i++) {
                JSONObject jChoice = choices.optJSONObject(i);
                // The Integer from the map is unboxed before the comparison, so the choice indices
                // are compared as numbers.
                boolean checked = usersSelectionMap.containsKey(index) && usersSelectionMap.get(index) == i;
                boolean _isCorrect = show && correctSelectionMap.containsKey(index) && correctSelectionMap.get(index) == i;

                html.append("<label class='answerlbltr d-flex-center'>");
                html.append("<div class='choicetype TR");
                if (_isCorrect)
                    html.append(" correctchoice");

                html.append("'>");
                // Joining qno, the row index and TR gives each row its own radio group. Example:
                // qno "5", row 2 gives the name 52TR.
                html.append("<input type='radio' index='" + index + "' name='" + htmlAttribute(qno) + index + "TR' data-type='TR' value='" + i + "'");

                if (checked) {
                    html.append(" checked");
                }
                html.append("></div>");
                html.append("<div class='choicetext'>  " + jChoice.optString("text") + "  </div>");
                html.append("</label>");
            }
        }
        return html.toString();
    }


    /*
     * Retrieves the HTML content for the scripts component.
     *
     * @return The HTML content for the scripts component.
     */
    public static String getScriptsComponent() {
        StringBuilder html = new StringBuilder();
        return html.toString();
    }


    public static String getChartComponent() {
        StringBuilder html = new StringBuilder();
        return html.toString();
    }


    /**
     * Returns both status icons with one of them hidden, and only in result mode. A validated
     * question shows ios-right; a failed or missing validate entry shows ios-wrong. If getBoolean
     * throws, the error is logged and the builder stays empty.
     */
    private static StringBuilder preparevalidatestatus(JSONObject _validate, String seq, boolean show) {
        StringBuilder html = new StringBuilder();
        if (show) {
            try {
                if (_validate != null && _validate.has(seq))
                    html = ((_validate.getBoolean(seq)) ? html.append("<span class='ios-right'></span><span class='ios-wrong hidden'></span>") : html.append("<span class='ios-right hidden'></span><span class='ios-wrong'></span>"));
                else
                    html = html.append("<span class='ios-right hidden'></span><span class='ios-wrong'></span>");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return html;
    }
}
