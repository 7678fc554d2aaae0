/*
 * Checks the ХАБЭА category screen and DetailActivity in practice and exam mode, over the data
 * loaded from AppTestBase's server. The helpers reach into the pager's HomeAdapter for its
 * QuestionFragment pages and read each page's answer buttons, whose tag keeps the answer text with
 * its mark. Exams open with a start dialog whose OK must be pressed. The tests then step the clock
 * to drive the countdown.
 */
package eq.mn.huuli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.j256.ormlite.stmt.DeleteBuilder;

import eq.mn.huuli.Database.QuestionItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A category's parts, practice and test mode.
 */
public class ListDetailTest extends AppTestBase {

    /**
     * The same mark QuestionItem counts to get correctCount.
     */
    private static final String MARK = "[eq_xashaa]";

    /** ListActivity for ХАБЭА (row 8: 12 questions). */
    private ListActivity habea() throws Exception {
        MainActivity main = home();
        clickRow(main, 7);
        return follow(main);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<QuestionFragment> pages(DetailActivity detail) {
        List<QuestionFragment> pages = new ArrayList<>();
        // Pages come from the adapter's public list, not from the pager, so every page is counted.
        for (Object page : ((HomeAdapter) ((ViewPager) detail.findViewById(R.id.homeViewPager)).getAdapter()).mFragmentList) {
            pages.add((QuestionFragment) page);
        }
        return pages;
    }

    private static List<Button> answers(QuestionFragment page) {
        ViewGroup linear = page.getView().findViewById(R.id.linear);
        List<Button> answers = new ArrayList<>();
        for (int i = 0; i < linear.getChildCount(); i++) {
            // Each child row of the linear layout holds one answer button, in the order the
            // answers appear in the question.
            answers.add((Button) linear.getChildAt(i).findViewById(R.id.answerButton));
        }
        return answers;
    }

    private static boolean correct(Button answer) {
        // The button text is shown without the mark, as the check on "ХАБЭА 1-Б хариулт" shows, so
        // correctness is read from the tag.
        return ((String) answer.getTag()).contains(MARK);
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper lets the click handler, and any dialog it opens, run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The exam, after OK in its start dialog. */
    private ActivityController<DetailActivity> exam(Intent intent) {
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The start dialog has to show before the exam starts; its title carries the question
        // count, 12.
        assertEquals("Дурын 12 тест", shadowOf(dialog()).getTitle().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        return detail;
    }

    @Test
    public void aCategoryListsItsPartsAndExamUnderItsTitle() throws Exception {
        ListActivity list = habea();
        assertEquals("ХАБЭА", list.getSupportActionBar().getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.listRecyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("ХАБЭА 1 - р хэсэг", text(rows.getChildAt(0), R.id.titleTextView));
        // Parts hold ten questions each, so 12 questions give (1 - 10) and (11 - 12), followed by
        // one exam row, three rows in all.
        assertEquals("(1 - 10)", text(rows.getChildAt(0), R.id.questionCountTextView));
        assertEquals("(11 - 12)", text(rows.getChildAt(1), R.id.questionCountTextView));
        assertEquals("Шалгалт 12 тест", text(rows.getChildAt(2), R.id.titleTextView));
        assertEquals("12 асуултай", text(rows.getChildAt(2), R.id.questionCountTextView));

        // The up arrow is android.R.id.home, which AbstractPushActivity turns into finish().
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());

        // 10 questions make one whole part and no empty one
        DeleteBuilder<QuestionItem, Integer> delete = SplashScreenActivity.databaseHelper.getQuestionItems().deleteBuilder();
        delete.where().in("question", "ХАБЭА: 11-р асуулт", "ХАБЭА: 12-р асуулт");
        delete.delete();
        // With 10 questions left there is one part plus the exam row, 2 rows. habea() builds a
        // fresh home and list, so the count is read again from the database.
        assertEquals(2, rows(habea(), R.id.listRecyclerView));
    }

    @Test
    public void onlyTheFirstPartIsFreeAndTheExamIsATest() throws Exception {
        ListActivity list = habea();
        // The second part and the exam are refused while ACTIVE is false, and the first part opens
        // without it.
        for (int row : new int[]{1, 2}) {
            clickRow(list, row);
            assertEquals("Та бүртгүүлэн бүртгэлээ баталгаажуулсанаар энэхүү аппликейшныг бүрэн ашиглах боломжтой", message());
            assertEquals(null, shadowOf(list).getNextStartedActivity());
        }
        clickRow(list, 0);
        DetailActivity first = follow(list);
        assertEquals("ХАБЭА 1 - р хэсэг", first.getSupportActionBar().getTitle().toString());
        assertEquals(10, pages(first).size());

        setActive(true);
        clickRow(list, 1);
        // The second part holds the remaining 2 questions.
        assertEquals(2, pages(follow(list)).size());
        clickRow(list, 2);
        Intent exam = shadowOf(list).getNextStartedActivity();
        assertTrue(exam.getBooleanExtra("ISTEST", false));
        // The exam intent carries ISTEST, and its screen pages all 12 questions.
        assertEquals(12, pages(Robolectric.buildActivity(DetailActivity.class, exam).setup().get()).size());
    }

    @Test
    public void practiceColoursATappedAnswerAtOnce() throws Exception {
        ListActivity list = habea();
        clickRow(list, 0);
        DetailActivity detail = follow(list);
        // In practice the finish button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.finishButton).getVisibility());
        QuestionFragment page = pages(detail).get(0);
        assertEquals("Асуулт #1", text(page.getView(), R.id.questionNumberTextView));
        assertEquals("ХАБЭА: 1-р асуулт", text(page.getView(), R.id.questionTextView));
        List<Button> answers = answers(page);
        assertEquals("ХАБЭА 1-Б хариулт", answers.get(1).getText().toString());
        assertTrue(correct(answers.get(1)) && !correct(answers.get(0)));
        answers.get(1).performClick();
        answers.get(0).performClick();
        // Tapping colours answers at once: #0ba019 on the correct one, #fe0024 on the wrong pick,
        // which also has its radio checked, and #333333 left on an untouched one.
        assertEquals(Color.parseColor("#0ba019"), answers.get(1).getCurrentTextColor());
        assertEquals(Color.parseColor("#fe0024"), answers.get(0).getCurrentTextColor());
        assertTrue(((RadioButton) ((View) answers.get(0).getParent()).findViewById(R.id.checkBox)).isChecked());
        assertEquals(Color.parseColor("#333333"), answers.get(2).getCurrentTextColor());
    }

    @Test
    public void anExamLimitsSelectionsAndScoresTheAnswers() throws Exception {
        setActive(true);
        ListActivity list = habea();
        clickRow(list, 2);
        Intent intent = shadowOf(list).getNextStartedActivity();

        DetailActivity cancelled = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Cancel on the start dialog finishes DetailActivity without starting the exam.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());

        DetailActivity detail = exam(intent).get();
        TextView left = detail.findViewById(R.id.leftTimeTextView);
        idleFor(1);
        // 12 questions at 30 s each give 6 minutes, so one second later the timer shows 05:59.
        assertEquals("05:59", left.getText().toString());

        // Every correct answer everywhere, but a wrong pick on one page with one correct answer
        int all = 0, chosen = 0;
        QuestionFragment single = null, rebuilt = null;
        for (QuestionFragment page : pages(detail)) {
            // all sums the correct answers on every page; chosen counts only the correct answers
            // picked, which leaves out the page kept aside in single.
            all += page.questionItem.getCorrectCount();
            if (single == null && page.questionItem.getCorrectCount() == 1) {
                single = page;
                continue;
            }
            for (Button answer : answers(page)) {
                if (correct(answer)) {
                    answer.performClick();
                    chosen++;
                }
            }
            // rebuilt ends as the last page answered, so its picks are the ones the detach and
            // attach below throw away.
            rebuilt = page;
        }
        // a page whose view the pager destroys and builds again starts over
        FragmentManager fragments = detail.getSupportFragmentManager();
        fragments.beginTransaction().detach(rebuilt).commitNow();
        // Detach and attach destroy and recreate the fragment's view. Its picks are gone
        // afterwards, so tapping each correct answer selects it again rather than clearing it, and
        // chosen is not counted twice.
        fragments.beginTransaction().attach(rebuilt).commitNow();
        for (Button answer : answers(rebuilt)) {
            if (correct(answer)) {
                answer.performClick();
                assertTrue(answer.isSelected());
            }
        }
        Button wrong = null, missed = null;
        for (Button answer : answers(single)) {
            if (correct(answer)) {
                missed = answer;
            } else {
                wrong = answer;
            }
        }
        wrong.performClick();
        missed.performClick();
        // With one correct answer allowed and the wrong one already picked, tapping the correct
        // one is refused with a toast and it stays unselected.
        assertFalse(missed.isSelected());
        assertEquals("Асуулт 1 - с олон зөв хариулттай байж болохгүй", ShadowToast.getTextOfLatestToast());
        wrong.performClick();
        // A second tap on a picked answer clears it, and the third tap picks it again.
        assertFalse(wrong.isSelected());
        wrong.performClick();
        assertTrue(wrong.isSelected());

        detail.findViewById(R.id.finishButton).performClick();
        assertEquals("Шалгалтыг дуусгахдаа итгэлтэй байна уу", message());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // OK scores the exam: the message reports all, chosen and chosen * 100 / all in integer
        // division, so 2 of 3 would show 66.
        assertEquals("Нийт " + all + " зөв хариултаас та " + chosen + " хариулт зөв сонгож нийт " + (chosen * 100 / all) + "% авсан байна", message());
        // The wrong pick costs the single page its one correct answer, so the score stays below
        // all.
        assertTrue(chosen < all);
        assertEquals("Дууссан", left.getText().toString());

        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // OK on the result shows the answers: the missed correct one in #0ba019, the wrong pick in
        // #fe0024 on a #dddddd background, and no button reacts to taps any more; the screen stays
        // open.
        assertEquals(Color.parseColor("#0ba019"), missed.getCurrentTextColor());
        assertEquals(Color.parseColor("#fe0024"), wrong.getCurrentTextColor());
        assertEquals(Color.parseColor("#dddddd"), ((android.graphics.drawable.ColorDrawable) wrong.getBackground()).getColor());
        assertFalse(missed.hasOnClickListeners());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void whenTheTimeRunsOutTheResultFollows() throws Exception {
        setActive(true);
        ListActivity list = habea();
        clickRow(list, 2);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<DetailActivity> left = exam(intent);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(12 * 30);
        // Leaving and destroying the first exam must stop its timer: after the full 360 s, the
        // latest dialog is not a showing time-out alert.
        assertFalse("a left exam's clock runs on", dialog().isShowing());

        DetailActivity detail = exam(intent).get();
        Button answer = answers(pages(detail).get(0)).get(0);
        idleFor(12 * 30);
        // 360 s is 12 questions at 30 s each; when it runs out, the time-out alert appears.
        assertEquals("Шалгалтыг өгөх хугацаа дууссан байна!", message());
        answer.performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The tap made after the time-out still counts: the score shows 1 if that answer is
        // correct, else 0.
        assertTrue(message().contains(" та " + (correct(answer) ? 1 : 0) + " хариулт зөв сонгож"));
        // Negative on the result closes the exam screen.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(detail.isFinishing());
    }
}
