/*
 * Serializable category record holding an id, a name, a total question count and a completed
 * count. ORMLite fills it from indexed columns through the no-argument constructor, or it is built
 * directly from a JSON object.
 */
package eq.mn.huuli.Database;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem implements Serializable {
    @DatabaseField(index=true)
    private int categoryID;
    @DatabaseField(index=true)
    private String categoryName;
    @DatabaseField(index=true)
    private int questionCount;
    @DatabaseField(index=true)
    private int completeCount;

    /**
     * ORMLite needs a no-argument constructor to create rows before setting the fields.
     */
    public CategoryItem() {

    }

    /**
     * All four keys are required. A missing or non-numeric key makes getInt or getString throw
     * JSONException instead of defaulting, so
     * {"categoryID":3,"categoryName":"A","questionCount":40} fails for lack of completeCount.
     */
    public CategoryItem(JSONObject jCategoryItem) throws JSONException{
        this.categoryID = jCategoryItem.getInt("categoryID");
        this.categoryName = jCategoryItem.getString("categoryName");
        this.questionCount = jCategoryItem.getInt("questionCount");
        this.completeCount = jCategoryItem.getInt("completeCount");
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }
}
