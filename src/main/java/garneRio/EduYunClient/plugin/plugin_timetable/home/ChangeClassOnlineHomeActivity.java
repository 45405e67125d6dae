/*
 * Online course home screen: it shows a horizontal strip of children to pick from and a vertical
 * list of course modules. onCreate builds both lists, then asks ChooseRequesUtils.requestChildren
 * for the user's children and modules, and onRequestChildren fills the adapters from the reply.
 * The child picked in the strip arrives through onChildrenRadiobutton and is kept in mSelectChild.
 * Tapping a module reads that child: the "走班选课" module opens OnlineCourseListAcivity, and every
 * other module opens a web page whose URL ends with the child's student uid.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.home;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_timetable.ChooseRequesUtils;
import garneRio.EduYunClient.plugin.plugin_timetable.OnlineCourseListAcivity;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter.ChildrenRadiobuttonAdapter;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter.onChildrenRadiobuttonListener;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseCourseOnlineModel;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ChangeClassOnlineHomeActivity extends BaseTitleActivity implements ChooseRequesUtils.onRequestChildrenListener,onChildrenRadiobuttonListener<MoveChild> {
    /**
     * Backing list handed to the children adapter when it is created.
     */
    private final List<MoveChild> childrenlist = new ArrayList<>();
    /**
     * Module list read by ModuleAdapter; it is filled locally in initView and from the request
     * reply.
     */
    private final List<ChooseCourseOnlineModel> modules = new ArrayList<>();
    private ModuleAdapter mModuleAdapter;
    private ChildrenRadiobuttonAdapter<MoveChild> mChildrenAdapter;
    /**
     * Gap in pixels used by both item decorations.
     */
    private int dividerW;
    private Drawable mMoveDrawable;
    private Drawable mJiaobenDrawable;
    /**
     * Container of the children strip, hidden when there is at most one child.
     */
    private View childrenView;
    private Drawable mDaoshiDrawable;
    /**
     * Stays null until the children adapter reports a choice; click handling falls back to no
     * extra and uid 0 while it is null.
     */
    private MoveChild mSelectChild;

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.online_course));
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_home);
        initView();
        showLoad();
        ChooseRequesUtils.requestChildren(ChangeClassOnlineHomeActivity.this, BaseData.getInstance(ChangeClassOnlineHomeActivity.this).getIdentity(), this);
    }

    private void initView() {
        dividerW = getResources().getDimensionPixelOffset(R.dimen.common_dp_10);
        mMoveDrawable = getResources().getDrawable(R.drawable.moving_choseclass);
        mJiaobenDrawable = getResources().getDrawable(R.drawable.course_choseclass);
        mDaoshiDrawable = getResources().getDrawable(R.drawable.choseclass_tutor);
        childrenView = findViewById(R.id.online_class_children_reycler_layout);
        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.online_class_children_reycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecycler.setHasFixedSize(true);
        mChildrenAdapter = new ChildrenRadiobuttonAdapter<>(this, childrenlist, this);
        mRecycler.setAdapter(mChildrenAdapter);
        // Puts the gap to the left of every child except the first, so chips are separated without
        // a leading gap.
        mRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int dx = dividerW;
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (position == 0) {
                    dx = 0;
                }
                outRect.set(dx, 0, 0, 0);
            }
        });

        mRecycler = (RecyclerView) findViewById(R.id.online_class_module_reycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setHasFixedSize(true);
        // Seeds the list with a local "走班选课" entry unless isGaoxinshixiao is true; server modules
        // are added later.
        if (!EduYunClientApp.isGaoxinshixiao()){
            modules.add(new ChooseCourseOnlineModel("走班选课"));
        }
        mModuleAdapter = new ModuleAdapter();
        mRecycler.setAdapter(mModuleAdapter);
        // Only the first module gets a top gap, and every module gets a bottom gap. With a gap of
        // 10 px, the first item has 10 above and 10 below and the rest have 0 above and 10 below,
        // so neighbours sit 10 px apart, not 20.
        mRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                int top = 0;
                if (position == 0) {
                    top = dividerW;
                }
                outRect.set(0, top, 0, dividerW);
            }
        });
    }

    @Override
    public void onRequestChildren(List<MoveChild> children, List<ChooseCourseOnlineModel> modules, String msg) {
        dismissLoad();
        if (children == null) {
            showMessage(msg);
        } else {
            mChildrenAdapter.updateAdapter(children);
            // An empty reply leaves the list as it is, including the locally seeded entry.
            if (modules.size() > 0) {
                RecyclerUtil.updateRecycler(mModuleAdapter, this.modules, modules);
            }
            // With a single child there is nothing to choose, so the strip is shown only for two
            // or more: a count of 1 hides it.
            if (mChildrenAdapter.getItemCount() > 1) {
                childrenView.setVisibility(View.VISIBLE);
            } else {
                childrenView.setVisibility(View.GONE);
            }
        }
    }

    private class ModuleAdapter extends RecyclerView.Adapter<ModuleHolder> {

        @NonNull
        @Override
        public ModuleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ModuleHolder(LayoutInflater.from(ChangeClassOnlineHomeActivity.this).inflate(R.layout.view_choose_class_home_module_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ModuleHolder holder, int i) {
            ChooseCourseOnlineModel module = modules.get(i);
            holder.mModule = module;
            String mod_name_pic = module.mod_name_pic;
            // An empty picture key clears the tag and shows the default moving drawable.
            if (TextUtils.isEmpty(mod_name_pic)) {
                holder.icon.setTag(null);
                holder.icon.setImageDrawable(mMoveDrawable);
            } else {
                // The tag remembers the picture key already applied, so rebinding a holder to the
                // same key skips reloading. The empty case clears the tag so a later real key
                // always loads.
                if (!mod_name_pic.equals(holder.icon.getTag())) {
                    holder.icon.setTag(mod_name_pic);
                    switch (mod_name_pic) {
                        case "走班选课":
                            holder.icon.setImageDrawable(mMoveDrawable);
                            break;
                        case "校本选课":
                            holder.icon.setImageDrawable(mJiaobenDrawable);
                            break;
                        case "选择导师":
                            holder.icon.setImageDrawable(mDaoshiDrawable);
                            break;
                        // Any key other than the three built-in labels is handed to
                        // FileCacheForImage.DownloadImage, with the moving drawable passed to its
                        // listener.
                        default:
                            FileCacheForImage.DownloadImage(mod_name_pic, holder.icon, new FileCacheForImage.SimpleDownCaCheListener(mMoveDrawable));
                            break;
                    }
                }
            }
            holder.name.setText(module.mod_name);
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }

    }

    private class ModuleHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private ChooseCourseOnlineModel mModule;

        private ModuleHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.choose_class_module_icon);
            name = (TextView) itemView.findViewById(R.id.choose_class_module_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mModule != null) {
                        // The choice is made by mod_name, while the icon was chosen by
                        // mod_name_pic.
                        if ("走班选课".equals(mModule.mod_name)) {
                            Intent intent = new Intent(ChangeClassOnlineHomeActivity.this, OnlineCourseListAcivity.class);
                            if (mSelectChild != null){
                                intent.putExtra("IntentData",mSelectChild);
                            }
                            startActivity(intent);
                        } else {
                            ActivityWebIntentData mWebIntentData = new ActivityWebIntentData();
                            // With no child selected, uid 0 is appended. For example, mod_url "X"
                            // with student_uid 1234 gives "X1234", and with no child it gives
                            // "X0".
                            long student_uid = 0;
                            if (mSelectChild != null){
                                student_uid = mSelectChild.student_uid;
                            }
                            mWebIntentData.url = mModule.mod_url + student_uid;
                            WebViewActivity.webActivity(ChangeClassOnlineHomeActivity.this, mWebIntentData);
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onChildrenRadiobutton(MoveChild student) {
        mSelectChild = student;
    }
}
