/*
 * Base for a FrameLayout that shows one category of show data in a pull-to-refresh ListView and
 * acts as the request listener for those loads. Construction inflates fragment_show_list into the
 * view itself. Attaching to the window sets mViewShow, looks up the child views and wires the
 * XRefreshView to startRequest and startLoadmore, reports whether more pages remain, then
 * refreshes. refresh reaches the subclass's onRefresh only while attached, so a func_id change
 * made while detached is applied at the next attach. Subclasses read showActivity when they build
 * rows and report results through it, so setShowActivity should be called before that.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.view.ViewFooter;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/*
    一个fragment加载一个类型的数据
 */
public abstract class ShowFragment extends FrameLayout implements onRequestListener {

    /**
     * Marks that no category is selected; the subclasses' adapters report zero rows for it.
     */
    protected final int INVALID_FUNC_ID = -1;

    protected Activity mActivity;
    protected ShowActivity showActivity;

    protected boolean mViewShow = false;	//是否已附加到窗口，未附加时refresh不生效

    protected int func_id = INVALID_FUNC_ID;
    /**
     * Row list for func_id; null means not yet looked up, and subclasses fill it lazily from the
     * shared cache.
     */
    protected List<ShowDataReference> showDatas;

    protected TextView nodate = null;
    protected ListView listView = null;
    protected XRefreshView refreshView = null;

    public ShowFragment(Context context) {
        super(context);
        initLayout();
    }

    public ShowFragment(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ShowFragment(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowFragment(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        Context context = getContext();
        // mActivity comes from the context when the context is an Activity; otherwise
        // setShowActivity supplies it.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        // Inflates into this view itself, so the findViewById calls in attachView find the list,
        // the empty text and the refresh view.
        LayoutInflater.from(context).inflate(R.layout.fragment_show_list, this);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setShowActivity(ShowActivity showActivity) {
        this.showActivity = showActivity;
        if (mActivity == null) {
            mActivity = showActivity;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewShow = true;
        attachView();
        // Tells the refresh view whether this func_id has no more pages, before the first refresh
        // runs.
        loadComplete(ShowUtil.funcComplete(func_id));
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first, so any refresh requested during detach is ignored.
        mViewShow = false;
        detachView();
        super.onDetachedFromWindow();
    }

    public void resetData() {
        // Dropping the list makes the adapters report zero rows until a new func_id is set.
        func_id = INVALID_FUNC_ID;
        showDatas = null;
        refresh();
    }

    public void setFunc_id(int func_id) {
        // Setting the same id does nothing, so the cached list is kept.
        if (this.func_id != func_id) {
            this.func_id = func_id;
            showDatas = null;
            refresh();
        }
    }

    public int getFunc_id() {
        return func_id;
    }

    public final void refresh() {
        if (mViewShow) {
            onRefresh();
        }
    }

    public void onRefresh() {
    }

    public void attachView() {
        // Views are looked up once and reused on later attaches; the refresh listener is installed
        // only along with the first lookup.
        if (listView == null) {
            listView = (ListView) findViewById(R.id.show_list_view);
        }
        if (nodate == null) {
            nodate = (TextView) findViewById(R.id.show_no_data_text);
        }
        if (refreshView == null) {
            refreshView = (XRefreshView) findViewById(R.id.show_refresh);
            refreshView.setNestedScrollView(listView);
            refreshView.setPullRefreshEnable(true);
            refreshView.setPullLoadEnable(true);
            // The pinned time and the custom header come from the host interface for this
            // activity.
            HostInterfaceImpl hostInterface = HostImpl.getHostInterface(mActivity);
            refreshView.setPinnedTime(hostInterface.getRefreshPinnedTime());
            refreshView.setCustomHeaderView(hostInterface.getRefreshViewHeader());
            refreshView.setCustomFooterView(new ViewFooter(getContext()));
            refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
                @Override
                public void onRefresh() {
                    ShowFragment.this.startRequest();
                }

                @Override
                public void onLoadMore() {
                    ShowFragment.this.startLoadmore();
                }
            });
        }
    }

    public void detachView() {
        // Unbinds the adapter; subclasses bind it again in onRefresh.
        listView.setAdapter(null);
    }

    public void startRequest() {
    }

    public void startLoadmore() {
    }

    @Override
    public void onResult(boolean success, String message) {
        // No feedback is shown until setShowActivity has been called.
        if (showActivity != null) {
            showActivity.dismissLoad();
            if (!TextUtils.isEmpty(message)) {
                showActivity.showMessage(message);
            }
        }
    }

    public boolean startRefresh() {
        // Returns false before the first attach, while the refresh view has not been looked up
        // yet.
        if (refreshView != null) {
            refreshView.startRefresh();
            return true;
        } else {
            return false;
        }
    }

    public void stopRefresh() {
        if (refreshView != null) {
            refreshView.stopRefresh();
        }
    }

    public void loadComplete(boolean complete) {
        if (refreshView != null) {
            refreshView.loadCompleted(complete);
        }
    }

    public void stopLoadMore() {
        if (refreshView != null) {
            refreshView.stopLoadMore();
        }
    }

}
