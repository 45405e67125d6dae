/*
 * Collects a course's name, detailed introduction and goal, then passes them on to the price
 * screen. Each field is capped (50, 500 and 500 characters), has emoji stripped through MTextUtil
 * and ignores the Enter key. onTouch and canVerticalScroll work together so that a field with
 * overflowing text scrolls its own content instead of the surrounding scroll view. The title-bar
 * button rejects empty trimmed input in name, introduction, goal order. Otherwise it writes the
 * trimmed text into the entity received under "IntentData" and forwards that same entity to
 * EditCoursepriceActivity under the same key.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Description: 课程信息修改
 */
public class EditCourseActivity extends BaseTitleActivity implements View.OnTouchListener {
    EditText mName;
    EditText mIntroduce;
    EditText mTarget;
    TextView mNamelimit;
    TextView mIntroducelimit;
    TextView mTargetlimit;
    /**
     * Comes from the intent in initData and is changed in onClickRight without a null check, so
     * this screen needs the "IntentData" extra.
     */
    private PublishCouseEntity publishEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_course);
        mName = findViewById(R.id.et_name);
        mIntroduce = findViewById(R.id.et_introduce);
        mTarget = findViewById(R.id.et_target);

        mNamelimit = findViewById(R.id.et_name_limit);
        mIntroducelimit = findViewById(R.id.et_introduce_limit);
        mTargetlimit = findViewById(R.id.et_target_limit);

        // The count view passed with each field shows that field's length against its cap of 50 or
        // 500.
        Utility.textHintFormat(mName, mNamelimit, 50);
        Utility.textHintFormat(mIntroduce, mIntroducelimit, 500);
        Utility.textHintFormat(mTarget, mTargetlimit, 500);

        MTextUtil.wipe_Emoji(mName);
        MTextUtil.wipe_Emoji(mIntroduce);
        MTextUtil.wipe_Emoji(mTarget);

        //editText嵌套scrollView解决滑动冲突问题
        mName.setOnTouchListener(this);
        mIntroduce.setOnTouchListener(this);
        mTarget.setOnTouchListener(this);

        //屏蔽回车键
        mName.setOnEditorActionListener(listener);
        mIntroduce.setOnEditorActionListener(listener);
        mTarget.setOnEditorActionListener(listener);
        initData();
    }

    /**
     *  拦截回车键，不换行
     */
    TextView.OnEditorActionListener listener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A null event means the soft keyboard's action button fired, so it is let through; a
            // real Enter key is consumed so no line break is inserted.
            int keyCode = event == null ? KeyEvent.KEYCODE_UNKNOWN : event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        }
    };

    /**
     * 初始化传递数据
     */
    private void initData() {
        Intent intent = getIntent();
        publishEntity = (PublishCouseEntity) intent.getSerializableExtra("IntentData");
    }


    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_2));
        setTitleRight("下一步");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // The base handler runs before validation, so it still runs when the input is rejected.
        super.onClickRight();
        if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            showMessage("请输入课程名称!");
            return;
        }
        if (TextUtils.isEmpty(mIntroduce.getText().toString().trim())) {
            showMessage("请输入课程详细介绍!");
            return;
        }
        if (TextUtils.isEmpty(mTarget.getText().toString().trim())) {
            showMessage("请输入课程目标!");
            return;
        }
        // Trimmed values are stored, so a name with leading or trailing spaces reaches the next
        // screen without them.
        publishEntity.course_name = mName.getText().toString().trim();
        publishEntity.course_des = mIntroduce.getText().toString().trim();
        publishEntity.goal = mTarget.getText().toString().trim();
        Intent intent = new Intent(EditCourseActivity.this, EditCoursepriceActivity.class);
        intent.putExtra("IntentData", publishEntity);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the touched field can scroll, the parent is told not to intercept, so the drag
        // scrolls the text. On ACTION_UP the request is released, so the outer view handles
        // touches again. Returning false keeps the EditText's own handling.
        if ((v.getId() == R.id.et_name && canVerticalScroll(mName)) || (v.getId() == R.id.et_introduce && canVerticalScroll(mIntroduce)) || (v.getId() == R.id.et_target && canVerticalScroll(mTarget))) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * EditText竖直方向能否够滚动
     *
     * @param editText 须要推断的EditText
     * @return true：能够滚动   false：不能够滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        // 滚动的距离
        int scrollY = editText.getScrollY();
        // 控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        // 控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // 控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;
        // A difference of 0 means the text exactly fills the visible area, so there is nothing to
        // scroll.
        if (scrollDifference == 0) {
            return false;
        }
        // For example, with text 300 tall in a 200 visible area the difference is 100, so scrollY
        // 0 gives 0 < 99 and the field reports it can scroll. With text 150 tall in 200 the
        // difference is -50, and scrollY 0 gives false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
