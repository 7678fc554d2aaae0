/*
 * Main screen: on start it counts the stored categories, and if there are fewer than nine it
 * rebuilds the category and question tables from bundled JSON assets in a background task before
 * building the screen. The screen lists categories through ActivityAdapter. The first nine rows
 * open a category list and the next two build a randomized test. Tests and search both need the
 * ACTIVE preference to be set. An ad carousel is filled from the Parse "Ads" class: it is
 * refreshed from the server when online and otherwise read from the local datastore.
 * configInterface runs only once the tables are filled, either directly or from the background
 * task's completion.
 */
package eq.mn.huuli;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.viewpagerindicator.CirclePageIndicator;

import eq.mn.huuli.Abstract.AbstractActivity;
import eq.mn.huuli.Adapters.CategoryHeaderAdapter;
import eq.mn.huuli.Database.CategoryItem;
import eq.mn.huuli.Database.QuestionItem;
import eq.mn.huuli.Database.SubItem;
import eq.mn.huuli.Objects.AdsItem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AbstractActivity {

    private NestedScrollView nestedScrollView;

    private RecyclerView listRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ActivityAdapter activityAdapter;

    private ViewPager categoryHeaderViewPager;
    private CategoryHeaderAdapter categoryHeaderAdapter;

    private CirclePageIndicator indicator;

    /**
     * Ads read from the local datastore; cleared and refilled on each successful configTop query
     * before the carousel is rebuilt.
     */
    private ArrayList<AdsItem> adsItems = new ArrayList<>();

    private ProgressDialog progressDialog;

    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initInterface();

    }

    @Override
    public void initInterface() {
        super.initInterface();

        // Created before the data check so the loading task can show it.
        progressDialog = new ProgressDialog(this);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An editor action starts a search, and returning true consumes it. A hardware
                // Enter reports its key down and its key up: only the key down searches.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchAction(searchEditText.getText().toString());
                }
                return true;
            }
        });

        try {
            // Fewer than nine stored categories, including an empty table on first run, triggers a
            // full reload that deletes and recreates both tables. In that case configInterface
            // runs later from the task's onPostExecute instead of here.
            if(SplashScreenActivity.databaseHelper.getCategoryItems().queryForAll().size() < 9){
                new ParseOperation().execute();
            }else{
                configInterface();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void searchAction(String text) {

        // Search is refused with a dialog until the ACTIVE preference is true; it reads as false
        // when absent.
        if(!SplashScreenActivity.utils.sharedPreferences.getBoolean("ACTIVE", false)){
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage("Та бүртгүүлэн бүртгэлээ баталгаажуулсанаар энэхүү аппликейшныг бүрэн ашиглах боломжтой")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{

            // Blank or whitespace-only text shows a toast instead of searching.
            if(text.trim().length() == 0){
                SplashScreenActivity.utils.showToast("Хайх үгээ бичнэ үү");
            }else{
                try {
                    // Loads every question and matches in memory. A question matches when its
                    // question or answer text contains the search text as typed; String.contains
                    // is case-sensitive.
                    ArrayList<QuestionItem> questionItems = (ArrayList<QuestionItem>) SplashScreenActivity.databaseHelper.getQuestionItems().queryForAll();
                    SubItem subItem = new SubItem();
                    subItem.setSubItemName("'" + text + "' хайлтын үр дүн");

                    // At most 100 matching questions are collected
                    for (QuestionItem questionItem : questionItems) {

                        if(questionItem.getQuestion().contains(text) || questionItem.getAnswer().contains(text)){
                            // Once 100 matches are held, the scan still runs to the end but
                            // further matches are dropped.
                            if(subItem.getQuestionItems().size() < 100) {
                                subItem.getQuestionItems().add(questionItem);
                            }
                        }

                    }

                    if(subItem.getQuestionItems().size() == 0){
                        SplashScreenActivity.utils.showToast("Үр дүн байхгүй байна");
                    }else{
                        // Results travel as a serializable SubItem under SUB, with ISSEARCH
                        // marking the detail screen as a search.
                        Intent intent = new Intent(this, DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("SUB", subItem);
                        bundle.putBoolean("ISSEARCH", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    @Override
    public void configInterface() {
        super.configInterface();

        try {
            // The final list is shared with the click listener, which indexes into it by row
            // position.
            final ArrayList<CategoryItem> categoryItems = (ArrayList<CategoryItem>) SplashScreenActivity.databaseHelper.getCategoryItems().queryForAll();

            listRecyclerView = (RecyclerView) findViewById(R.id.listRecyclerView);
            linearLayoutManager = new LinearLayoutManager(this);
            listRecyclerView.setLayoutManager(linearLayoutManager);
            listRecyclerView.addItemDecoration(new SpacesItemDecoration(24));

            activityAdapter = new ActivityAdapter(this, categoryItems, new ActivityAdapter.CategoryAdapterClickListener() {
                @Override
                public void click(int position) {

                    // Rows 0 to 8 are plain categories and open ListActivity with the chosen
                    // CategoryItem under CAT; later rows are tests gated by the ACTIVE preference.
                    if(position < 9){
                        Intent intent = new Intent(MainActivity.this, ListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CAT", categoryItems.get(position));

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{

                        if(!SplashScreenActivity.utils.sharedPreferences.getBoolean("ACTIVE", false)){
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage("Та бүртгүүлэн бүртгэлээ баталгаажуулсанаар энэхүү аппликейшныг бүрэн ашиглах боломжтой")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }else{
                            SubItem subItem = new SubItem();

                            // Row 9 is the 90-question test and row 10 the 50-question exam; the
                            // count set here is what selects the branch below.
                            if(position == 9){
                                subItem.setSubItemName("БҮЛЭГ БҮРЭЭС 10 АСУУЛТ");
                                subItem.setSubItemCount(90);
                            }
                            if(position == 10){
                                subItem.setSubItemName("ШАЛГАЛТ 50 АСУУЛТ");
                                subItem.setSubItemCount(50);
                            }

                            try {
                                ArrayList<QuestionItem> questionItems = (ArrayList<QuestionItem>) SplashScreenActivity.databaseHelper.getQuestionItems().queryForAll();

                                // The 50-question exam draws 50 distinct questions from the whole
                                // question table.
                                if(subItem.getSubItemCount() == 50){

                                    subItem.setQuestionItems(getUniqueQuestions(questionItems, subItem.getSubItemCount()));


                                }
                                if(subItem.getSubItemCount() == 90){

                                    // 10 random questions from each of the 9 categories
                                    for (int i = 1; i <= 9; i++) {

                                        // Fetches only the questions of category i, with the id
                                        // passed as text.
                                        ArrayList<QuestionItem> categoryQuestionItems = (ArrayList<QuestionItem>) SplashScreenActivity.databaseHelper.getQuestionItems().queryBuilder().where().eq("categoryID", i+"").query();

                                        if(subItem.getQuestionItems() == null){
                                            subItem.setQuestionItems(new ArrayList<QuestionItem>());
                                        }else{
                                            ArrayList<QuestionItem> randomArray = getUniqueQuestions(categoryQuestionItems, 10);
                                            for (QuestionItem questionItem : randomArray) {
                                                subItem.getQuestionItems().add(questionItem);
                                            }
                                        }

                                    }

                                }

                                // ISTEST marks the detail screen as a test rather than a search.
                                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("SUB", subItem);
                                bundle.putBoolean("ISTEST", true);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }
            });
            listRecyclerView.setAdapter(activityAdapter);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Online, the ad cache is refreshed first and configTop runs from its callbacks; offline,
        // the cached ads are shown directly.
        if(SplashScreenActivity.utils.isNetworkConnected(this)){
            getAdsFromServer();
        }else{
            configTop();
        }

    }

    /**
     * Picks count distinct questions by drawing random indices and discarding repeats. For
     * example, with count 3, the draws 5, 5, 2, 7 yield the items at 5, 2 and 7. The loop ends
     * only once count distinct indices are found, so the list must hold at least count items. An
     * empty list makes nextInt throw.
     */
    private ArrayList<QuestionItem> getUniqueQuestions(ArrayList<QuestionItem> questionItems, int count) {
        ArrayList<QuestionItem> newArrayList = new ArrayList<>();

        // Indices already picked; -1 marks an empty slot
        int[] pickedIndices = new int[count];
        // -1 is needed because 0 is a valid index: with slots left at zero, index 0 would look
        // already picked and could never be chosen.
        for(int i = 0; i < pickedIndices.length; i++){
            pickedIndices[i] = -1;
        }

        while (newArrayList.size() < count) {

            Random generator = new Random();
            int i = generator.nextInt(questionItems.size());

            boolean isAdded = false;
            for(int j = 0; j < pickedIndices.length; j++){
                if(pickedIndices[j] == i){
                    isAdded = true;
                }
            }

            if (!isAdded) {
                QuestionItem randomItem = questionItems.get(i);
                newArrayList.add(randomItem);
                // The slot equals the new result size minus one, so each accepted index fills the
                // next free slot in order.
                pickedIndices[newArrayList.size() - 1] = i;
            }

        }
        return newArrayList;
    }

    private void getAdsFromServer(){
        // Chains three steps: the server query, then unpinning of everything in the default pin,
        // then pinning of the fresh results. This leaves the local datastore holding the latest
        // ads before configTop reads it.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Ads");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    ParseObject.unpinAllInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The unpin result is not checked, so pinning runs either way;
                            // configTop then runs whatever the pin outcome.
                            ParseObject.pinAllInBackground(objects, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    System.out.println("SIZE : " + objects.size());
                                    configTop();
                                }
                            });
                        }
                    });
                } else {
                    // On a server query failure, the previously cached ads are shown.
                    e.printStackTrace();
                    configTop();
                }
            }
        });
    }

    private void configTop() {

        ParseQuery<ParseObject> adQuery = ParseQuery.getQuery("Ads");
        // Reads only from the local datastore, so it works offline and shows whatever
        // getAdsFromServer last pinned.
        adQuery.fromLocalDatastore();
        adQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> adList, ParseException e) {
                if (e == null) {
                    adsItems.clear();
                    for (ParseObject object : adList) {
                        // Each ad takes its image URL and link from the adImageURL and adLink
                        // fields.
                        adsItems.add(new AdsItem(object.getString("adImageURL"), object.getString("adLink")));
                    }
                    // The carousel is built only when the local query succeeds; on error it is
                    // left as it was.
                    createAds();
                }
                System.out.println("ADS COUNT");
            }
        });
    }

    private void createAds(){
        categoryHeaderViewPager = (ViewPager) findViewById(R.id.categoryHeaderViewPager);
        categoryHeaderViewPager.setPageTransformer(true, new StackTransformer());

        categoryHeaderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each call builds a new adapter with one fragment per ad and sets it on the pager,
        // replacing any earlier one.
        categoryHeaderAdapter = new CategoryHeaderAdapter(getSupportFragmentManager());
        for (int i=0; i<adsItems.size(); i++)
        {
            categoryHeaderAdapter.addFragment(CategoryHeaderFragment.newInstance(adsItems.get(i)),"");
        }
        categoryHeaderViewPager.setAdapter(categoryHeaderAdapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // Bound after setAdapter so the indicator sees the pager's pages.
        indicator.setViewPager(categoryHeaderViewPager);

        // Replace the pager's scroller via reflection to control scroll speed
        try {
            // mScroller is a private field of ViewPager. If it cannot be found or set, the
            // exception is logged and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(categoryHeaderViewPager.getContext());
            mScroller.set(categoryHeaderViewPager, scroller);
        }catch(NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Maps a category id from 1 to 9 to its asset file name and inserts that file's questions; any
     * other id loads nothing. A JSON or database error is logged, and questions inserted before it
     * stay in the table.
     */
    public void parseCategoryJSON(int categoryID){

        String catName = "";
        if(categoryID == 1){
            catName = "achaa_teever";
        }
        if(categoryID == 2){
            catName = "achaa_teever_abx";
        }
        if(categoryID == 3){
            catName = "achaa_teever_to";
        }
        if(categoryID == 4){
            catName = "achaa_teever_bagts";
        }
        if(categoryID == 5){
            catName = "gurvan_durem_tad";
        }
        if(categoryID == 6){
            catName = "gurvan_durem_huj";
        }
        if(categoryID == 7){
            catName = "gurvan_durem_doh";
        }
        if(categoryID == 8){
            catName = "habea";
        }
        if(categoryID == 9){
            catName = "hodolmor";
        }

        if(catName.length() != 0){
            String json = loadJSONFromAsset(catName);
            try {
                JSONObject cat = new JSONObject(json);
                parseQuestions(cat, categoryID);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Expects the questions under the key array. Each element becomes a QuestionItem tagged with
     * categoryID and is inserted as its own row.
     */
    public void parseQuestions(JSONObject object, int categoryID) throws JSONException, SQLException {

        JSONArray questions = object.getJSONArray("array");

        for (int i=0; i<questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            SplashScreenActivity.databaseHelper.getQuestionItems().create(new QuestionItem(categoryID, question));
        }

    }

    /**
     * Reads the whole asset fileName.json as UTF-8, sizing the buffer from available(). Returns
     * null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(fileName + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Rebuilds the database from assets in three steps. onPreExecute, on the UI thread, loads the
     * category list, shows the non-cancelable dialog and empties both tables. doInBackground
     * inserts each category and its questions. onPostExecute hides the dialog, shows a toast and
     * builds the screen.
     */
    private class ParseOperation extends AsyncTask<Void, Void, Void>{

        /**
         * Set in onPreExecute and read in doInBackground.
         */
        JSONArray cats = null;
        /**
         * 1-based number of the category being processed, shown in the progress message.
         */
        int index = 1;

        @Override
        protected Void doInBackground(Void... params) {

            try {

                for (int i = 0; i < cats.length(); i++) {
                    index = i + 1;
                    // Dialog updates are posted to the UI thread because doInBackground runs off
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Мэдээллийг бэлдэж байна " + index + "/" + cats.length());
                        }
                    });
                    JSONObject category = cats.getJSONObject(i);
                    CategoryItem categoryItem = new CategoryItem(category);

                    try {
                        // If a category's insert fails, the error is logged and that category's
                        // questions are skipped; the loop moves on to the next category.
                        SplashScreenActivity.databaseHelper.getCategoryItems().create(categoryItem);
                        parseCategoryJSON(categoryItem.getCategoryID());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            SplashScreenActivity.utils.showToast("Мэдээллийг амжилттай бэлдлээ");
            configInterface();
        }

        @Override
        protected void onPreExecute() {

            String json = loadJSONFromAsset("category");

            try {
                JSONObject cat = new JSONObject(json);
                cats = cat.getJSONArray("category");
                progressDialog.setCancelable(false);
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
                try {
                    // Both tables are emptied before any insert, so rows from an earlier,
                    // incomplete import are not kept alongside the new ones.
                    SplashScreenActivity.databaseHelper.getCategoryItems().deleteBuilder().delete();
                    SplashScreenActivity.databaseHelper.getQuestionItems().deleteBuilder().delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
