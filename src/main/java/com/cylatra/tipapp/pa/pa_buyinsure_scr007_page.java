/*
 * Shows the health-question step. A worker thread fetches the question list into
 * Session.PAQuestion, and RenderQuestion then builds the views on the UI thread. Each click on an
 * answer replaces that question's entry in the shared Session.PAQuestionWithAnswer list. Typed
 * input is tracked per answer seq in inputDataMap, and the limits for those inputs are kept in
 * maxInputDataMap. When nextAction runs, isValidatePassed checks that every question has one
 * answer and that a "yes" to the second question is not given. It also checks that required inputs
 * are filled, copies the typed text into the Session answers, and then opens
 * pa_buyinsure_scr009_page. On resume, IsGoHome or IsDiseased closes this screen and sets
 * IsGoHome.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.KeyValueModel;
import com.cylatra.tipapp.service.models.pa.QuestionModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * The answers chosen here live in static Session fields, not in this instance, so they are still
 * there after the activity is gone.
 */
public class pa_buyinsure_scr007_page extends AppCompatActivity {

    // QNA
    public static Context ctx;
    /**
     * Holds the popup made by initiatePopupWindow so that its close button can dismiss it.
     */
    private PopupWindow pwindo;
    /**
     * RenderQuestion looks the container up again into a local of the same name, so this field is
     * set but not the one the question views are added to.
     */
    public LinearLayout layoutQuestion;
    Button btnClosePopup;
    String checkType = "0";   // 0 = None type,     1 = Yes Type
    // key: answer seq, value: entered text
    Map<Integer, String> inputDataMap = new HashMap<>();
    // key: answer seq, value: max length (-1 = ID validation)
    Map<Integer, Integer> maxInputDataMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr007_page);
        // Must be set before RenderQuestion runs, since that method inflates with
        // getCurrentContext().
        ctx = this;
        GetReferenceControls();

        // QNA
        // RenderQuestion runs on the main thread once the fetch has ended; onCreate does not wait
        // for it. If the fetch failed, Session.PAQuestion is null there.
        LoadQuestion(new Runnable() {
            @Override
            public void run() {
                RenderQuestion();
            }
        });

        // Runs before the questions arrive, because LoadQuestion returns as soon as its thread has
        // started.
        setStep();

        //For Custom Font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {
        FlexyStepIndicator indicator = findViewById(R.id.flexy_step_indicator_5items);
        StepIndicatorHelperDelegate delegate = new StepIndicatorHelperDelegate(indicator);
        // Four steps, with index 1 current; these are the same values as the date screen before
        // it.
        delegate.setTotalStepCount(4);
        delegate.setCurrentStepIndex(1);
    }

    private void GetReferenceControls() {
        // QNA
        layoutQuestion = (LinearLayout) findViewById(R.id.layoutQuestion);
    }

    private void LoadQuestion(final Runnable then) {
        // The network call runs on a worker thread; then is run on the UI thread after it, so the
        // questions are ready before RenderQuestion reads them.
        Thread t = new Thread() {
            @Override
            public void run() {
                //   Get questions
                Interface client = Interface.retrofit.create(Interface.class);
                // The string resource R.string.locale is sent with the request, so the questions
                // come back for the app's locale.
                Call<QuestionModel> call = client.getQuestion(getString(R.string.locale));
                try {
                    // A failed call or an error status leaves Session.PAQuestion null; no question
                    // is then listed.
                    Session.PAQuestion = call.execute().body();


                } catch (IOException e) {
                    e.printStackTrace();
                    // Cleared on purpose because Session is static and could still hold questions
                    // from an earlier visit.
                    Session.PAQuestion = null;
                }
                // Posted even when the fetch failed, so RenderQuestion always runs once and
                // returns early when the question list is null.
                runOnUiThread(then);
            }
        };

        t.start();
    }

    private void RenderQuestion() {
        LayoutInflater inflater = LayoutInflater.from(getCurrentContext());

        LinearLayout layoutQuestion = findViewById(R.id.layoutQuestion);

        if (Session.PAQuestion == null)
            return;

        for (final QuestionModel.questionItem getQuestion : Session.PAQuestion.questionsAnswer) {
            // Inflated without attaching (false), so the row can be filled in first and added once
            // at the end of the loop.
            View ll = inflater.inflate(R.layout.template_question, layoutQuestion, false);

            TextView txtQuestion = ll.findViewById(R.id.txtQuestion);
            LinearLayout answerLayout = ll.findViewById(R.id.answerLayout);
            LinearLayout answerWithInputLayout = ll.findViewById(R.id.answerWithInputLayout);
            txtQuestion.setText(getQuestion.question);

            // A question takes the two-choice layout with text fields if any of its answers has
            // dataFlag "Y". Otherwise it gets a plain radio group with one button per answer.
            Boolean hasInputAnswer = false;
            for (QuestionModel.answerList getAnswer : getQuestion.answerList) {
                if (getAnswer.dataFlag.equals("Y"))
                    hasInputAnswer = true;
            }

            //Check has input field?
            if (hasInputAnswer) {
                answerLayout.setVisibility(View.GONE);

                final RadioButton answerChoice1 = ll.findViewById(R.id.txtAnswer1);
                // These are one-element arrays so that the click listeners below can read a flag
                // that is set after they are declared. Captured locals must stay effectively
                // final.
                final Boolean[] hasMaxLength1 = {false};
                final Boolean[] hasMaxLength2 = {false};
                // The id is the answer's position, and every question's two buttons reuse ids 0
                // and 1. This layout reads only answerList entries 0 and 1, so it needs at least
                // two answers and ignores any more.
                answerChoice1.setId(0);
                answerChoice1.setText(getQuestion.answerList.get(0).desc);


                final EditText etAnswer1 = ll.findViewById(R.id.etAnswer1);
                // Only numeric answers that have a length get a length filter and a limit entry.
                // For example, length "13" caps typing at 13 and maps the seq to 13. The length
                // must be numeric text, or parseInt throws.
                if (getQuestion.answerList.get(0).numberFlag.equals("Y")) {
                    etAnswer1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    //Check Limit char
                    if (getQuestion.answerList.get(0).length != null) {
                        hasMaxLength1[0] = true;
                        if (StringUtils.isNotBlank(getQuestion.answerList.get(0).idValidate)) {
                            // An ID-checked answer in the Thai mode gets the limit -1 instead.
                            // isValidatePassed skips the blank check for answers marked -1.
                            if (getQuestion.answerList.get(0).idValidate.equals("Y") && Session.IsThai) {
                                maxInputDataMap.put(getQuestion.answerList.get(0).seq, -1); // Limit -1 Validate ID
                            } else {
                                maxInputDataMap.put(getQuestion.answerList.get(0).seq, Integer.parseInt(getQuestion.answerList.get(0).length));
                            }
                        } else {
                            maxInputDataMap.put(getQuestion.answerList.get(0).seq, Integer.parseInt(getQuestion.answerList.get(0).length));
                        }
                        etAnswer1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(getQuestion.answerList.get(0).length))});
                    }
                }
                // Answers with dataFlag "N" have no text to type, so their field is hidden.
                if (getQuestion.answerList.get(0).dataFlag.equals("N"))
                    etAnswer1.setVisibility(View.GONE);

                final RadioButton answerChoice2 = ll.findViewById(R.id.txtAnswer2);
                answerChoice2.setId(1);
                answerChoice2.setText(getQuestion.answerList.get(1).desc);

                final EditText etAnswer2 = ll.findViewById(R.id.etAnswer2);
                // Same setup as the first answer, applied to answer 1 and its field.
                if (getQuestion.answerList.get(1).numberFlag.equals("Y")) {
                    etAnswer2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    //Check Limit char
                    if (getQuestion.answerList.get(1).length != null) {
                        hasMaxLength2[0] = true;
                        if (StringUtils.isNotBlank(getQuestion.answerList.get(1).idValidate)) {
                            if (getQuestion.answerList.get(1).idValidate.equals("Y") && Session.IsThai) {
                                maxInputDataMap.put(getQuestion.answerList.get(1).seq, -1); // Limit -1 Validate ID
                            } else {
                                maxInputDataMap.put(getQuestion.answerList.get(1).seq, Integer.parseInt(getQuestion.answerList.get(1).length));
                            }
                        } else {
                            maxInputDataMap.put(getQuestion.answerList.get(1).seq, Integer.parseInt(getQuestion.answerList.get(1).length));
                        }
                        etAnswer2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(getQuestion.answerList.get(1).length))});
                    }
                }
                if (getQuestion.answerList.get(1).dataFlag.equals("N"))
                    etAnswer2.setVisibility(View.GONE);


                // The two choices are made mutually exclusive by hand. Choosing one disables and
                // empties the other field and drops the other seq from inputDataMap.
                answerChoice1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Save Answer
                        answerChoice2.setChecked(false);
                        etAnswer2.setEnabled(false);
                        etAnswer2.setText("");
                        inputDataMap.remove(getQuestion.answerList.get(1).seq);
                        etAnswer1.setEnabled(true);

                        // A "" value marks a required input that is still empty, which makes
                        // validation fail. A null value means validation does not check that input
                        // for blank.
                        if (hasMaxLength1[0])
                            inputDataMap.put(getQuestion.answerList.get(0).seq, "");    // key answer sequence
                        else
                            inputDataMap.put(getQuestion.answerList.get(0).seq, null);
                        if (StringUtils.isNotBlank(getQuestion.answerList.get(0).idValidate)) {
                            // For an ID-checked answer, the field is prefilled from
                            // Session.InsuredCardCode and locked when a code is known, so the user
                            // cannot change it.
                            if (getQuestion.answerList.get(0).idValidate.equals("Y") && Session.IsThai) {
                                maxInputDataMap.put(getQuestion.answerList.get(0).seq, -1); // Limit -1 Validate ID
                                if (StringUtils.isNoneBlank(Session.InsuredCardCode)) {
                                    etAnswer1.setText(Session.InsuredCardCode);
                                    etAnswer1.setEnabled(false);
                                }
                            }
                        }

                        // The list is created on the first answer given on this screen and is kept
                        // in Session afterwards.
                        if (Session.PAQuestionWithAnswer == null) {
                            Session.PAQuestionWithAnswer = new ArrayList<>();
                        }

                        if (Session.PAQuestionWithAnswer.size() > 0) {
                            // Runs backward so that removing an entry does not shift the ones
                            // still to be visited. Entries are matched by question text, which
                            // keeps at most one answer per distinct question.
                            for (int i = Session.PAQuestionWithAnswer.size() - 1; i >= 0; i--) {
                                if (Session.PAQuestionWithAnswer.get(i).Remark.equals(getQuestion.question)) { // Remove Check ค่าเดิม
                                    Session.PAQuestionWithAnswer.remove(Session.PAQuestionWithAnswer.get(i));
                                }
                            }
                        }

                        // Qna
                        KeyValueModel keyValueModel = new KeyValueModel();
                        // Key, Value and Seq come from the chosen answer, and Remark holds the
                        // question text that the removal loop matches on.
                        keyValueModel.Key = getQuestion.answerList.get(0).valuel;
                        keyValueModel.Value = getQuestion.answerList.get(0).desc;
                        keyValueModel.Remark = getQuestion.question;
                        keyValueModel.Seq = getQuestion.answerList.get(0).seq;


                        // Covers a field that already has text, such as a prefilled ID. That text
                        // goes into the map and the model at once, without waiting for a
                        // keystroke.
                        if (StringUtils.isNotBlank(etAnswer1.getText())) {
                            inputDataMap.put(getQuestion.answerList.get(0).seq, etAnswer1.getText().toString());
                            keyValueModel.InputData = etAnswer1.getText().toString();
                        }

                        Session.PAQuestionWithAnswer.add(keyValueModel);

                        // From here on, each edit of field 1 is stored under answer 0's seq.
                        // isValidatePassed later reads it from there.
                        etAnswer1.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                Log.v("DEBUG_TEXT", s.toString() + " " + s.length());
                                inputDataMap.put(getQuestion.answerList.get(0).seq, s.toString());

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }

                        });
                    }
                });

                // Mirror of the first choice's handler, with the roles of the two answers and
                // fields swapped.
                answerChoice2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answerChoice1.setChecked(false);
                        etAnswer1.setEnabled(false);
                        // Clearing the other field fires its watchers, which write "" for that
                        // answer's seq, so its entry is removed after.
                        etAnswer1.setText("");
                        inputDataMap.remove(getQuestion.answerList.get(0).seq);
                        etAnswer2.setEnabled(true);

                        // The required-versus-unchecked marker for answer 1 follows the same rule
                        // as for answer 0.
                        if (hasMaxLength2[0])
                            inputDataMap.put(getQuestion.answerList.get(1).seq, "");    // key answer sequence
                        else
                            inputDataMap.put(getQuestion.answerList.get(1).seq, null);
                        if (StringUtils.isNotBlank(getQuestion.answerList.get(1).idValidate)) {
                            // This prefill and lock of the ID field works the same way as for
                            // answer 0.
                            if (getQuestion.answerList.get(1).idValidate.equals("Y") && Session.IsThai) {
                                maxInputDataMap.put(getQuestion.answerList.get(1).seq, -1); // Limit -1 Validate ID
                                if (StringUtils.isNoneBlank(Session.InsuredCardCode)) {
                                    etAnswer2.setText(Session.InsuredCardCode);
                                    etAnswer2.setEnabled(false);
                                }
                            }
                        }


                        if (Session.PAQuestionWithAnswer == null) {
                            Session.PAQuestionWithAnswer = new ArrayList<>();
                        }

                        // Drops this question's earlier answer so the list keeps one entry per
                        // question text.
                        if (Session.PAQuestionWithAnswer.size() > 0) {
                            for (int i = Session.PAQuestionWithAnswer.size() - 1; i >= 0; i--) {
                                if (Session.PAQuestionWithAnswer.get(i).Remark.equals(getQuestion.question)) { // Remove Check ค่าเดิม
                                    Session.PAQuestionWithAnswer.remove(Session.PAQuestionWithAnswer.get(i));
                                }
                            }
                        }

                        // Qna
                        KeyValueModel keyValueModel = new KeyValueModel();
                        keyValueModel.Key = getQuestion.answerList.get(1).valuel;
                        keyValueModel.Value = getQuestion.answerList.get(1).desc;
                        keyValueModel.Remark = getQuestion.question;
                        keyValueModel.Seq = getQuestion.answerList.get(1).seq;

                        // Copies text already in field 2 right away, in the same way as for field
                        // 1.
                        if (StringUtils.isNotBlank(etAnswer2.getText())) {
                            inputDataMap.put(getQuestion.answerList.get(1).seq, etAnswer2.getText().toString());
                            keyValueModel.InputData = etAnswer2.getText().toString();
                        }

                        Session.PAQuestionWithAnswer.add(keyValueModel);


                        // Each edit of field 2 is stored under answer 1's seq.
                        etAnswer2.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                Log.v("DEBUG_TEXT", s.toString() + " " + s.length());
                                inputDataMap.put(getQuestion.answerList.get(1).seq, s.toString());

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }

                        });
                    }
                });

            } else {
                answerWithInputLayout.setVisibility(View.GONE);

                // Plain questions have no text input, so they never add entries to inputDataMap or
                // maxInputDataMap.
                RadioGroup radioGroup = ll.findViewById(R.id.rdgAnswer);

                // Answer RadioButton
                int index = 0;
                for (final QuestionModel.answerList getAnswer : getQuestion.answerList) {
                    View ll2 = inflater.inflate(R.layout.template_answer, radioGroup, false);
                    RadioButton rb = ll2.findViewById(R.id.txtAnswer);
                    rb.setText(getAnswer.desc);
                    // The id is the answer's position in answerList, starting at 0 for each
                    // question.
                    rb.setId(index);
                    index++;

                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Session.PAQuestionWithAnswer == null) {
                                Session.PAQuestionWithAnswer = new ArrayList<>();
                            }

                            // This loop replaces any earlier answer to the same question text, so
                            // clicking another button swaps the stored answer.
                            if (Session.PAQuestionWithAnswer.size() > 0) {
                                final List<QuestionModel.questionItem> removedItems = new ArrayList<>();
                                for (int i = Session.PAQuestionWithAnswer.size() - 1; i >= 0; i--) {
                                    if (Session.PAQuestionWithAnswer.get(i).Remark.equals(getQuestion.question)) { // Remove Check ค่าเดิม
                                        Session.PAQuestionWithAnswer.remove(Session.PAQuestionWithAnswer.get(i));
                                    }
                                }
                            }

                            // Qna
                            KeyValueModel keyValueModel = new KeyValueModel();
                            // Seq is stored so that isValidatePassed can match typed input to this
                            // entry, although plain answers have none.
                            keyValueModel.Key = getAnswer.valuel;
                            keyValueModel.Value = getAnswer.desc;
                            keyValueModel.Remark = getQuestion.question;
                            keyValueModel.Seq = getAnswer.seq;

                            Session.PAQuestionWithAnswer.add(keyValueModel);

                            // Only the second question in the fetched list can set checkType, so
                            // the list needs at least two questions. The answer's text decides it:
                            // the pa_yes text sets "1", the pa_no text sets "0", and any other
                            // answer leaves the value as it was.
                            if (getQuestion.question.equals(Session.PAQuestion.questionsAnswer.get(1).question)) {
                                if (getAnswer.desc.equals(getString(R.string.pa_yes))) {
                                    checkType = "1";
                                } else if (getAnswer.desc.equals(getString(R.string.pa_no))) {
                                    checkType = "0";
                                }
                            }
                        }
                    });

                    radioGroup.addView(ll2);
                }
            }

            // Rows are added in the order the questions were fetched.
            layoutQuestion.addView(ll);
        }
    }

    /**
     * Returns the most recently created instance of this screen, which onCreate stores in the
     * static field.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    public void viewDashboardHamburger(View view) {
        // The dashboard menu is handled by CommonServices with this activity as the host.
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Unlike the date screen, nothing is written to Session here, because the answers were saved
     * as they were clicked and isValidatePassed fills in their InputData.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            Intent intent = new Intent(this, pa_buyinsure_scr009_page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    private boolean isValidatePassed() {

        if (Session.PAQuestionWithAnswer != null && Session.PAQuestion != null && Session.PAQuestion.questionsAnswer != null) {
            // Counts must match, since each question keeps at most one entry. For example, 3
            // questions with 2 answers shows the select-answer alert.
            if (Session.PAQuestion.questionsAnswer.size() != Session.PAQuestionWithAnswer.size()) {
                DialogUtil.alertDialog(getResources().getString(R.string.pa_select_answer_question), this);

                return false;
            } else if (checkType == "1") {
                // A "yes" to the second question stops the flow with the popup and not with an
                // alert.
                initiatePopupWindow();
                return false;
            } else {
                // QNA check can click save?
                for (Integer getSeq : inputDataMap.keySet()) { //getSeq = key

                    // A null value is skipped, and only entries holding text, including "", are
                    // checked and copied.
                    if (inputDataMap.get(getSeq) != null) {
                        // Check Max char ?
                        if (StringUtils.isBlank(inputDataMap.get(getSeq)) && maxInputDataMap.get(getSeq) != -1) {
                            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_no_have_input_data), this);
                            return false;
                        }
                        // Validation also copies the typed text into the matching Session answer
                        // by seq.
                        for (int i = Session.PAQuestionWithAnswer.size() - 1; i >= 0; i--) {
                            // Check Question seq
                            if (getSeq.equals(Session.PAQuestionWithAnswer.get(i).Seq)) {
                                // add InputData to model
                                Session.PAQuestionWithAnswer.get(i).InputData = inputDataMap.get(getSeq);
                            }
                        }
                    }
                }
            }
        } else {
            // There is no answer list or no question list, for example when nothing was clicked or
            // the fetch failed.
            DialogUtil.alertDialog(getResources().getString(R.string.pa_select_answer_question), this);

            return false;
        }

        return true;
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting IsGoHome here means the date screen before this one also finishes when it
        // resumes, so a diseased answer sends the user all the way back.
        if (Session.IsGoHome || Session.IsDiseased) {
            Session.IsGoHome = true;
            finish();
        }
    }


    /**
     * Shows a centred popup that takes focus (fourth argument true), so it receives touches and
     * back presses until its close button dismisses it. Any exception while building it is only
     * printed.
     */
    private void initiatePopupWindow() {
        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) pa_buyinsure_scr007_page.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.ta_validateday_popup,
                    (ViewGroup) findViewById(R.id.popup_element));

            // create a full-width, wrap-content-height PopupWindow
            pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // The layout itself serves as the anchor view, with Gravity.CENTER and a zero offset.
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

            // Close Button
            btnClosePopup = (Button) layout.findViewById(R.id.btn_close_popup);
            btnClosePopup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Close window
                    pwindo.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
