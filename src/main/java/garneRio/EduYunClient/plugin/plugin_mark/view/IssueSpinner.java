/*
 * Narrows a generic dropdown's item choice to issue types: when the base spinner reports a chosen
 * item, the registered listener receives it only if it is a GetIssueResponse.IssueType.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.util.AttributeSet;

import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;

/**
 * 说明：问题卷类型的下拉选择框（适配器为 IssueAdapter，选中后显示类型名称），
 * 并回调 onItemClickListener.onClick(问题类型)。
 */
public class IssueSpinner extends BetterSpinner {

    public interface onItemClickListener {
        void onClick(GetIssueResponse.IssueType issueType);
    }

    private onItemClickListener mIssueClickListener;

    public IssueSpinner(Context context) {
        super(context);
    }

    public IssueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IssueSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mIssueClickListener = listener;
    }

    @Override
    protected void onItemChosen(int position, Object item) {
        // Items of any other type, or a choice made before a listener is set, are dropped without
        // notice, and the position is not passed on.
        if (mIssueClickListener != null && item instanceof GetIssueResponse.IssueType) {
            mIssueClickListener.onClick((GetIssueResponse.IssueType) item);
        }
    }
}
