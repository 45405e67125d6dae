/*
 * Keeps the teaching-experience list of the certification form, Common.authEntity.esp, in step
 * with AddTeachingExpenenceActivity. Tapping the add row opens the editor empty; tapping a row
 * opens it with that EducationSpResult and records the row index in mPosition, which is kept
 * through instance-state saving. When the editor returns OK, the result appends, replaces or
 * removes an entry in the shared list, and then the adapter is told to redraw.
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
import android.widget.LinearLayout;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.AuthFourAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddTeachingExpenenceActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 个人经历
 */
public class FragmentStepFour extends Fragment implements View.OnClickListener {
    private TeacherDetailEntity teacher;
    private LinearLayout mAdd_expenence_ll;
    /**
     * Request codes that let onActivityResult tell a new entry from an edit of an existing row.
     */
    private static final int ADD_EDU_EX = 0x00F1;
    private static final int EDIT_EDU_EX = 0x00F2;
    private AuthFourAdapter mAdapter;
    /**
     * Row index of the entry now in the editor; the EDIT_EDU_EX result applies to this index.
     */
    private int mPosition;
    private NoScrollListView mLv;
    private Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment4, container, false);
        teacher = (TeacherDetailEntity) getArguments().getSerializable("auth");
        initTitle(view);
        // Must follow initTitle, which looks up the mLv used here.
        initData();
        return view;
    }

    public void initTitle(View view) {
        mAdd_expenence_ll = (LinearLayout) view.findViewById(R.id.add_expenence);
        mAdd_expenence_ll.setOnClickListener(this);
        mLv = (NoScrollListView) view.findViewById(R.id.lv);
    }

    private void initData() {
        if (Common.authEntity.esp == null) {
            // Created on first use so an add always has a list to append to.
            Common.authEntity.esp = new ArrayList<>();
        }
        mAdapter = new AuthFourAdapter(getContext(), Common.authEntity.esp);
        // The list is shown only when it already has data; when empty it keeps the layout's
        // visibility.
        if (!ListUtil.isEmpty(Common.authEntity.esp)) {
            mLv.setVisibility(View.VISIBLE);
        }
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AddTeachingExpenenceActivity.class);
                intent.putExtra("EducationSpResult", Common.authEntity.esp.get(position));
                // Stored before launching so the result branch knows which row to replace or
                // remove.
                mPosition = position;
                startActivityForResult(intent, EDIT_EDU_EX);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored so an edit result that arrives after recreation still targets the chosen
            // row.
            mPosition = savedInstanceState.getInt("mPosition", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPosition", mPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_expenence:
                // Opens the editor with no extras; the entry it returns is appended in the
                // ADD_EDU_EX branch.
                startActivityForResult(new Intent(getActivity(), AddTeachingExpenenceActivity.class), ADD_EDU_EX);
                break;
        }
    }

    public void setActivity(Activity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_EDU_EX:
                    // Reads the entry under the same "EducationSpResult" key that the row-tap path
                    // uses to send an entry for editing.
                    EducationSpResult educationSpResult = (EducationSpResult) data.getSerializableExtra("EducationSpResult");
                    Common.authEntity.esp.add(educationSpResult);
                    mLv.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case EDIT_EDU_EX:
                    // Type 0 deletes and 1 replaces; with no "type" extra the default -1 leaves
                    // the list unchanged and only refreshes the view.
                    int editType = data.getIntExtra("type", -1);
                    //删除
                    if (editType == 0) {
                        Common.authEntity.esp.remove(mPosition);
                        //            编辑
                    } else if (editType == 1) {
                        EducationSpResult educationSpResult1 = (EducationSpResult) data.getSerializableExtra("EducationSpResult");
                        // Removing and then inserting at mPosition keeps the order: replacing
                        // index 1 of [A,B,C] gives [A,B',C].
                        Common.authEntity.esp.remove(mPosition);
                        Common.authEntity.esp.add(mPosition, educationSpResult1);
                    }
                    // Hides the list once its last entry has been removed.
                    if (ListUtil.isEmpty(Common.authEntity.esp)) {
                        mLv.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
