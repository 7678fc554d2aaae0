/*
 * Serializable group holding a name, a count and a list of QuestionItem. All three fields start
 * non-null and empty or zero.
 */
package eq.mn.huuli.Database;

import java.io.Serializable;
import java.util.ArrayList;

public class SubItem implements Serializable{
    private String subItemName = "";
    /**
     * Set separately, never derived from questionItems.size().
     */
    private int subItemCount = 0;

    private ArrayList<QuestionItem> questionItems = new ArrayList<>();

    public String getSubItemName() {
        return subItemName;
    }

    public void setSubItemName(String subItemName) {
        this.subItemName = subItemName;
    }

    public int getSubItemCount() {
        return subItemCount;
    }

    public void setSubItemCount(int subItemCount) {
        this.subItemCount = subItemCount;
    }

    /**
     * Returns the live list, so changes made by callers alter this item.
     */
    public ArrayList<QuestionItem> getQuestionItems() {
        return questionItems;
    }

    public void setQuestionItems(ArrayList<QuestionItem> questionItems) {
        this.questionItems = questionItems;
    }
}
