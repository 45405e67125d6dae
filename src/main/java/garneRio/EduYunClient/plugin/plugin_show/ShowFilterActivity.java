/*
 * Lets the user choose which show types and phases to display. Both lists come from
 * ShowUtil.getFilterList and are shown in two grids, each with an "all" toggle. Selection lives in
 * each item's flag_select, where 0 means off and anything else means on. The all-icons are kept in
 * step through checkType and checkPhase. Tapping the confirm button needs at least one type and
 * one phase selected. It then writes flag_select to the database on ShowDBImpl's thread and
 * returns RESULT_OK, which ShowActivity uses to reload its pages.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.adapter.FilterAdapter;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ShowFilterActivity extends BaseTitleActivity implements ShowUtil.OnGetFilterListener {

    GridView typeGrid,phaseGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_show);
        init();
        // Both lists are still empty here, so both sections start hidden until onGetFilters fills
        // them.
        updateTypeLayout();
        showLoad();
        ShowUtil.getFilterList(this,this,true);
    }

    @Override
    public void onGetFilters(List<TypeID> typeIDs, List<PhaseID> phaseIDs, String err) {
        // On error the lists are left unchanged and only the message is shown.
        if(TextUtils.isEmpty(err)){
            dismissLoad();
            this.typeIDs.clear();
            if(typeIDs != null)this.typeIDs.addAll(typeIDs);
            this.phaseIDs.clear();
            if(phaseIDs != null)this.phaseIDs.addAll(phaseIDs);
            updateTypeLayout();
        }else{
            dismissLoad();
            showMessage(err);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ImageView typeImage;
    LinearLayout typeLayout;
    FilterAdapter<TypeID> typeAdapter;
    /**
     * The adapters are built over these same lists, which onGetFilters empties and refills in
     * place rather than replacing.
     */
    final List<TypeID> typeIDs = new ArrayList<>();
    ImageView phaseImage;
    LinearLayout phaseLayout;
    FilterAdapter<PhaseID> phaseAdapter;
    final List<PhaseID> phaseIDs = new ArrayList<>();

    private void init(){
        typeImage = findViewById(R.id.show_type_all_iamge);
        findViewById(R.id.show_type_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. If every type is selected, all are cleared; otherwise all are
                // selected. Example: 3 types with 2 selected; isAll is false, so all 3 become 1
                // and the icon shows selected. An empty list does nothing.
                if(typeIDs.size() > 0){
                    boolean isAll = typeAll();
                    if(isAll){
                        for(TypeID id:typeIDs){
                            id.flag_select = 0;
                        }
                    }else{
                        for(TypeID id:typeIDs){
                            id.flag_select = 1;
                        }
                    }
                    typeAdapter.notifyDataSetChanged();
                    updateType(!isAll);
                }
            }
        });
        typeLayout = findViewById(R.id.show_type_layout);
        typeGrid = findViewById(R.id.show_type_gridview);
        typeAdapter = new FilterAdapter<TypeID>(this, typeIDs){

            @Override
            public boolean isChecked(TypeID item) {
                return item.flag_select != 0;
            }

            @Override
            public void onClickItem(TypeID item) {
                if(item.flag_select == 0){
                    item.flag_select = 1;
                }else{
                    item.flag_select = 0;
                }
                // Re-checks the all-icon after one item changes, so it turns off as soon as any
                // item is cleared.
                checkType();
            }
        };
        typeGrid.setAdapter(typeAdapter);

        phaseImage = findViewById(R.id.show_phase_all_iamge);
        findViewById(R.id.show_phase_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule as the type section, applied to phases.
                if(phaseIDs.size() > 0){
                    boolean isAll = phaseAll();
                    if(isAll){
                        for(PhaseID id:phaseIDs){
                            id.flag_select = 0;
                        }
                    }else{
                        for(PhaseID id:phaseIDs){
                            id.flag_select = 1;
                        }
                    }
                    phaseAdapter.notifyDataSetChanged();
                    updatePhase(!isAll);
                }
            }
        });
        phaseLayout = findViewById(R.id.show_phase_layout);
        phaseGrid = findViewById(R.id.show_phase_gridview);
        phaseAdapter = new FilterAdapter<PhaseID>(this, phaseIDs){

            @Override
            public boolean isChecked(PhaseID item) {
                return item.flag_select != 0;
            }

            @Override
            public void onClickItem(PhaseID item) {
                if(item.flag_select == 0){
                    item.flag_select = 1;
                }else{
                    item.flag_select = 0;
                }
                checkPhase();
            }
        };
        phaseGrid.setAdapter(phaseAdapter);
    }

    /**
     * Each section is hidden when its adapter has no items; otherwise its all-icon is synced
     * before the grid is redrawn.
     */
    private void updateTypeLayout(){
        if(typeAdapter.getCount() == 0){
            typeLayout.setVisibility(View.GONE);
        }else{
            typeLayout.setVisibility(View.VISIBLE);
            checkType();
        }
        typeAdapter.notifyDataSetChanged();
        if(phaseAdapter.getCount() == 0){
            phaseLayout.setVisibility(View.GONE);
        }else{
            phaseLayout.setVisibility(View.VISIBLE);
            checkPhase();
        }
        phaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.show_name));
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // An empty list also fails this check, so confirming is blocked until both lists have at
        // least one selected item.
        if(!selectType()){
            showMessage("请至少选择一个展示类型！");
            return;
        }
        if(!selectPhase()){
            showMessage("请至少选择一个学段！");
            return;
        }

        // The lists are copied before handing them to the background thread, so later changes to
        // typeIDs or phaseIDs do not change what the thread iterates. The elements are the same
        // objects.
        final List<TypeID> tlist = new ArrayList<>(typeIDs);
        final List<PhaseID> plist = new ArrayList<>(phaseIDs);
        final Context context = getApplicationContext();
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Only the flag_select column is updated for each row.
                new TypeDBImpl(context).update(tlist,new String[]{"flag_select"});
                new PhaseDBImpl(context).update(plist,new String[]{"flag_select"});
            }
        });

        // Returns as soon as the write is queued, not after it finishes.
        setResult(RESULT_OK,null);
        finish();
    }

    private boolean selectType(){
        if(typeIDs.size() > 0){
            for(TypeID id:typeIDs){
                if(id.flag_select != 0){
                    return true;
                }
            }
        }
        return false;
    }
    private boolean selectPhase(){
        if(phaseIDs.size() > 0){
            for(PhaseID id:phaseIDs){
                if(id.flag_select != 0){
                    return true;
                }
            }
        }
        return false;
    }

    private void checkType(){
        updateType(typeAll());
    }

    /**
     * True only when the list is non-empty and every item has a nonzero flag_select; an empty list
     * gives false, so its icon shows unselected.
     */
    private boolean typeAll(){
        if(typeIDs.size() > 0){
            for(TypeID id:typeIDs){
                if(id.flag_select == 0){
                    return false;
                }
            }
            return true;
        }else{
            return false;
        }
    }

    private void updateType(boolean isAll){
        if(isAll){
            typeImage.setImageResource(R.drawable.invite_selected);
        }else{
            typeImage.setImageResource(R.drawable.invite_unselected);
        }
    }

    private void checkPhase(){
        updatePhase(phaseAll());
    }

    /**
     * Same rule as typeAll: an empty list gives false, and any item with flag_select 0 gives
     * false.
     */
    private boolean phaseAll(){
        if(phaseIDs.size() > 0){
            for(PhaseID id:phaseIDs){
                if(id.flag_select == 0){
                    return false;
                }
            }
            return true;
        }else{
            return false;
        }
    }
    private void updatePhase(boolean isAll){
        if(isAll){
            phaseImage.setImageResource(R.drawable.invite_selected);
        }else{
            phaseImage.setImageResource(R.drawable.invite_unselected);
        }
    }

}
