/*
 * Shows a paged list of schools for one major, chosen by three ids read from the fragment
 * arguments, inside a pull-to-refresh view. onCreateView builds the views, binds the adapter to
 * the shared schoollist and asks for the first page. Pulling down calls
 * getMajorDetailSchoolData(false) and pulling up calls it with true. Each reply is appended to
 * schoollist, and the last row's order_id is kept in last_order_id so the next load-more goes on
 * from there. An empty first result replaces the list with the no-data label.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorSchoolListAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailSchoolListResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class MajorDetailsMiddleFragment extends BaseFragment {
    private View view;
    private XRefreshView xv_school;
    private RecyclerView rv_major_schoollist;
    /**
     * Holds a reference to schoollist, so rows reach the screen by changing that list and then
     * notifying this adapter.
     */
    private MajorSchoolListAdapter MLAadapter;
    private TextView nodata;
    private List<MajorDetailSchoolListResult.MajorSchool> schoollist = new ArrayList<>();
    private int page_size;
    private int major_p_id;
    private int major_s_id;
    private int major_id;
    /**
     * Paging cursor: 0 means start from the beginning, and after each non-empty reply it becomes
     * the order_id of the last loaded school.
     */
    private int last_order_id;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_marjor_middle_view,container,false);
        initView();
        setAdapter();
        getMajorDetailSchoolData(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be set before attach, and getInt returns 0 for any id key that is absent.
        Bundle bundle = getArguments();
        major_p_id =bundle.getInt("major_p_id");
        major_s_id =bundle.getInt("major_s_id");
        major_id =bundle.getInt("major_id");
    }

    public void initView(){
        xv_school =view.findViewById(R.id.xv_school);
        rv_major_schoollist =view.findViewById(R.id.rv_major_schoollist);
        nodata =view.findViewById(R.id.nodata);
        xv_school.setPullLoadEnable(true);
        xv_school.setPullRefreshEnable(true);
        xv_school.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
        xv_school.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
        xv_school.setNestedScrollView(rv_major_schoollist);
        xv_school.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                getMajorDetailSchoolData(false);
            }

            @Override
            public void onLoadMore() {
                getMajorDetailSchoolData(true);

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

    }
    /**
     * Also called after data arrives to rebuild the adapter and show the list again after the
     * no-data state.
     */
    public void setAdapter(){
        nodata.setVisibility(View.GONE);
        xv_school.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager =new LinearLayoutManager(getContext());
        rv_major_schoollist.setLayoutManager(layoutManager);
        MLAadapter = new MajorSchoolListAdapter(getContext(),schoollist);
        rv_major_schoollist.setAdapter(MLAadapter);
    }
    private void getMajorDetailSchoolData(final boolean loadMore) {
        // Ends any running header or footer animation first, so the early return when there is no
        // network does not leave it spinning.
        xv_school.stopRefresh();
        xv_school.stopLoadMore();
        if (!Utility.isNetworkAvailable(getContext())) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        if(loadMore){
            page_size=10;
        }else{
            // A refresh asks again for as many rows as were showing, starting over. For example,
            // 30 loaded rows give page_size 30 with cursor 0, and the list is emptied before the
            // reply arrives.
            page_size=schoollist.size();
            last_order_id = 0;
            schoollist.clear();
            MLAadapter.notifyDataSetChanged();
        }
        MajorDetailSchoolListResult.getMajorDetailSchoolList(getContext(),major_p_id, major_s_id,last_order_id,  major_id,0,page_size, new OnResultListener<MajorDetailSchoolListResult>() {
            @Override
            public void onResult(MajorDetailSchoolListResult object, String e) {
                dismissLoad();
                if (object!= null && object.list != null && object.list.size()>0) {
                    final int length = object.list==null?0:object.list.size();
                    // Fewer than 10 rows marks the end of the data; for example, 7 rows turn off
                    // further load-more.
                    xv_school.loadCompleted(length < 10);
                    final int start = schoollist.size();
                    schoollist.addAll(object.list);
                    // Inserted rows are announced only when appending, for example 10 rows shown
                    // and 7 arrive, so rows 10 to 16 are inserted. For the first page start is 0,
                    // and setAdapter below redraws the whole list.
                    if (start > 0) {
                        final int insert_start = start;
                        MLAadapter.notifyItemRangeInserted(insert_start, length);
                    }
                    if (last_order_id == 0) {
                        setAdapter();
                    }
                    last_order_id = schoollist.get(schoollist.size()-1).order_id;
                }else{
                    // An empty reply keeps any existing rows and their cursor, and the no-data
                    // label appears only when there are no rows at all.
                    if (schoollist.size() != 0) {
                        last_order_id = schoollist.get(schoollist.size()-1).order_id;
                        setAdapter();
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        xv_school.setVisibility(View.GONE);
                    }
                }
            }
        });

    }
}
