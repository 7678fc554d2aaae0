/*
 * Drives home through AppTestBase's server and splash. The first launch downloads 11 categories
 * and 108 questions into the database behind a progress dialog, and a later launch lists them with
 * no dialog. Search and the last two rows open DetailActivity only while the ACTIVE preference is
 * true. Each opened screen's SubItem is read back from the started intent to check its questions.
 */
package eq.mn.huuli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import eq.mn.huuli.Database.CategoryItem;
import eq.mn.huuli.Database.QuestionItem;
import eq.mn.huuli.Database.SubItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The first-run load, the category list, search and the generated tests.
 */
public class HomeTest extends AppTestBase {

    /**
     * The alert text expected when a search or a generated test is tried while ACTIVE is false.
     */
    private static final String REGISTER_TO_USE = "Та бүртгүүлэн бүртгэлээ баталгаажуулсанаар энэхүү аппликейшныг бүрэн ашиглах боломжтой";

    /**
     * Takes the next started intent, checks that it targets DetailActivity with the given boolean
     * extra, and returns the SubItem under SUB. Taking it consumes it, so a later call sees only a
     * newer intent.
     */
    private SubItem opened(MainActivity main, String flag) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(flag, false));
        return (SubItem) intent.getSerializableExtra("SUB");
    }

    private void search(MainActivity main, String text) {
        EditText search = main.findViewById(R.id.searchEditText);
        search.setText(text);
        // Firing the search IME action runs the same editor-action listener the keyboard's search
        // key would, with no keyboard.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void firstRunLoadsTheDataThenLaterRunsListIt() throws Exception {
        SplashScreenActivity splash = splash();
        click(splash, R.id.skipButton);
        MainActivity main = follow(splash);
        // Right after MainActivity starts, the load is still running, so the latest dialog is the
        // progress dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        idleUntil(() -> rows(main, R.id.listRecyclerView) == 11);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Мэдээллийг амжилттай бэлдлээ", ShadowToast.getTextOfLatestToast());
        assertEquals(11, SplashScreenActivity.databaseHelper.getCategoryItems().queryForAll().size());
        assertEquals(108, SplashScreenActivity.databaseHelper.getQuestionItems().queryForAll().size());
        // Counts on the indexed categoryID column: category 8 has 12 of the 108 questions.
        assertEquals(12, SplashScreenActivity.databaseHelper.getQuestionItems().queryBuilder().where().eq("categoryID", 8).countOf());
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.listRecyclerView);
        CategoryItem first = SplashScreenActivity.databaseHelper.getCategoryItems().queryForAll().get(0);
        assertEquals(first.getCategoryName(), ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("12 асуулттай", ((TextView) list.getChildAt(0).findViewById(R.id.questionCountTextView)).getText().toString());

        // Clearing the dialog record lets the null check below prove that the second launch showed
        // no dialog.
        ShadowAlertDialog.reset();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(11, rows(later, R.id.listRecyclerView));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Still 108, not 216: the second launch does not load the questions again.
        assertEquals(108, SplashScreenActivity.databaseHelper.getQuestionItems().queryForAll().size());
    }

    @Test
    public void searchNeedsActiveThenFindsAtMostAHundredMatches() throws Exception {
        MainActivity main = home();
        search(main, "ХАБЭА");
        assertEquals(REGISTER_TO_USE, message());
        // Nothing is started; the alert takes the place of the search.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        setActive(true);
        // Text of only spaces gets a toast instead of a search.
        search(main, "  ");
        assertEquals("Хайх үгээ бичнэ үү", ShadowToast.getTextOfLatestToast());
        // A query matching one question gives a one-question SubItem named after the query.
        search(main, "ХАБЭА 5-Б");
        SubItem found = opened(main, "ISSEARCH");
        assertEquals("'ХАБЭА 5-Б' хайлтын үр дүн", found.getSubItemName());
        assertEquals(1, found.getQuestionItems().size());
        assertEquals("ХАБЭА: 5-р асуулт", found.getQuestionItems().get(0).getQuestion());
        search(main, "асуулт");
        // More than 100 questions match this word, and the result is cut to 100.
        assertEquals(100, opened(main, "ISSEARCH").getQuestionItems().size());
        search(main, "алга");
        // No match gives a toast and opens nothing.
        assertEquals("Үр дүн байхгүй байна", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void generatedTestsNeedActiveThenTakeDistinctQuestions() throws Exception {
        MainActivity main = home();
        // Rows 9 and 10 come after the nine category rows; they are the generated tests and also
        // need ACTIVE.
        clickRow(main, 9);
        assertEquals(REGISTER_TO_USE, message());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        setActive(true);
        clickRow(main, 9);
        SubItem ninety = opened(main, "ISTEST");
        // 90 questions, checked below as 90 distinct texts and ten from each of nine categories.
        assertEquals(90, ninety.getSubItemCount());
        HashSet<String> questions = new HashSet<>();
        Map<Integer, Integer> perCategory = new HashMap<>();
        for (QuestionItem question : ninety.getQuestionItems()) {
            questions.add(question.getQuestion());
            perCategory.merge(question.getCategoryID(), 1, Integer::sum);
        }
        assertEquals(90, questions.size());
        assertEquals(9, perCategory.size());
        // The set of per-category counts is exactly {10}, so no category gives more or fewer.
        assertEquals(new HashSet<>(java.util.Collections.singleton(10)), new HashSet<>(perCategory.values()));

        clickRow(main, 10);
        SubItem fifty = opened(main, "ISTEST");
        assertEquals("ШАЛГАЛТ 50 АСУУЛТ", fifty.getSubItemName());
        assertEquals(50, fifty.getQuestionItems().size());
        questions.clear();
        for (QuestionItem question : fifty.getQuestionItems()) {
            questions.add(question.getQuestion());
        }
        // 50 distinct texts means no question is repeated in the second test either.
        assertEquals(50, questions.size());
    }
}
