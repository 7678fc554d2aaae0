/*
 * Shows one question with its answer choices as rows of a button and a radio button, and tracks
 * what the user picks. newInstance packs the question, its position and a test flag into the
 * fragment arguments, and onCreateView reads them back, builds one row per answer and attaches one
 * of two click behaviours. Outside test mode a click shows at once whether that answer is right or
 * wrong. In test mode clicks toggle selections, capped at the question's correct-answer count,
 * while correctCount tallies the correct ones chosen; showError later freezes the rows and reveals
 * the result.
 */
package eq.mn.huuli;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import eq.mn.huuli.Database.QuestionItem;

import java.util.ArrayList;

public class QuestionFragment extends Fragment
{
    /**
     * Filled from the arguments in onCreateView, so it is null before the view is first created.
     */
    public QuestionItem questionItem;
    private int index;
    private View view;
    private TextView questionNumberTextView;
    private TextView questionTextView;
    private LinearLayout linear;
    /**
     * buttons and radioButtons are filled in the same loop, so position i in each belongs to the
     * same answer row; showError relies on this pairing.
     */
    private ArrayList<Button> buttons;
    private ArrayList<RadioButton> radioButtons;
    private boolean isTest;

    /**
     * Recounted from zero on every canMoreClick call, so it only holds the result of the last
     * count.
     */
    private int selectedCount = 0;
    /**
     * Number of currently selected answers that carry the correct marker; only the test-mode
     * listener changes it. It is public, so it can be read from outside the fragment.
     */
    public int correctCount = 0;

    public QuestionFragment()
    {
        buttons = new ArrayList<>();
        radioButtons = new ArrayList<>();
    }

    /**
     * Values go through the argument Bundle rather than the constructor, so the framework can
     * restore them when it recreates the fragment; QuestionItem must be Serializable for
     * putSerializable.
     */
    public static QuestionFragment newInstance(QuestionItem questionItem, int index, boolean isTest)
    {
        QuestionFragment questionFragment = new QuestionFragment();
        Bundle data = new Bundle();
        data.putSerializable("QUESTION", questionItem);
        data.putInt("INDEX", index);
        data.putBoolean("ISTEST", isTest);
        questionFragment.setArguments(data);
        return questionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_question, container, false);
        questionItem = (QuestionItem) getArguments().getSerializable("QUESTION");
        index = getArguments().getInt("INDEX");
        isTest = getArguments().getBoolean("ISTEST");

        questionNumberTextView = (TextView) view.findViewById(R.id.questionNumberTextView);
        // index is zero-based, so index 0 is shown as question 1.
        questionNumberTextView.setText("Асуулт #" + (index + 1));

        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        questionTextView.setText(questionItem.getQuestion());

        // answers are separated by "eq_eq_eq"; correct ones carry the "[eq_xashaa]" marker
        String[] answers = questionItem.getAnswer().split("eq_eq_eq");

        // A pager may destroy this view and build it again: the new answers start unselected.
        buttons.clear();
        radioButtons.clear();
        correctCount = 0;

        linear = (LinearLayout) view.findViewById(R.id.linear);
        for (final String answer : answers)
        {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View answerView = layoutInflater.inflate(R.layout.answer_layout, null, false);

            Button b = (Button) answerView.findViewById(R.id.answerButton);
            b.setText(answer.replace("[eq_xashaa]", ""));
            buttons.add(b);

            final RadioButton radioButton = (RadioButton) answerView.findViewById(R.id.checkBox);
            radioButtons.add(radioButton);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            answerView.setLayoutParams(params);

            // The tag keeps the raw answer text, marker included, while the visible text has it
            // removed; both click listeners and showError read correctness from the tag.
            b.setTag(answer);

            if (!isTest)
            {
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String buttonTag = (String) view.getTag();
                        if (buttonTag.contains("[eq_xashaa]"))
                        {
                            setTrue(radioButton, (Button) view, isTest);
                        }
                        else
                        {
                            setFalse(radioButton, (Button) view, isTest);
                        }
                    }
                });
            }
            else
            {
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String buttonTag = (String) view.getTag();
                        // In test mode the button's own selected state is the record of a pick;
                        // deselecting a correct answer takes it back out of correctCount.
                        if (view.isSelected())
                        {
                            if (buttonTag.contains("[eq_xashaa]")) correctCount--;
                            setDisabled(radioButton, (Button) view);
                            view.setSelected(!view.isSelected());
                        }
                        else
                        {
                            // The cap is checked only when adding a selection, so removing one is
                            // always allowed.
                            if (canMoreClick())
                            {
                                if (buttonTag.contains("[eq_xashaa]")) correctCount++;
                                setTrue(radioButton, (Button) view, isTest);
                                view.setSelected(!view.isSelected());
                            }
                        }
                    }
                });
            }
            linear.addView(answerView);
        }

        return view;
    }

    /**
     * Marks a row as right: the text and, on Lollipop and later where setButtonTintList exists,
     * the radio tint use the same color; the radio is checked on every version.
     */
    private void setTrue(RadioButton radioButton, Button button, boolean isTest)
    {
        button.setTextColor(Color.parseColor("#0ba019"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            radioButton.setButtonTintList(getColorStateList(true));
        }
        radioButton.setChecked(true);
    }

    /**
     * Same steps as setTrue, with the color used for a wrong answer.
     */
    private void setFalse(RadioButton radioButton, Button button, boolean isTest)
    {
        button.setTextColor(Color.parseColor("#fe0024"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            radioButton.setButtonTintList(getColorStateList(false));
        }
        radioButton.setChecked(true);
    }

    /**
     * Returns a row to the neutral gray look and unchecks its radio; used when a test-mode
     * selection is undone.
     */
    private void setDisabled(RadioButton radioButton, Button button)
    {
        button.setTextColor(Color.parseColor("#767676"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            radioButton.setButtonTintList(getDefaultStateList());
        }
        radioButton.setChecked(false);
    }

    private ColorStateList getColorStateList(boolean isTrue)
    {
        int color;
        if (isTrue)
        {
            color = Color.parseColor("#0ba019");
        }
        else
        {
            color = Color.parseColor("#fe0024");
        }

        // A ColorStateList picks the first state set that matches, so a disabled radio is tinted
        // black and an enabled one gets the chosen color.
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{
                        Color.BLACK, //disabled
                        color //enabled

                }
        );
    }

    private ColorStateList getDefaultStateList()
    {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{
                        Color.BLACK, //disabled
                        Color.parseColor("#767676")
                }
        );
    }

    /**
     * Counts the selected buttons and allows another pick only while that count is below the
     * question's correct-answer count, showing a toast when the limit is reached. For example,
     * with getCorrectCount of 2: one selected gives 1 < 2, so true; two selected gives false and
     * the toast. With a correct count of 0 no pick is ever allowed.
     */
    private boolean canMoreClick()
    {
        boolean canSelect;
        selectedCount = 0;
        for (Button b : buttons)
        {
            if (b.isSelected())
            {
                selectedCount++;
            }
        }

        if (selectedCount < questionItem.getCorrectCount())
        {
            canSelect = true;
        }
        else
        {
            canSelect = false;
            SplashScreenActivity.utils.showToast("Асуулт " + questionItem.getCorrectCount() + " - с олон зөв хариулттай байж болохгүй");
        }

        return canSelect;
    }

    /**
     * Removes every click listener so the answers can no longer change, then shows the result:
     * each correct answer gets the correct style, and each selected answer also gets a gray
     * background, red if it was wrong and green if it was right. Unselected wrong answers keep
     * their current look.
     */
    public void showError()
    {
        for (Button b : buttons)
        {
            b.setOnClickListener(null);
            String tag = (String) b.getTag();
            if (tag.contains("[eq_xashaa]"))
            {
                // indexOf finds this button's position, which is the position of its radio button
                // in the parallel list.
                setTrue(radioButtons.get(buttons.indexOf(b)), b, isTest);
            }

            if (b.isSelected() && !tag.contains("[eq_xashaa]"))
            {
                b.setBackgroundColor(Color.parseColor("#dddddd"));
                setFalse(radioButtons.get(buttons.indexOf(b)), b, isTest);
            }

            if (b.isSelected() && tag.contains("[eq_xashaa]"))
            {
                b.setBackgroundColor(Color.parseColor("#dddddd"));
                setTrue(radioButtons.get(buttons.indexOf(b)), b, isTest);
            }
        }
    }

}
