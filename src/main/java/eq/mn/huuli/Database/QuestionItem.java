/*
 * Holds one quiz question as an ORMLite row, built from a JSON object, keeping its category, text,
 * raw answer string and a count of correct answers taken from the markers in that string.
 */
package eq.mn.huuli.Database;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionItem implements Serializable {
    @DatabaseField(index=true, columnName="categoryID")
    private int categoryID;
    @DatabaseField
    private String question;
    /**
     * The answers separated by "eq_eq_eq", the correct ones marked "[eq_xashaa]".
     */
    @DatabaseField
    private String answer;
    @DatabaseField
    private int correctCount;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public QuestionItem() {

    }

    /**
     * Both keys are required; correctCount is the number of marked answers.
     */
    public QuestionItem(int categoryID, JSONObject jQuestionItem) throws JSONException {
        this.categoryID = categoryID;
        this.question = jQuestionItem.getString("question");
        this.answer = jQuestionItem.getString("answer");
        // The limit -1 keeps trailing empty pieces, so a marker at the very end still counts. For
        // example, "a[eq_xashaa]eq_eq_eqb[eq_xashaa]" splits into 3 pieces, which gives 2.
        this.correctCount = answer.split("\\[eq_xashaa\\]", -1).length - 1;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public int getCorrectCount() {
        return correctCount;
    }
}
