/*
 * Shows a horizontal, scrollable strip of students taken from the parent MarkPaperDetailActivity,
 * highest row number first, with a search box that jumps to one row number and highlights it.
 * refreshRecord copies students whose status is above zero into a SparseArray keyed by row_index,
 * and the adapter reads that array in reverse. Search, clear and refresh all set mSearchRowIndex,
 * which each bound item compares with its own row_index to pick its background. Tapping an item
 * passes its student back to the activity.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;

public class MarkRecordPanel extends FrameLayout {
    /**
     * Keyed by row_index, so entries stay sorted by ascending row number and a repeated row number
     * replaces the earlier student.
     */
    private SparseArray<MarkPaperStudentListResponse.Student> mStudentList = new SparseArray<>();
    private EditText mSearchText;
    private ImageView mClearImage;
    /**
     * Row number of the highlighted item. Search sets it, and clear and refresh reset it to 0,
     * which removes the highlight from every row whose index is not 0.
     */
    private int mSearchRowIndex;
    private RecyclerView mMarkRecordRecyclerView;
    private MarkRecordAdapter mAdapter;
    private MarkPaperDetailActivity mParentActivity;

    public MarkRecordPanel(MarkPaperDetailActivity mParentActivity) {
        super(mParentActivity);
        this.mParentActivity = mParentActivity;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mark_record_panel, null);
        mSearchText = (EditText) view.findViewById(R.id.text_search_problem_num);
        // Applies the filter defined at the end of the class, which drops typed single spaces and
        // newlines.
        mSearchText.setFilters(new InputFilter[]{filter});
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the box holds text. mClearImage is assigned
                // further down, which works because no text change happens before then.
                if (TextUtils.isEmpty(mSearchText.getText().toString())) {
                    mClearImage.setVisibility(INVISIBLE);
                } else {
                    mClearImage.setVisibility(VISIBLE);
                }
            }
        });

        mClearImage = (ImageView) view.findViewById(R.id.img_clear);
        mClearImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also drops the highlight; notifyDataSetChanged rebinds the
                // items so they repaint with the unselected background.
                mSearchText.setText("");
                mSearchRowIndex = 0;
                mAdapter.notifyDataSetChanged();
            }
        });

        View mSearchImage = view.findViewById(R.id.img_search);
        mSearchImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mSearchText.getText().toString())) {
                    mParentActivity.showMessage("请输入阅卷序号");
                } else {
                    int selectRow;
                    try {
                        // Any text that is not an integer is reported as a row number that was not
                        // found.
                        selectRow = Integer.parseInt(mSearchText.getText().toString());
                    } catch (NumberFormatException e) {
                        mParentActivity.showMessage("找不到该阅卷序号，请重试!");
                        return;
                    }
                    int selectIndex = -1;
                    // SparseArray keys are unique, so at most one entry matches. The match is
                    // turned into an adapter position by reversing the index. Example: keys 3, 5
                    // and 8 with a search for 5 give i = 1 and position 3 - 1 - 1 = 1.
                    for (int i = 0; i < mStudentList.size(); i++) {
                        if (selectRow == mStudentList.valueAt(i).row_index) {
                            selectIndex = mStudentList.size() - 1 - i;
                            mSearchRowIndex = mStudentList.valueAt(i).row_index;
                        }
                    }
                    if (selectIndex != -1) {
                        mMarkRecordRecyclerView.scrollToPosition(selectIndex);
                        // Rebinding makes each holder compare its row with the new
                        // mSearchRowIndex, so the found item is highlighted and the old one is
                        // not.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mParentActivity.showMessage("找不到该阅卷序号，请重试!");
                    }
                }
            }
        });

        mMarkRecordRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_mark_record);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mMarkRecordRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MarkRecordAdapter();
        mMarkRecordRecyclerView.setAdapter(mAdapter);

        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Rebuilds the list from the activity's current students, keeping only those with status above
     * zero. It also empties the search box and scrolls back to the first position, which holds the
     * highest row number.
     */
    public void refreshRecord() {
        mSearchText.setText("");
        mSearchRowIndex = 0;
        mStudentList.clear();
        for (int i = 0; i < mParentActivity.getStudentList().size(); i++) {
            MarkPaperStudentListResponse.Student student = mParentActivity.getStudentList().valueAt(i);
            if (student.status > 0) {
                mStudentList.put(student.row_index, student);
            }
        }
        mMarkRecordRecyclerView.scrollToPosition(0);
        mAdapter.notifyDataSetChanged();
    }

    private class MarkRecordAdapter extends RecyclerView.Adapter<MarkRecordViewHolder> {

        @Override
        public MarkRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_record, parent, false);
            return new MarkRecordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MarkRecordViewHolder holder, int position) {
            // Reverses the sorted SparseArray so position 0 shows the largest row_index. This must
            // stay in step with the index reversal in the search handler.
            holder.setContent(mStudentList.valueAt(mStudentList.size() - 1 - position));
        }

        @Override
        public int getItemCount() {
            return mStudentList.size();
        }

    }

    private class MarkRecordViewHolder extends RecyclerView.ViewHolder {
        private MarkPaperStudentListResponse.Student mStudent;
        private View mItemView;
        private TextView mNumText;
        private TextView mScoreText;

        public MarkRecordViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends whichever student was bound most recently. Holders are recycled, so
                    // that is the one currently shown in this item.
                    mParentActivity.toStudentStudent(mStudent);
                }
            });
            mNumText = (TextView) itemView.findViewById(R.id.text_record_num);
            mScoreText = (TextView) itemView.findViewById(R.id.text_record_score);
        }

        public void setContent(MarkPaperStudentListResponse.Student student) {
            mStudent = student;
            mNumText.setText(String.valueOf(student.row_index));
            switch (student.status) {
                case 0:
                    // Whole-number scores lose their decimal part: 12.0 shows as "12分" while 12.5
                    // shows as "12.5分".
                    if (student.score - ((int) student.score) == 0) {
                        mScoreText.setText((int) student.score + "分");
                    } else {
                        mScoreText.setText(student.score + "分");
                    }
                    mScoreText.setTextColor(mParentActivity.getResources().getColor(R.color.colorBlackSecond));
                    break;
                case 1:
                    if (student.score - ((int) student.score) == 0) {
                        mScoreText.setText((int) student.score + "分");
                    } else {
                        mScoreText.setText(student.score + "分");
                    }
                    mScoreText.setTextColor(mParentActivity.getResources().getColor(R.color.colorBlackSecond));
                    break;
                // Status 2 shows a fixed red label instead of a score. Any other status leaves the
                // score text as the last binding of this recycled view set it.
                case 2:
                    mScoreText.setText("问题卷");
                    mScoreText.setTextColor(mParentActivity.getResources().getColor(R.color.colorRed));
                    break;
                default:
                    break;
            }

            // The highlight follows mSearchRowIndex rather than the item's position, so it stays
            // on the found row after scrolling and rebinding.
            if (mSearchRowIndex == student.row_index) {
                mItemView.setBackgroundResource(R.drawable.bg_mark_record_select);
            } else {
                mItemView.setBackgroundResource(R.drawable.bg_mark_record);
            }
        }


    }

    /**
     * Returning "" discards an inserted chunk that is exactly one space or a newline. Returning
     * null keeps the input as typed, so pasted text that contains spaces along with other
     * characters still gets through.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int arg1, int arg2,
                                   Spanned arg3, int arg4, int arg5) {
            if (source.equals(" ") || source.toString().contentEquals("\n")) {
                return "";
            }
            return null;
        }
    };

}
