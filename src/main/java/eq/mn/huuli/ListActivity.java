/*
 * Builds the study sections and one exam for a category and opens the chosen one in
 * DetailActivity. onCreate picks a section size and an exam length from the category's question
 * count. configInterface then loads every question from the database, keeps this category's
 * questions, cuts them into sections of that size and appends a randomly drawn exam as the last
 * item. Taps are gated by the ACTIVE shared preference: without it only the first item opens. The
 * exam is found by being last, and it is the only item sent with ISTEST set.
 */
package eq.mn.huuli;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import eq.mn.huuli.Abstract.AbstractPushActivity;
import eq.mn.huuli.Database.CategoryItem;
import eq.mn.huuli.Database.QuestionItem;
import eq.mn.huuli.Database.SubItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

public class ListActivity extends AbstractPushActivity {

    private CategoryItem categoryItem;
    private ArrayList<SubItem> subItems = new ArrayList<>();

    private RecyclerView listRecyclerView;
    private LinearLayoutManager linearLayoutManager;

    private ListAdapter listAdapter;

    private int pagination = 50, testCount = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        categoryItem = (CategoryItem)getIntent().getExtras().getSerializable("CAT");
        title = categoryItem.getCategoryName();
        // Example: 250 questions fall in the 200 band, giving sections of 30 and a 60-question
        // exam. Fewer than 100 give sections of 10 and a 30-question exam. One of these branches
        // always runs and replaces the field defaults.
        if (categoryItem.getQuestionCount() >= 400) {
            pagination = 50;
            testCount = 60;
        } else if (categoryItem.getQuestionCount() >= 300) {
            pagination = 40;
            testCount = 60;
        } else if (categoryItem.getQuestionCount() >= 200) {
            pagination = 30;
            testCount = 60;
        } else if (categoryItem.getQuestionCount() >= 100) {
            pagination = 20;
            testCount = 40;
        } else {
            pagination = 10;
            testCount = 30;
        }

        initInterface();
        configInterface();
    }

    public void initInterface() {
        super.initInterface();

    }

    public void configInterface() {
        super.configInterface();

        try {
            // The whole question table is read and filtered in memory by category ID.
            ArrayList<QuestionItem> allQuestionItems = (ArrayList<QuestionItem>) SplashScreenActivity.databaseHelper.getQuestionItems().queryForAll();
            ArrayList<QuestionItem> myQuestionItems = new ArrayList<>();
            for (QuestionItem questionItem : allQuestionItems) {
                if (questionItem.getCategoryID() == categoryItem.getCategoryID()) {
                    myQuestionItems.add(questionItem);
                }
            }
            // Rounding up adds a part for the remainder: 95 questions at 10 give ten parts, the
            // last with 5, and 100 at 20 give five. No questions at all give no part.
            for (int part = 0; part < (myQuestionItems.size() + pagination - 1)/pagination ; part++) {
                SubItem subItem = new SubItem();
                subItem.setSubItemName(categoryItem.getCategoryName() + " " + (part + 1) + " - р хэсэг");
                for (int i = 0; i < pagination; i++) {
                    // The bound check makes the last, shorter section stop at the end of the list.
                    if (pagination*part + i < myQuestionItems.size()) {
                        subItem.getQuestionItems().add(myQuestionItems.get(pagination*part + i));
                    }
                }
                subItems.add(subItem);
            }

            SubItem subItem = new SubItem();
            // An exam never claims more questions than the category holds.
            testCount = Math.min(testCount, myQuestionItems.size());
            subItem.setSubItemName("Шалгалт " + testCount + " тест");
            // The stored count is what DetailActivity uses for its dialog and its timer.
            subItem.setSubItemCount(testCount);
            subItem.setQuestionItems(getUniqueQuestions(myQuestionItems, testCount));
            subItems.add(subItem);

            listRecyclerView = (RecyclerView)findViewById(R.id.listRecyclerView);
            linearLayoutManager = new LinearLayoutManager(ListActivity.this);
            listRecyclerView.setLayoutManager(linearLayoutManager);
            listRecyclerView.addItemDecoration(new SpacesItemDecoration(24));
            listAdapter = new ListAdapter(ListActivity.this, subItems, pagination, new ListAdapter.SubAdapterClickListener() {
                @Override
                public void click(final int index) {
                    // A single item means the category had no questions and only the exam exists.
                    // Without ACTIVE that exam is blocked, like every item past the first.
                    if (subItems.size() == 1 && !SplashScreenActivity.utils.sharedPreferences.getBoolean("ACTIVE",false)) {
                        new AlertDialog.Builder(ListActivity.this).setTitle(getString(R.string.app_name))
                                .setMessage("Та бүртгүүлэн бүртгэлээ баталгаажуулсанаар энэхүү аппликейшныг бүрэн ашиглах боломжтой")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (!SplashScreenActivity.utils.sharedPreferences.getBoolean("ACTIVE",false) && index > 0) {
                        new AlertDialog.Builder(ListActivity.this).setTitle(getString(R.string.app_name))
                                .setMessage("Та бүртгүүлэн бүртгэлээ баталгаажуулсанаар энэхүү аппликейшныг бүрэн ашиглах боломжтой")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        // The exam is always appended last, so the last index selects it. It is
                        // sent with ISTEST and the page size, while sections are sent with only
                        // their SubItem.
                        if (index == subItems.size()-1) {
                            Intent intent = new Intent(ListActivity.this, DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("SUB", subItems.get(index));
                            bundle.putBoolean("ISTEST", true);
                            bundle.putInt("PAGINATION", pagination);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ListActivity.this, DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("SUB", subItems.get(index));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            });
            listRecyclerView.setAdapter(listAdapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    // Picks distinct random questions, remembering the indexes already taken
    private ArrayList<QuestionItem> getUniqueQuestions(ArrayList<QuestionItem> questionItems, int testCount) {
        ArrayList<QuestionItem> arrayList = new ArrayList<>();
        // Slots start at -1, which matches no real index, so unused slots never block a pick.
        int[] pickedIndices = new int[testCount];
        for (int i = 0; i < pickedIndices.length; i++) {
            pickedIndices[i] = -1;
        }
        // The loop also stops at the list size, so it ends when fewer questions exist than were
        // requested.
        while (arrayList.size() < testCount && arrayList.size() < questionItems.size()) {
            // A repeated index is drawn again, so the loop may need several tries near the end.
            // Each new index is stored in the slot matching its place in the result.
            int index = new Random().nextInt(questionItems.size());
            boolean isAdded = false;
            for (int i = 0; i < pickedIndices.length; i++) {
                if (pickedIndices[i] == index) {
                    isAdded = true;
                }
            }
            if (!isAdded) {
                QuestionItem questionItem = questionItems.get(index);
                arrayList.add(questionItem);
                pickedIndices[arrayList.size()-1] = index;
            }
        }
        return arrayList;
    }
}
