/*
 * Shows score-line entries for one school and lets the user filter them by province and by subject
 * type. onCreateView builds a PointLineRequest from the school id, initView wires the list and two
 * selector layouts, and initData fetches a PointLineResult and refills the shared list. The
 * response's province_id and type_id are written back into the request, and its province and type
 * options feed the pop-up selectors. Picking an option changes one id in the request and calls
 * initData again, so each selection is a fresh fetch.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.FractionallineAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.PointLineRequest;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 分数线
 */
public class CollegeMarkLineFragment extends Fragment implements View.OnClickListener {
    private SchoolListResult.SchoolLib schoolLib;
    private View left_layout;
    private TextView markline_left;
    private View right_layout;
    private TextView markline_right;
    private RecyclerView markline_recy;
    private FractionallineAdapter fractionallineAdapter;
    /**
     * The same list instance is handed to FractionallineAdapter in initView, so initData clears
     * and refills it in place. Replacing it would leave the adapter showing the old list.
     */
    private List<PointLineResult.PointLine> list = new ArrayList<>();
    private TextView nodata;
    /**
     * Carries the school id plus the current province_id and type_id. It persists across fetches,
     * so each new request keeps the other filter.
     */
    private PointLineRequest pointLineRequest;
    /**
     * Last successful response. It stays null until the first fetch succeeds, which keeps the
     * selectors closed until then.
     */
    private PointLineResult result;

    private CollegeDetailsActivity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a CollegeDetailsActivity; any other activity makes this cast throw. Its
        // showMessage and getTitleBar are used later.
        this.context = (CollegeDetailsActivity) context;
    }

    public static CollegeMarkLineFragment newInstance(SchoolListResult.SchoolLib lib) {
        Bundle args = new Bundle();
        args.putSerializable("college_data", lib);
        CollegeMarkLineFragment fragment = new CollegeMarkLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_college_major_view, container, false);
        Bundle args = getArguments();
        // Reads the key newInstance wrote; the fragment must be built through newInstance, or args
        // is null here.
        schoolLib = (SchoolListResult.SchoolLib) args.getSerializable("college_data");
        pointLineRequest = new PointLineRequest();
        pointLineRequest.id = schoolLib.id;

        // initView must run first because the fetch callback touches the views and the adapter it
        // creates.
        initView(view);
        initData();
        return view;
    }

    /**
     * 分数线
     */
    private void initData() {
        // With no network the method shows a message and returns before any request, leaving the
        // list and labels as they were.
        if (!Utility.isNetworkAvailable(context)) {
            context.showMessage("网络异常");
            return;
        }
        PointLineResult.getPointLine(getContext(), pointLineRequest, new PointLineResult.onPointLineListener() {
            @Override
            public void onPointLine(PointLineResult pointLineResult, long code, String reason) {
                // A null result shows the callback's reason, and a non-positive code shows the
                // result's own reason. In both cases the list keeps its old rows.
                if (pointLineResult != null) {
                    if (code > 0) {
                        result = pointLineResult;
                        if (!ListUtil.isEmpty(list)) {
                            list.clear();
                        }
                        // addAll is skipped if the server returns a null list. The isEmpty check
                        // further down runs only after this line.
                        if (pointLineResult.list != null) {
                            list.addAll(pointLineResult.list);
                        }

                        // Adopting the ids the server answered with means the next request, for
                        // example after picking a new type, still carries the province the server
                        // chose.
                        pointLineRequest.province_id = pointLineResult.province_id;
                        pointLineRequest.type_id = pointLineResult.type_id;
                        // Empty names leave the labels unchanged.
                        if (!TextUtils.isEmpty(pointLineResult.province_name)) {
                            markline_left.setText(pointLineResult.province_name);
                        }
                        if (!TextUtils.isEmpty(pointLineResult.type_name)) {
                            markline_right.setText(pointLineResult.type_name);
                        }

                        // Visibility follows the server list, so an empty list hides the recycler
                        // and shows the nodata label.
                        if (ListUtil.isEmpty(pointLineResult.list)) {
                            markline_recy.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            markline_recy.setVisibility(View.VISIBLE);
                        }

                    } else {
                        context.showMessage(pointLineResult.reason);
                    }
                } else {
                    context.showMessage(reason);
                }
                // Runs on every outcome, including errors, so the adapter always reflects the
                // list's current contents.
                fractionallineAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化
     */
    private void initView(View view) {
        left_layout = view.findViewById(R.id.college_province_layout);
        markline_left = (TextView) view.findViewById(R.id.college_province_tv);
        right_layout = view.findViewById(R.id.college_science_layout);
        markline_right = (TextView) view.findViewById(R.id.college_science_tv);
        markline_recy = (RecyclerView) view.findViewById(R.id.markline_recycler);
        nodata = (TextView) view.findViewById(R.id.nodata_markline);
        // Both layouts route to onClick, which tells them apart by view id.
        left_layout.setOnClickListener(this);
        right_layout.setOnClickListener(this);
        markline_recy.setLayoutManager(new LinearLayoutManager(getContext()));
        fractionallineAdapter = new FractionallineAdapter(getContext(), list);
        markline_recy.setAdapter(fractionallineAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.college_province_layout://省份
                // A selector opens only after a successful fetch that returned at least one option
                // of that kind.
                if (result != null && !ListUtil.isEmpty(result.province)) {
                    showPop(true);
                }
                break;
            case R.id.college_science_layout://科别
                if (result != null && !ListUtil.isEmpty(result.type)) {
                    showPop(false);
                }
                break;
        }
    }

    /**
     * isOne chooses the province selector when true and the type selector when false. Both name
     * lists are built, but only the matching one is shown.
     */
    private void showPop(boolean isOne) {
        List<String> provinceNames = new ArrayList<>();
        List<String> typeNames = new ArrayList<>();
        if (result != null) {
            if (result.province != null) {
                for (SDEnum sde : result.province) {
                    provinceNames.add(sde.name);
                }
            }
            if (result.type != null) {
                for (SDEnum sde : result.type) {
                    typeNames.add(sde.name);
                }
            }
        }

        if (isOne) {
            final FloatPopWindow popupWindow = new FloatPopWindow((Activity) getContext(), provinceNames, (String) markline_left.getText(), "选择省份");
            popupWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String content) {
                    // Matches the picked name to its SDEnum by the first equal name. If none
                    // matches, province_id keeps its previous value and the fetch still runs.
                    for (SDEnum sde : result.province) {
                        if (sde.name.equals(content)) {
                            pointLineRequest.province_id = (int) sde.id;
                            break;
                        }
                    }
                    // Recolors the label orange and sets the down-arrow drawable on its right.
                    // This happens before the fetch and is not undone if the fetch fails.
                    markline_left.setTextColor(getResources().getColor(R.color.orange));
                    markline_left.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.choice_down, 0);
                    // Refetches with the updated province_id and the unchanged type_id, then
                    // closes the pop-up.
                    initData();
                    popupWindow.dismiss();
                }
            });
            // Anchored below the host activity's title bar rather than the tapped layout.
            popupWindow.showAsDropDown(context.getTitleBar());
        } else {
            final FloatPopWindow popupWindow = new FloatPopWindow((Activity) getContext(), typeNames, (String) markline_right.getText(), "选择科类");
            popupWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String content) {
                    // Same lookup as the province branch, applied to type_id.
                    for (SDEnum sde : result.type) {
                        if (sde.name.equals(content)) {
                            pointLineRequest.type_id = (int) sde.id;
                            break;
                        }
                    }
                    markline_right.setTextColor(getResources().getColor(R.color.orange));
                    markline_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.choice_down, 0);
                    initData();
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAsDropDown(context.getTitleBar());
        }
    }

}
