/*
 * Runs a ten-page questionnaire in which mCurrentIndex picks the visible panel, the label of the
 * bottom button and the answer field that a radio change writes to. Radio pages store their answer
 * as soon as the selection changes, through handleRadioCheck. Checkbox pages are read only when
 * the button is pressed. Each press runs handleOkBtn, which moves on only if the current page has
 * an answer, and then refreshOkBtnStatus, so the label follows the new index. On the last page the
 * answers are joined into one '#'-separated string, passed to OrderSubmitter.submit, and the
 * screen closes.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pixplicity.sharp.LogSwitch;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.billing.OrderSubmitter;
import pixel.art.paint.color.by.number.draw.common.Analytics;
import pixel.art.paint.color.by.number.draw.common.ToastUtil;
import pixel.art.paint.color.by.number.draw.view.SeekBarWithNumber;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    private TextView mOkBtn;
    private ProgressBar mProgress;

    /**
     * Page index: 0 is the start page and 1 to 9 are the question pages. It reaches 10 only after
     * the last page has been sent.
     */
    private int mCurrentIndex = 0;
    private LinearLayout mContent2, mContent3, mContent4,
            mContent5, mContent6, mContent7, mContent8, mContent9, mContent10;
    /**
     * Each holds 1 to 5 for the radio button chosen on that page, or -1 while nothing is chosen.
     * The -1 value keeps handleOkBtn from moving on.
     */
    private int mChecked2 = -1, mChecked3 = -1, mChecked4 = -1, mChecked5 = -1, mChecked6 = -1,
            mChecked8 = -1;
    /**
     * The last page's seek bar value, read by handleRadioCheck when that page is sent.
     */
    private int mChecked10 = 100;

    /**
     * Both lists hold 1-based child positions of checked boxes. They are rebuilt from the views on
     * every button press on their page.
     */
    private ArrayList<Integer> mCheckList7 = new ArrayList<>();
    private ArrayList<Integer> mCheckList9 = new ArrayList<>();

    private ImageView mContentTips10;
    private AutofitTextView mContent1;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_question);
        initViews();
        Analytics.logScreen(this, "question",
                "QuestionActivity");
    }

    private void initViews() {
        mOkBtn = findViewById(R.id.tv_next);
        mProgress = findViewById(R.id.progress);

        mContent1 = findViewById(R.id.content1);
        mContent2 = findViewById(R.id.content2);
        mContent3 = findViewById(R.id.content3);
        mContent4 = findViewById(R.id.content4);
        mContent5 = findViewById(R.id.content5);
        mContent6 = findViewById(R.id.content6);
        mContent7 = findViewById(R.id.content7);
        mContent8 = findViewById(R.id.content8);
        mContent9 = findViewById(R.id.content9);
        mContent10 = findViewById(R.id.content10);

        mContentTips10 = findViewById(R.id.tips10);
        // The hint on the last page stays hidden until refreshOkBtnStatus reaches index 9.
        mContentTips10.setVisibility(View.GONE);

        //2
        RadioGroup radioGroup2 = mContent2.findViewById(R.id.rg_q2);
        // The listener does not know its own page: handleRadioCheck routes the id by
        // mCurrentIndex, which is correct as long as only the current page's group can be changed.
        // A cleared group reports -1, which getRadioValue keeps as -1, meaning unanswered.
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        //3
        RadioGroup radioGroup3 = mContent3.findViewById(R.id.rg_q3);
        radioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        //4
        RadioGroup radioGroup4 = mContent4.findViewById(R.id.rg_q4);
        radioGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        //5
        RadioGroup radioGroup5 = mContent5.findViewById(R.id.rg_q5);
        radioGroup5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        //6
        RadioGroup radioGroup6 = mContent6.findViewById(R.id.rg_q6);
        radioGroup6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        //8
        RadioGroup radioGroup8 = mContent8.findViewById(R.id.rg_q8);
        radioGroup8.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        // Called once here so the start page shows its label before any press.
        refreshOkBtnStatus();
        mOkBtn.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.tv_next) {
            // handleOkBtn runs first so that the label set next reflects the index it may have
            // advanced.
            handleOkBtn();
            refreshOkBtnStatus();
        }
    }

    /**
     * Index 0 is the only case that enables the button; later pages keep that state and only
     * change the label. At index 10, after finishing, no case matches and nothing changes.
     */
    private void refreshOkBtnStatus() {
        switch (mCurrentIndex) {
            case 0:
                mOkBtn.setEnabled(true);
                mOkBtn.setText(R.string.start);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                mOkBtn.setText(R.string.next);
                break;
            case 9:
                mContentTips10.setVisibility(View.VISIBLE);
                mOkBtn.setText(R.string.finish);
                break;
        }
    }

    /**
     * Checks that the page at mCurrentIndex is answered; on success it advances the progress and
     * the index and shows the next panel, otherwise it shows a reminder toast and stays. Example:
     * on page 3 with mChecked4 == 2, progress becomes 4, the index becomes 4 and the fifth panel
     * appears.
     */
    private void handleOkBtn() {
        boolean canGoNext = false;
        switch (mCurrentIndex) {
            case 0:
                canGoNext = true;
                break;
            case 1:
                if (mChecked2 != -1) {
                    canGoNext = true;
                }
                break;
            case 2:
                if (mChecked3 != -1) {
                    canGoNext = true;
                }
                break;
            case 3:
                if (mChecked4 != -1) {
                    canGoNext = true;
                }
                break;
            case 4:
                if (mChecked5 != -1) {
                    canGoNext = true;
                }
                break;
            case 5:
                if (mChecked6 != -1) {
                    canGoNext = true;
                }
                break;
            case 6:
                mCheckList7.clear();
                LinearLayout checkBoxContainer7 = mContent7.findViewById(R.id.cb_q7);
                // position + 1 counts every child of the container, so a box's number is its place
                // among all children, not only among boxes. When every child is a box, checking
                // the first and third gives [1, 3].
                for (int position = 0; position < checkBoxContainer7.getChildCount(); position++) {
                    if (checkBoxContainer7.getChildAt(position) != null) {
                        if (checkBoxContainer7.getChildAt(position) instanceof CheckBox) {
                            if (((CheckBox) checkBoxContainer7.getChildAt(position)).isChecked()) {
                                mCheckList7.add(position + 1);
                            }
                        }
                    }
                }
                // With no box checked the list stays empty and the page can't be left.
                if (mCheckList7 != null && !mCheckList7.isEmpty()) {
                    canGoNext = true;
                }
                break;
            case 7:
                if (mChecked8 != -1) {
                    canGoNext = true;
                }
                break;
            case 8:
                mCheckList9.clear();
                LinearLayout checkBoxContainer9 = mContent9.findViewById(R.id.cb_q9);
                for (int position = 0; position < checkBoxContainer9.getChildCount(); position++) {
                    if (checkBoxContainer9.getChildAt(position) != null) {
                        if (checkBoxContainer9.getChildAt(position) instanceof CheckBox) {
                            if (((CheckBox) checkBoxContainer9.getChildAt(position)).isChecked()) {
                                mCheckList9.add(position + 1);
                            }
                        }
                    }
                }
                if (mCheckList9 != null && !mCheckList9.isEmpty()) {
                    canGoNext = true;
                }
                break;
            case 9:

                try {
                    ToastUtil.getInstance().show(App.getAppContext(),
                            App.getAppContext().getResources().getString(R.string.submit_toast),
                            1500);

                    // setStep and setShowQuestion run before the answer string is built, so they
                    // take effect even if building or sending it throws.
                    CatRepository.getInstance().setStep(2);
                    App.getInstance().setShowQuestion(false);
                    // At index 9 this reads the seek bar into mChecked10; the -1 id is ignored on
                    // that page.
                    handleRadioCheck(-1);
                    // ArrayList.toString joins items with ", ", and the brackets are removed
                    // below. Answers 2,1,3,4,5, boxes [1, 3], 2, [4] and 3 give "2#1#3#4#5#1,
                    // 3#2#4#3". Fields are split by "#", and list items inside a field by ", ".
                    String input =
                            (mChecked2 + "#" + mChecked3 + "#" + mChecked4 + "#" + mChecked5 + "#"
                                    + mChecked6 + "#" + mCheckList7 + "#" + mChecked8 + "#"
                                    + mCheckList9 + "#" + mChecked10);

                    // Removing the brackets turns each list into plain comma-separated numbers
                    // inside its '#' field.
                    String result = input.replace("[", "");
                    String result1 = result.replace("]", "");
                    String finalString = result1.trim();
                    LogSwitch.i("jdoe", " input==" + finalString);
                    OrderSubmitter.submit(finalString);
                    finish();
                    canGoNext = true;
                } catch (Exception e) {
                    finish();
                    canGoNext = true;
                }
                break;
        }
        if (canGoNext) {
            // Progress is set before the increment: leaving page 0 sets it to 1, and leaving page
            // 9 sets it to 10.
            mProgress.setProgress(mCurrentIndex + 1);
            mCurrentIndex++;
            // After the last page the index is 10 and there is no panel left to show.
            if (mCurrentIndex <= 9) showNextPage();
        } else {
            ToastUtil.getInstance().show(App.getAppContext(),
                    App.getAppContext().getResources().getString(R.string.q_reminder),
                    1500);
        }
    }

    /**
     * Hides all ten panels, then shows only the one for mCurrentIndex, so exactly one is visible
     * for indices 0 to 9.
     */
    private void showNextPage() {
        mContent1.setVisibility(View.GONE);
        mContent2.setVisibility(View.GONE);
        mContent3.setVisibility(View.GONE);
        mContent4.setVisibility(View.GONE);
        mContent5.setVisibility(View.GONE);
        mContent6.setVisibility(View.GONE);
        mContent7.setVisibility(View.GONE);
        mContent8.setVisibility(View.GONE);
        mContent9.setVisibility(View.GONE);
        mContent10.setVisibility(View.GONE);
        switch (mCurrentIndex) {
            case 0:
                mContent1.setVisibility(View.VISIBLE);
                break;
            case 1:
                mContent2.setVisibility(View.VISIBLE);
                break;
            case 2:
                mContent3.setVisibility(View.VISIBLE);
                break;
            case 3:
                mContent4.setVisibility(View.VISIBLE);
                break;
            case 4:
                mContent5.setVisibility(View.VISIBLE);
                break;
            case 5:
                mContent6.setVisibility(View.VISIBLE);
                break;
            case 6:
                mContent7.setVisibility(View.VISIBLE);
                break;
            case 7:
                mContent8.setVisibility(View.VISIBLE);
                break;
            case 8:
                mContent9.setVisibility(View.VISIBLE);
                break;
            case 9:
                mContent10.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Stores a radio answer in the field for the current page. Pages 0, 6 and 8 have no radio
     * group and ignore the call. On page 9 the id is unused and the seek bar value is read
     * instead.
     */
    private void handleRadioCheck(int i) {
        switch (mCurrentIndex) {
            case 0:
                break;
            case 1:
                mChecked2 = getRadioValue(i);
                break;
            case 2:
                mChecked3 = getRadioValue(i);
                break;
            case 3:
                mChecked4 = getRadioValue(i);
                break;
            case 4:
                mChecked5 = getRadioValue(i);
                break;
            case 5:
                mChecked6 = getRadioValue(i);
                break;
            case 6:
                break;
            case 7:
                mChecked8 = getRadioValue(i);
                break;
            case 8:
                break;
            case 9:
                SeekBarWithNumber seekbar10 = mContent10.findViewById(R.id.sd_sleep);
                mChecked10 = seekbar10.getValue();
                break;
        }
    }

    /**
     * Maps the five shared radio-button ids to 1 through 5; any other id, including -1 for a
     * cleared group, gives -1. Because every page uses the same ids, the same value means the same
     * button position on each page.
     */
    private int getRadioValue(int i) {
        int checkedValue = -1;
        if (i == R.id.q_rb_1) {
            checkedValue = 1;
        } else if (i == R.id.q_rb_2) {
            checkedValue = 2;
        } else if (i == R.id.q_rb_3) {
            checkedValue = 3;
        } else if (i == R.id.q_rb_4) {
            checkedValue = 4;
        } else if (i == R.id.q_rb_5) {
            checkedValue = 5;
        }
        return checkedValue;
    }

    @Override protected void onResume() {
        super.onResume();
    }

    private void postDataToServer() {
    }

    @Override public String getTitleText() {
        return App.getAppContext().getResources().getString(R.string.btn_forget_pwd);
    }
}
