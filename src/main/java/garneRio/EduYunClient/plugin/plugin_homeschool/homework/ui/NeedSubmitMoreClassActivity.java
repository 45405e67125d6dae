/*
 * Shows per-grade, per-class results for one sent homework message, identified by the int extra
 * "IntentData". onCreate reads that id, builds the views and starts getMutiClassList. That
 * request's callback writes an HTML summary line, picks the title and swaps the grade list into
 * the field that MoreClassAdapter reads on every call. Tapping a class row opens
 * NeedSubmitLookResultActivity for that message and class. The right title button sends a reminder
 * through allRemaid for the same message.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkMutiClassEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkRemaidEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NeedSubmitMoreClassActivity extends BaseTitleActivity {

    private TextView tv_aside;
    private TextView no_info;
    private ExpandableListView elv_lookresult;
    /**
     * Starts as an empty list so the adapter, attached before the request finishes, reports zero
     * groups; the callback later replaces the reference rather than filling this list.
     */
    private List<HomeworkMutiClassEntity.HomeworkGrade> list = new ArrayList<>();
    private MoreClassAdapter moreClassAdapter;
    /**
     * Message id from the "IntentData" extra, 0 when absent; it keys the class request, the
     * reminder request and the result screen opened on a child click.
     */
    private int mes_send_id;
    /**
     * class_id and uid_child are never changed in this class, so allRemaid always sends 0 for
     * both.
     */
    private int class_id = 0;
    private int uid_child = 0;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("全部提醒");
    }


    @Override
    public void onClickRight() {
        super.onClickRight();
        allRemaid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before getMutiClassList, which sends it, and before any child click can forward it.
        mes_send_id = getIntent().getIntExtra("IntentData", 0);
        // The layout must be set before initView, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.activity_needsubmit_moreclass);
        initView();
        getMutiClassList();
    }

    private void initView() {
        tv_aside = (TextView) findViewById(R.id.tv_aside);
        no_info = (TextView) findViewById(R.id.no_info);
        elv_lookresult = (ExpandableListView) findViewById(R.id.elv_lookresult);
        // The adapter is attached while list is still empty; the request callback fills it later
        // and calls notifyDataSetChanged.
        moreClassAdapter = new MoreClassAdapter();
        elv_lookresult.setAdapter(moreClassAdapter);
        elv_lookresult.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions index straight into list and each grade's class_list,
                // so the tapped class's class_id goes to the result screen along with the message
                // id.
                startActivity(new Intent(NeedSubmitMoreClassActivity.this, NeedSubmitLookResultActivity.class)
                        .putExtra("IntentData", mes_send_id)
                        .putExtra("class_id", list.get(groupPosition).class_list.get(childPosition).class_id));
                // Returning false leaves the click unconsumed, so the list still runs its default
                // child-click handling.
                return false;
            }
        });
    }

    private void getMutiClassList() {
        HomeworkMutiClassEntity.getMutiClass(this, mes_send_id, new OnNetRequestListener<HomeworkMutiClassEntity>() {
            @Override
            public void onRequest(HomeworkMutiClassEntity result, String message) {
                // A null result hides the whole data layout and shows the empty view with the
                // server message instead.
                if (result == null) {
                    findViewById(R.id.layout_data).setVisibility(View.GONE);
                    no_info.setVisibility(View.VISIBLE);
                    showMessage(message);
                    return;
                }
                // need_commit 1 selects the submitted, unsubmitted and marked wording; any other
                // value reuses all, did and didnot as sent, viewed and not-viewed counts. For
                // example all 30, did 25, didnot 5 and marked 10 appear as the orange numbers 30,
                // 25, 5 and 10 between the grey labels.
                if (result.need_commit == 1) {
                    setTitleMiddle("查看结果");
                    String html = "<html><font size=\"14\" color=\"#ff565656\">总计：</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + result.all + "</font>"
                            + "<font size=\"14\" color=\"#ff565656\">人，</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + result.did + "</font>"
                            + "<font size=\"14\" color=\"#ff565656\">人已提交答题结果，</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + result.didnot + "</font>"
                            + "<font size=\"14\" color=\"#ff565656\">人未提交。您已批注</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + result.marked + "</font>"
                            + "<font size=\"14\" color=\"#ff565656\">人。</html>";
                    tv_aside.setText(Html.fromHtml(html));
                } else {
                    setTitleMiddle("查看统计");
                    String html = "<html><font size=\"14\" color=\"#ff565656\">总计发送：</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + result.all + "</font>"
                            + "<font size=\"14\" color=\"#ff565656\">人，</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + result.did + "</font>"
                            + "<font size=\"14\" color=\"#ff565656\">人已查看，</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + result.didnot + "</font>"
                            + "<font size=\"14\" color=\"#ff565656\">人未查看。</html>";
                    tv_aside.setText(Html.fromHtml(html));
                }
                // With no grades the empty view is shown but layout_data stays visible, so the
                // summary written above remains, and list keeps its previous contents.
                if (result.grade_list.size() == 0) {
                    no_info.setVisibility(View.VISIBLE);
                    showMessage(message);
                    return;
                }
                // Reassigning the field is enough because every adapter method reads list afresh
                // on each call.
                list = result.grade_list;
                moreClassAdapter.notifyDataSetChanged();
            }
        });
    }

    //全部提醒
    private void allRemaid() {
        // The callback ignores the Integer result; it only calls dismissLoad and shows the server
        // message.
        HomeworkRemaidEntity.getHomeworkRemaid(this, mes_send_id, class_id, uid_child, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer result, String message) {
                dismissLoad();
                showMessage(message);
            }
        });
    }


    /**
     * Two-level adapter over list: groups are grades showing their own count, and children are
     * that grade's classes showing name and count.
     */
    class MoreClassAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).class_list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are simply their positions.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).class_list.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SubItemHolder holder;
            // Rows are inflated once and reused through the tag holder; person2 is hidden only at
            // inflation, which holds because a recycled row keeps its visibility.
            if (convertView == null) {
                holder = new SubItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_teacher_lv2, parent, false);
                holder.teacher = (TextView) convertView.findViewById(R.id.statistics_item_name);
                holder.item_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = ((SubItemHolder) convertView.getTag());
            }
            // Text is rebound on every call, since a recycled row may still show another class's
            // data.
            holder.teacher.setText(list.get(groupPosition).class_list.get(childPosition).class_name);
            holder.item_number.setText(String.valueOf(list.get(groupPosition).class_list.get(childPosition).count));

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
                holder.subject = (TextView) convertView.findViewById(R.id.statistics_item_name);
                holder.arrow = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                holder.subject_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // count goes through String.valueOf because setText with an int would be read as a
            // string resource id.
            holder.subject_number.setText(String.valueOf(list.get(groupPosition).count));
            holder.subject.setText(list.get(groupPosition).grade_name);
            // The arrow drawable follows isExpanded on each bind, so it switches whenever the
            // group is drawn open or closed.
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                holder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true for the child click listener set in initView to be called.
            return true;
        }

        /**
         * Holders cache looked-up views so findViewById runs only when a row is first inflated.
         */
        class GroupHolder {
            private TextView subject;
            private TextView subject_number;
            private ImageView arrow;
        }

        class SubItemHolder {
            private TextView teacher;
            private TextView item_number;
        }
    }
}
