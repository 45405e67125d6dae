/*
 * Keeps the honour list of a teacher's certification form and an agreement checkbox. The rows
 * shown come from Common.authEntity.rs, which the adapter receives, and the shared list is changed
 * directly with AddHonorActivity results before notifyDataSetChanged is called. Tapping a row
 * stores its index in mPosition before the editor opens, and onActivityResult uses that index to
 * replace or remove the entry. Checkbox changes go to the registered OnCheckedListener, and the
 * protocol text opens the agreement URL in a web view.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.HonorAdapter;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnCheckedListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddHonorActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 荣誉奖状
 */
public class FragmentStepFive extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TeacherDetailEntity teacher;
    private LinearLayout mAdd_honor;
    /**
     * Request codes for startActivityForResult; onActivityResult tells a new entry from an edit of
     * an existing row by these values.
     */
    private static final int ADD_HONOR = 0xabb3;
    private static final int EDIT_HONOR = 0xabb4;
    private ListView mLv;
    private HonorAdapter mAdapter;
    /**
     * Index in Common.authEntity.rs of the entry sent to the editor; it is saved and restored so
     * the result still finds it after the fragment is recreated.
     */
    private int mPosition;
    private Activity activity;
    private CheckBox check_box_protocol;
    private TextView tv_protocol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults to 0 when the key is absent.
            mPosition = savedInstanceState.getInt("honor_position", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("honor_position", mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment5, container, false);
        // getArguments() must be non-null, so the fragment has to be created with a bundle holding
        // "auth".
        teacher = (TeacherDetailEntity) getArguments().getSerializable("auth");
        initTitle(view);
        // Runs after initTitle because it uses mLv, which initTitle looks up.
        initData();
        return view;
    }

    public void initTitle(View view) {
        mAdd_honor = (LinearLayout) view.findViewById(R.id.add_honor);
        check_box_protocol = (CheckBox) view.findViewById(R.id.check_box_protocol);
        tv_protocol = (TextView) view.findViewById(R.id.tv_protocol);
        mAdd_honor.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        check_box_protocol.setOnCheckedChangeListener(this);
        mLv = (ListView) view.findViewById(R.id.lv);
    }

    private void initData() {
        if (Common.authEntity.rs == null) {
            // Created on first use so the adapter and the later add and remove calls always have a
            // list to work on.
            Common.authEntity.rs = new ArrayList<>();
        }
        mAdapter = new HonorAdapter(getActivity(), Common.authEntity.rs);
        // The list is made visible here only when it already has entries; when it is empty it
        // keeps the layout's visibility until an add succeeds.
        if (!ListUtil.isEmpty(Common.authEntity.rs)) {
            mLv.setVisibility(View.VISIBLE);
        }
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AddHonorActivity.class);
                intent.putExtra("honor", Common.authEntity.rs.get(position));
                // Stored before launching so the EDIT_HONOR result removes or replaces this same
                // row.
                mPosition = position;
                startActivityForResult(intent, EDIT_HONOR);
            }
        });
    }

    public void setActivity(Activity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_honor:
                // Opens the editor with no extras; the entry it returns is appended in the
                // ADD_HONOR branch.
                startActivityForResult(new Intent(getActivity(), AddHonorActivity.class), ADD_HONOR);
                break;
            case R.id.tv_protocol:
                ActivityWebIntentData mActivityWebIntentData = new ActivityWebIntentData();
                // Nothing happens when no agreement URL is set; the title comes from the activity
                // given to setActivity, which must be called before this click.
                if (!StringFormatUtil.isStringEmpty(Common.authEntity.agreement)) {
                    mActivityWebIntentData.url = Common.authEntity.agreement;
                    mActivityWebIntentData.title = activity.getResources().getString(R.string.teacher_protocol);
                    WebViewActivity.webActivity(getActivity(), mActivityWebIntentData);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK leave the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_HONOR:
                    if (data != null) {
                        RewardResult mRewardResult = (RewardResult) data.getSerializableExtra("RewardResult");
                        // The list is shown again here in case it was hidden while empty.
                        Common.authEntity.rs.add(mRewardResult);
                        mLv.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case EDIT_HONOR:
                    if (data != null) {
                        // With no "type" extra the default -1 matches neither branch, so the list
                        // stays as it is and the view is only refreshed.
                        int editType = data.getIntExtra("type", -1);
                        //删除
                        if (editType == 0) {
                            Common.authEntity.rs.remove(mPosition);
                        //            编辑
                        } else if (editType == 1) {
                            RewardResult mRewardResult = (RewardResult) data.getSerializableExtra("RewardResult");
                            // Remove then insert at the same index keeps the order: replacing
                            // index 2 in a list of 4 leaves the new entry at index 2 and the size
                            // at 4.
                            Common.authEntity.rs.remove(mPosition);
                            Common.authEntity.rs.add(mPosition, mRewardResult);
                        }
                        // Hides the list once its last entry has been deleted.
                        if (ListUtil.isEmpty(Common.authEntity.rs)) {
                            mLv.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * May stay null, in which case a checkbox change goes nowhere.
     */
    private OnCheckedListener listener;
    public void setProtocolListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_box_protocol:
                if (listener != null) {
                    listener.onChecked(isChecked);
                }
                break;
        }
    }
}
