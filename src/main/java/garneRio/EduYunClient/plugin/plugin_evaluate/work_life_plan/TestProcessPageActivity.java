/*
 * Runs a multiple-choice evaluation with one question per page, then submits the answers and leads
 * to the report. The first page is started with only a test type; it fetches the question list and
 * shows the question at answerIndex. Each answer starts a new instance of this activity. That
 * instance carries the whole list in the "intent_data_push" extra with the index moved on by one,
 * so earlier answers travel forward. Answering the last question uploads every answer. On success
 * the returned report id and link are stored and one more page is opened whose index equals the
 * list size, which shows the finish view with its report button.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestDetailList;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class TestProcessPageActivity extends BaseTitleActivity {

    private View mProgressLayout;
    private TextView mProgressText;
    private ProgressBar mProgress;
    private View mQuestionLayout;
    private TextView mQuestionNum;//题目编号
    private TextView mQuestionContent;//题目内容
    private View optionA, optionB, optionC, optionD;
    private ImageView optionAIcon, optionBIcon, optionCIcon, optionDIcon;
    private TextView optionAText, optionBText, optionCText, optionDText;

    //完成
    private View mFinishLayout;

    /**
     * Holds the question list, the chosen answers, the current index and the test type, plus the
     * report id and link after submission; every click handler indexes testDetailBeans with
     * answerIndex.
     */
    private TestDetailList mTestData;

    /**
     * Entry point for the first page: only the test type is passed, so initData finds no list
     * extra and fetches the questions itself.
     */
    public static void startTest(Activity activity,int testType) {
        Intent intent = new Intent(activity, TestProcessPageActivity.class);
        //评测类型1职业测试 2智能测试 3 学习能力测试
        intent.putExtra("IntentData", testType);
        activity.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_process_page);
        initView();
        initData(getIntent());
    }

    /**
     * Called from onCreate and onNewIntent. A list extra means goNextPage opened this page, so it
     * can render at once. Without one, a fresh list is built from the test type (1 when absent)
     * and filled by requestTestDetails, which renders after the reply. Unknown types leave the
     * title unset.
     */
    private void initData(Intent intent) {
        mNextPage = false;
        mTestData = (TestDetailList) intent.getSerializableExtra("intent_data_push");
        if (mTestData == null) {
            mTestData = new TestDetailList();
            //评测类型1职业测试 2智能测试 3 学习能力测试
            mTestData.testType = intent.getIntExtra("IntentData", 1);
            requestTestDetails();
        }else {
            updateTestPage();
        }
        switch (mTestData.testType) {
            case 1:
                setTitleMiddle("职业规划评估");
                break;
            case 2:
                setTitleMiddle("多元智能评估");
                break;
            case 3:
                setTitleMiddle("学习能力评估");
                break;
            default:
                break;
        }
    }

    /**
     * Shows progress as answerIndex taken as a truncated percentage of the list size. When the
     * index equals the size, as on the page opened after a successful submit, the finish view
     * replaces the question view.
     */
    private void updateTestPage() {
        int total = mTestData.testDetailBeans.size();
        mProgressLayout.setVisibility(View.VISIBLE);
        // The float cast avoids integer division, which would give 0 on every page before the
        // finish page; for example, index 3 of 10 gives 30, and index 1 of 3 gives 33.33,
        // truncated to 33.
        int progress = (int) (((float) mTestData.answerIndex) / total * 100);
        mProgress.setProgress(progress);
        mProgressText.setText(String.format(Locale.getDefault(),"完成进度 %d%%", progress));
        if (total == mTestData.answerIndex) {
            mFinishLayout.setVisibility(View.VISIBLE);
            mQuestionLayout.setVisibility(View.GONE);
        } else {
            mFinishLayout.setVisibility(View.GONE);
            mQuestionLayout.setVisibility(View.VISIBLE);
            TestDetailBean currentQuestion = mTestData.testDetailBeans.get(mTestData.answerIndex);
            mQuestionNum.setText(String.format(Locale.getDefault(),"%d、", currentQuestion.num));
            mQuestionContent.setText(currentQuestion.content);
            optionAText.setText(currentQuestion.A);
            optionBText.setText(currentQuestion.B);
            // An empty C hides both C and D whatever D holds, so two-option questions show only A
            // and B.
            if (TextUtils.isEmpty(currentQuestion.C)) {
                optionC.setVisibility(View.GONE);
                optionD.setVisibility(View.GONE);
            } else {
                optionC.setVisibility(View.VISIBLE);
                optionCText.setText(currentQuestion.C);
                if (TextUtils.isEmpty(currentQuestion.D)) {
                    optionD.setVisibility(View.GONE);
                } else {
                    optionD.setVisibility(View.VISIBLE);
                    optionDText.setText(currentQuestion.D);
                }
            }
            // Restores the tick for an answer already stored on this question, so a page rebuilt
            // from the list shows the earlier choice.
            checkSelect(currentQuestion.answer);
        }
    }

    /**
     * Only the lower-case letters 'a' to 'd' select an icon, and at most one icon is selected; any
     * other value clears all four.
     */
    private void checkSelect(char answer) {
        switch (answer) {
            case 'a':
                optionAIcon.setSelected(true);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
            case 'b':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(true);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
            case 'c':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(true);
                optionDIcon.setSelected(false);
                break;
            case 'd':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(true);
                break;
            default:
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        initData(intent);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * Closes without asking when there is no list, the list is empty, or the finish view is
     * showing. On a question page the user must confirm first, and confirming finishes only this
     * page instance.
     */
    @Override
    public void onClickLeft() {
        if (mTestData == null || mTestData.testDetailBeans.size() == 0 || mTestData.testDetailBeans.size() == mTestData.answerIndex) {
            super.onClickLeft();
        } else {
            CommonDialog.Build(this)
                    .setMessage("是否要退出本次测评，退出后将不会保存本次测评答案")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same check and dialog as the title's back button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        // Advances only when the current question already holds one of the four letters; otherwise
        // it asks the user to choose.
        char answer = mTestData.testDetailBeans.get(mTestData.answerIndex).answer;
        switch (answer) {
            case 'a':
            case 'b':
            case 'c':
            case 'd':
                nextStep();
                break;
            default:
                showMessage("请选择");
        }
    }

    /**
     * The last question submits instead of opening another page; with 10 questions, answerIndex 9
     * gives 9 + 1 == 10 and calls commitReport.
     */
    private void nextStep() {
        if (mTestData.answerIndex + 1 == mTestData.testDetailBeans.size()) {
            commitReport();
        } else {
            goNextPage();
        }
    }

    /**
     * Guards against opening two next pages from repeated taps; initData clears it again when this
     * instance receives a new intent, and onRestart when the user comes back to this page.
     */
    private boolean mNextPage = false;

    /**
     * This page's own question index, put back by onRestart.
     */
    private int mPageIndex;

    private void goNextPage() {
        if (mNextPage) {
            return;
        }
        mNextPage = true;
        Intent intent = new Intent(this, TestProcessPageActivity.class);
        // The index is advanced before the list is put in the intent, so the new page shows the
        // following question; onRestart puts this page's index back when the user returns here.
        mPageIndex = mTestData.answerIndex;
        mTestData.answerIndex ++;
        intent.putExtra("intent_data_push", mTestData);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rewinds only when this page opened a next page; a page that is merely brought back keeps
        // its index.
        if (mNextPage) {
            mTestData.answerIndex = mPageIndex;
            mNextPage = false;
        }
    }

    private void initView() {

        mProgressLayout = findViewById(R.id.test_process_progress_layout);

        mProgressText = findViewById(R.id.test_process_text);

        mProgress = findViewById(R.id.test_process_progressbar);

        mQuestionLayout = findViewById(R.id.test_process_question_layout);

        mQuestionNum = findViewById(R.id.test_process_question_content_num);
        mQuestionContent = findViewById(R.id.test_process_question_content);

        optionA = findViewById(R.id.test_process_question_a_layout);
        // Choosing an option writes its letter into the current question, ticks it and moves on at
        // once, with no separate confirm tap; B, C and D below do the same with their own letters.
        optionA.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean currentQuestion = mTestData.testDetailBeans.get(mTestData.answerIndex);
                currentQuestion.answer = 'a';
                checkSelect(currentQuestion.answer);
                nextStep();
            }
        });
        optionB = findViewById(R.id.test_process_question_b_layout);
        optionB.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean currentQuestion = mTestData.testDetailBeans.get(mTestData.answerIndex);
                currentQuestion.answer = 'b';
                checkSelect(currentQuestion.answer);
                nextStep();
            }
        });
        optionC = findViewById(R.id.test_process_question_c_layout);
        optionC.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean currentQuestion = mTestData.testDetailBeans.get(mTestData.answerIndex);
                currentQuestion.answer = 'c';
                checkSelect(currentQuestion.answer);
                nextStep();
            }
        });
        optionD = findViewById(R.id.test_process_question_d_layout);
        optionD.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean currentQuestion = mTestData.testDetailBeans.get(mTestData.answerIndex);
                currentQuestion.answer = 'd';
                checkSelect(currentQuestion.answer);
                nextStep();
            }
        });

        optionAIcon = findViewById(R.id.test_process_question_a_icon);
        optionBIcon = findViewById(R.id.test_process_question_b_icon);
        optionCIcon = findViewById(R.id.test_process_question_c_icon);
        optionDIcon = findViewById(R.id.test_process_question_d_icon);

        optionAText = findViewById(R.id.test_process_question_a_content);
        optionBText = findViewById(R.id.test_process_question_b_content);
        optionCText = findViewById(R.id.test_process_question_c_content);
        optionDText = findViewById(R.id.test_process_question_d_content);

        mFinishLayout = findViewById(R.id.test_process_finish_layout);
        // The report button is reachable only on the finish view, where reportId and request were
        // set by commitReport before that page was opened.
        findViewById(R.id.test_process_finish_see_report).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.test_process_finish_see_report:
                        // Types 1 and 2 open the returned link in a web view titled by type; type
                        // 3 opens the learning-ability detail page with the report id. Both
                        // branches close this page, and other types do nothing.
                        switch (mTestData.testType) {
                            case 1 : case 2:
                                ActivityWebIntentData report = new ActivityWebIntentData();
                                report.url = mTestData.request;
                                switch (mTestData.testType) {
                                    case 1:
                                        report.title = "职业规划评估";
                                        break;
                                    case 2:
                                        report.title = "多元智能评估";
                                        break;
                                }
                                WebViewActivity.webActivity(TestProcessPageActivity.this, report);
                                finish();
                                break;
                            case 3:
                                Intent intent = new Intent(TestProcessPageActivity.this, StudyAbilityTestActivity.class);
                                intent.putExtra("IntentData", mTestData.reportId);
                                startActivity(intent);
                                finish();
                                break;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Requests the questions for this user and test type. Each list item becomes a TestDetailBean
     * appended to the list. A missing or empty list after a positive "res" is reported as a
     * failure and nothing is rendered. The loading indicator is dismissed first on every reply.
     */
    private void requestTestDetails() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            //评测类型1职业测试 2智能测试 3 学习能力测试
            json.put("eval_type", mTestData.testType);
            showLoad();
            mHostInterface.startTcp(this, 29, Sub_Evaluation
                    .SUB_GET_TEST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            if (json.optInt("res") > 0) {
                                JSONArray list = json.optJSONArray("list");
                                if (list != null) {
                                    int size = list.length();
                                    if (size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            mTestData.testDetailBeans.add(new TestDetailBean(list.getJSONObject(i)));
                                        }
                                    }
                                }
                                if (mTestData.testDetailBeans.size() > 0) {
                                    updateTestPage();
                                } else {
                                    showMessage("获取题目失败");
                                }
                            } else if (json.isNull("reason")) {
                                showMessage("获取题目失败");
                            } else {
                                showMessage(json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set while an upload is in flight, so repeated taps on the last question show a wait message
     * instead of sending again; the callback clears it on any reply.
     */
    private boolean mCommiting = false;
    private void commitReport() {
        if (mCommiting) {
            showMessage("正在提交中，请稍候");
            return;
        }
        mCommiting = true;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            //评测类型1职业测试 2智能测试 3 学习能力测试
            json.put("eval_type", mTestData.testType);
            // Answers are taken from the whole list, which holds every earlier page's choice
            // because the list moved forward through the intents.
            json.put("answers", mTestData.getAnswerArray());
            showLoad();
            mHostInterface.startTcp(this, 29, Sub_Evaluation
                    .SUB_UPLOAD_ANSWERS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    mCommiting = false;
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int id = json.optInt("res");
                            if (id > 0) {
                                // The positive "res" is the new report id. It and the link are
                                // stored before goNextPage, so the finish page receives them in
                                // its extra and its report button can use them.
                                mTestData.reportId = id;
                                if (!json.isNull("request")) {
                                    mTestData.request = json.optString("request");
                                }
                                // Here answerIndex is size - 1, so the opened page gets an index
                                // equal to the size and shows the finish view.
                                goNextPage();
                                if (json.isNull("reason")) {
                                    showMessage("提交报告成功");
                                } else {
                                    showMessage(json.optString("reason"));
                                }
                                // The report list is asked to refresh only after a positive
                                // result; failed or unreadable replies leave it untouched.
                                TestReportListActivity.updateReportList(TestProcessPageActivity.this);
                            } else if (json.isNull("reason")) {
                                showMessage("提交报告失败");
                            } else {
                                showMessage(json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
