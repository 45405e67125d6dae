/*
 * Shows one school chosen from the search list, with its address, name, ID and a partly masked
 * first contact, and lets the user go on to join it. The confirm button branches on the class ID
 * carried in the intent. A value of 0 leads to choosing classes for the school, and any other
 * value goes straight to the application screen with that single class ID. A static needShut flag
 * lets the screen finish itself on its next resume.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassEnterSchoolSearchResultActivity extends BaseTitleActivity {

    private TextView addr,schoolname,id,contact, confirm;
    private ActivityClassSchoolEnterSearchResultIntentData intentData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_school_search_result);
        getIntentData();
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassSchoolEnterSearchResultIntentData) getIntent().getSerializableExtra("IntentData");
        // Only the first contact is used. When it is longer than six characters, four characters
        // from its middle become ****. For a 13-character entry, (13-2)/2 is 5, so characters 0 to
        // 4 stay, then **** follows, then everything from index 9.
        if (intentData.schoolOwnerBeans != null && intentData.schoolOwnerBeans.size() > 0 )
            if(!TextUtils.isEmpty(intentData.schoolOwnerBeans.get(0).toString())){
                if(intentData.schoolOwnerBeans.get(0).toString().length() > 6) {
                int contentLength = intentData.schoolOwnerBeans.get(0).trim().toString().length();
                tel = intentData.schoolOwnerBeans.get(0).trim().toString().substring(0, (contentLength - 2) / 2) + "****" + intentData.schoolOwnerBeans.get(0).trim().toString().substring((contentLength - 2) / 2 + 4);
                }
            }
    }

    private void init() {
        addr = findViewById(R.id.class_school_search_result_addr);
        schoolname = findViewById(R.id.class_school_search_result_schoolname);
        id = findViewById(R.id.class_school_search_result_id);
        contact = findViewById(R.id.class_school_search_result_contact);
        confirm = findViewById(R.id.class_school_search_result_comfirm);
        confirm.setOnClickListener(mUnDoubleClickListener);
        addr.setText(intentData.schoolAddr);
        // With no contacts the field is blanked. Otherwise it shows tel, which is assigned only in
        // the masking branch of getIntentData.
        if(intentData.schoolOwnerBeans == null || intentData.schoolOwnerBeans.size() == 0){
            contact.setText("");
        }else{
            contact.setText(tel);
        }
        schoolname.setText(intentData.schoolName);
        // The school ID is prefixed with "No." for display.
        id.setText("No." + intentData.schoolID);
    }

    String tel;

    /**
     * Static, so it is shared across instances. onResume clears it before finishing, so one
     * setNeedShut(true) closes one resumed screen.
     */
    private static boolean needShut;

    @Override
    public void onResume() {
        super.onResume();
        if (needShut) {
            needShut = false;
            finish();
        }
    }

    public static void setNeedShut(boolean needShut) {
        ClassEnterSchoolSearchResultActivity.needShut = needShut;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_school_search_result_comfirm:
                        // With classID 0 the user goes on to class selection for this school.
                        // Otherwise the single class ID is passed as the string extra classIds,
                        // which the apply screen reads with getStringExtra.
                        if (intentData.classID == 0) {
                            Intent intent = new Intent(ClassEnterSchoolSearchResultActivity.this, ClassEnterSchoolSelectClassActivity.class);
                            intent.putExtra("schoolID", intentData.schoolID);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ClassEnterSchoolSearchResultActivity.this, ClassEnterSchoolApplyActivity.class);
                            intent.putExtra("classIds", "" + intentData.classID);
                            intent.putExtra("schoolID", intentData.schoolID);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_enter_school_search_result));
        setDefaultBack();
    }
}
