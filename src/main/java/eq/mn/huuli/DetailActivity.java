/*
 * Runs a set of questions as swipeable pages, either for plain study or as a timed exam. onCreate
 * reads the SubItem and flags from the intent, and setupViewPager builds one QuestionFragment per
 * question. In exam mode a confirmation dialog starts a countdown sized from the question count.
 * The exam ends through the finish button or the timer, and both lead to showResultAlert. That
 * method stops the timer, totals each fragment's correct answers and can show the mistakes through
 * each fragment's showError.
 */
package eq.mn.huuli;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eq.mn.huuli.Abstract.AbstractPushActivity;
import eq.mn.huuli.Database.QuestionItem;
import eq.mn.huuli.Database.SubItem;

public class DetailActivity extends AbstractPushActivity {

    private ViewPager homeViewPager;
    private HomeAdapter homeAdapter;

    private SubItem subItem;

    private TextView leftTimeTextView;

    private Button finishButton;

    private CountDownTimer countDownTimer;

    /**
     * Both flags stay false when the intent lacks them, which gives plain study mode.
     */
    private boolean isSearch = false, isTest = false;

    private int pagination = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        subItem = (SubItem)getIntent().getExtras().getSerializable("SUB");
        title = subItem.getSubItemName();

        try {
            isTest = getIntent().getExtras().getBoolean("ISTEST");
        } catch (Exception e) {

        }

        try {
            isSearch = getIntent().getExtras().getBoolean("ISSEARCH");
        } catch (Exception e) {

        }

        try {
            pagination = getIntent().getExtras().getInt("PAGINATION");
        } catch (Exception e) {

        }

        // In an exam the SubItem's question count replaces any passed page size, so the dialog
        // text and the timer use the exam's own count.
        if (isTest) {
            pagination = subItem.getSubItemCount();
        }

        initInterface();
        configInterface();
    }

    public void initInterface() {
        super.initInterface();

        homeViewPager = (ViewPager)findViewById(R.id.homeViewPager);
        leftTimeTextView = (TextView)findViewById(R.id.leftTimeTextView);
        finishButton = (Button)findViewById(R.id.finishButton);
        setupViewPager();
    }

    public void configInterface() {
        super.configInterface();

        // The dialog cannot be cancelled, so the user must either start the clock or leave the
        // screen. The timer does not run until OK is pressed.
        if (isTest) {
            new AlertDialog.Builder(DetailActivity.this)
            .setTitle("Дурын " + pagination + " тест")
            .setCancelable(false)
            .setMessage("Санамсаргүйгээр сонгогдсон " + pagination + " тестийг бөглөж өөрийгөө шалгаарай")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    start();
                }
            }).setNegativeButton("Болих", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
            // The finish button is shown only in exam mode.
            finishButton.setVisibility(View.VISIBLE);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFinishAlert(true);
                }
            });

        }

    }

    /**
     * isMe is true when the user pressed finish, which gives a dialog that can be cancelled. It is
     * false when the timer ran out, and then the only choice is to see the results.
     */
    private void showFinishAlert(boolean isMe) {
        if (isMe) {
            new AlertDialog.Builder(DetailActivity.this).setTitle("Дуусгах").setCancelable(false)
                    .setMessage("Шалгалтыг дуусгахдаа итгэлтэй байна уу")
                    .setPositiveButton("Дуусгах", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showResultAlert();
                        }
                    }).setNegativeButton("Болих", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            new AlertDialog.Builder(DetailActivity.this).setTitle("Цаг дууссан").setCancelable(false)
                    .setMessage("Шалгалтыг өгөх хугацаа дууссан байна!")
                    .setPositiveButton("Дуусгах", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showResultAlert();
                        }
                    }).show();
        }
    }

    private void showResultAlert() {

        // Cancelling and clearing the timer first keeps a late onFinish from opening the time-up
        // dialog over the results.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        leftTimeTextView.setText("Дууссан");
        finishButton.setVisibility(View.GONE);
        int allCorrectCount = 0, selectedCorrectCount = 0;
        // Every page is cast to QuestionFragment. The number of correct answers across all
        // questions and the number the user picked rightly are summed page by page.
        for (Fragment fragment : homeAdapter.mFragmentList) {
            QuestionFragment questionFragment = (QuestionFragment)fragment;
            allCorrectCount += questionFragment.questionItem.getCorrectCount();
            selectedCorrectCount += questionFragment.correctCount;
        }
        // Integer division truncates: 45 right out of 80 gives 4500/80 = 56 percent.
        int percent = (selectedCorrectCount*100)/allCorrectCount;
        String resultText = "Нийт " + allCorrectCount + " зөв хариултаас та " + selectedCorrectCount + " хариулт зөв сонгож нийт " + percent + "% авсан байна";
        new AlertDialog.Builder(DetailActivity.this).setTitle("Шалгалтын дүн").setCancelable(false)
                .setMessage(resultText)
                .setPositiveButton("Алдаагаа харах", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showError();
                    }
                }).setNegativeButton("Гарах", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    private void start() {
        // 30 seconds per question
        int leftTime = pagination*30*1000;
        // With 60 questions the clock starts at 60*30*1000 = 1,800,000 ms, thirty minutes, and
        // updates leftTimeTextView every second.
        countDownTimer = new CountDownTimer(leftTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftTimeTextView.setText(leftTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                leftTimeTextView.setText("Цаг дууссан");
                showFinishAlert(false);
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A test left before its end stops its clock, so no dialog opens on a closed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // Formats milliseconds as mm:ss
    public String leftTime(long time) {
        String retTime = "";
        long seconds = time/1000;
        // Example: 125,000 ms is 125 s, so 2 minutes become "02:" and 5 seconds become "05",
        // giving "02:05". Ten or more minutes are written without padding.
        if (seconds/60 == 0) {
            retTime += "00:";
        } else if (seconds/60 > 0 && seconds/60 < 10) {
            retTime += "0" + seconds/60 + ":";
        } else {
            retTime += seconds/60 + ":";
        }

        if (seconds%60 < 10) {
            retTime += "0" + seconds%60;
        } else {
            retTime += seconds%60;
        }
        // A zero or negative time is forced to "00:00".
        if (seconds <= 0) {
            retTime = "00:00";
        }
        return retTime;
    }

    private void setupViewPager() {
        homeAdapter = new HomeAdapter(getSupportFragmentManager());
        for (QuestionItem questionItem : subItem.getQuestionItems()) {
            // indexOf returns the position of the first equal element, which matches the loop
            // position as long as the list holds no equal duplicates.
            homeAdapter.addFragment(QuestionFragment.newInstance(questionItem, subItem.getQuestionItems().indexOf(questionItem),isTest));
        }
        if (!isSearch) {
            // Outside search mode every page is kept alive. Answers then stay in fragments far
            // from the current page until the results are summed.
            homeViewPager.setOffscreenPageLimit(subItem.getQuestionItems().size());
        }
        homeViewPager.setAdapter(homeAdapter);
    }

    private void showError() {
        // Moves back to the first page before each fragment marks its mistakes.
        homeViewPager.setCurrentItem(0);
        for (Fragment fragment : homeAdapter.mFragmentList) {
            QuestionFragment questionFragment = (QuestionFragment)fragment;
            questionFragment.showError();
        }
    }
}
