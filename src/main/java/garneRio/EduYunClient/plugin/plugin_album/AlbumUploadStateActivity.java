/*
 * Shows a four-column grid of one album's local photos with their upload state and progress, and
 * lets the user select photos to restart uploading, cancel uploading or delete them. The photo
 * list is reloaded from AlbumDBDataCenter when the data-change listener reports type 1 or when an
 * upload result concerns a listed photo. The selection is kept as a set of localId strings apart
 * from the list, so it outlives reloads and is always matched against the current list. Thumbnails
 * are decoded asynchronously and cached by local path, and the adapter redraws only the parts
 * named by a bit-flag payload. Both listeners are registered in onCreate and removed in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.GridDivider;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AlbumUploadStateActivity extends BaseTitleActivity {

    /**
     * Distinct bits (1, 2, 4) so several can be ORed into one payload; a full bind uses 1|2|4 = 7.
     */
    private static final int ROW_NUMBER = 4;//列数
    private static final int UPDATE_TYPE_IMAGE = 1;
    private static final int UPDATE_TYPE_STATE = 2;
    private static final int UPDATE_TYPE_SELECT = 4;

    int mAlbum_id;
    TextView mRightText,allText;
    final List<LocalPhotoEntity> localPhotoEntities=new ArrayList<>();
    /**
     * Selected localIds; stale ids of photos no longer listed are harmless because every lookup
     * walks localPhotoEntities.
     */
    final Set<String> set=new HashSet<>();
    /**
     * Decoded thumbnails keyed by localPath, filled by ImageListener.onCompleted.
     */
    final HashMap<String,Drawable> cacheDrawables=new HashMap<>();
    /**
     * Paths with a decode requested and not yet reported back, so repeated binds of the same cell
     * do not queue duplicate decodes.
     */
    final Set<String> decodeset=new HashSet<>();

    private RecyclerView recyclerView;
    int mWidth;
    private ImageAdapter mAdapter;
    boolean selectall=false;
    Drawable mDefaulfDrawable=new ColorDrawable(0xffdddedf);
    /**
     * True only when the list is non-empty and every entity has status 2; it decides what the
     * right title button does.
     */
    boolean allFailed=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_upload_state);
        mAlbum_id=getIntent().getIntExtra("IntentData",0);
        // 0 is also the value when the extra is missing, so the screen closes instead of loading
        // an album.
        if(mAlbum_id==0){
            showMessage("id 0");
            finish();
            return;
        }
        // updateData writes to mRightText, which initTitle creates, so that view must already
        // exist here.
        updateData();
        initView();
        AlbumDBDataCenter.addDataChangeListener(listener);
        Album_task_photoUploadController.addUploadListener(uploadingListener);
    }

    @Override
    public void onDestroy() {
        Album_task_photoUploadController.removeUploadListener(uploadingListener);
        AlbumDBDataCenter.removeDataChangeListener(listener);
        super.onDestroy();
    }

    /**
     * Rebuilds localPhotoEntities from the database, recomputes allFailed and relabels the right
     * button; callers must notify the adapter afterwards.
     */
    private void updateData() {
        localPhotoEntities.clear();
        List<LocalPhotoEntity> list=AlbumDBDataCenter.getAlbumLocalPhotoEntities(mAlbum_id);
        if(list!=null){
            localPhotoEntities.addAll(list);
        }
        // An empty list leaves allFailed false, so the button shows the cancel label.
        allFailed=false;
        if(localPhotoEntities.size()>0){
            allFailed=true;
            for (LocalPhotoEntity entity: localPhotoEntities){
                // status 2: upload failed
                if(entity.status!=2){
                    allFailed=false;
                    break;
                }
            }
        }
        // Labels read "upload" when everything failed and "cancel upload" otherwise, matching
        // onClickRight.
        if(allFailed)
            mRightText.setText("上传");
        else
            mRightText.setText("取消上传");
    }

    private void initView() {
        recyclerView=(RecyclerView)findViewById(R.id.picture_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this,ROW_NUMBER));
        recyclerView.setHasFixedSize(true);
        // The adapter uses only view type 0, so up to eight rows (32 cells) of views are kept for
        // reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 8*ROW_NUMBER);
        int spanSpace=getResources().getDimensionPixelSize(R.dimen.common_dp_3);
        recyclerView.addItemDecoration(new GridDivider(spanSpace,ROW_NUMBER));
        // Cell side after the three gaps: a 1080 px screen with a 9 px gap gives (1080 - 27) / 4 =
        // 263 with integer division; rows are made square in onCreateViewHolder.
        mWidth=(ScreenlUtil.getScreenWidth(this)-spanSpace*(ROW_NUMBER-1))/ROW_NUMBER;
        mAdapter=new ImageAdapter();
        recyclerView.setAdapter(mAdapter);

        allText=(TextView)findViewById(R.id.button_select_all);
        allText.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.button_delete).setOnClickListener(mUnDoubleClickListener);
    }

    /** 标题栏 */
    @Override
    public void initTitle() {
        setTitleMiddle("相册");
        setDefaultBack();
        mRightText=new TextView(this);
        mRightText.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        mRightText.setGravity(Gravity.CENTER_VERTICAL);
        mRightText.setDuplicateParentStateEnabled(true);///enable setpressed
        setTitleRight(mRightText);
        // Disabled until checkRight finds at least one listed photo selected.
        setRightEnabled(false);
    }
    @Override
    public void onClickRight() {
        // All failed: wrap each selected entity as a photo info and start its upload again;
        // otherwise broadcast the cancel with the select-all flag and album id, then cancel the
        // selected uploads.
        if(allFailed){
            List<LocalPhotoEntity> list=getSelectList();
            List<Album_entity_PhotoInfo> albuminfos=new ArrayList<>();
            for (LocalPhotoEntity entity:list ) {
                albuminfos.add(new Album_entity_PhotoInfo(entity));
            }
            Album_task_photoUploadController.startUploadPhotos(this,albuminfos);
        }else{
            Intent intent = new Intent("action_cancer_select_all");
            intent.putExtra("selectAll", selectall);
            intent.putExtra("albumId",mAlbum_id);
            sendBroadcast(intent);
            Album_task_photoUploadController.cancelUploadPhotos_ex(this,getSelectList());
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.button_select_all:
                        try {
                            if(localPhotoEntities.size()==0)
                                return;
                            // Clearing first means "deselect all" leaves the set empty and "select
                            // all" refills it from the current list.
                            set.clear();
                            if (selectall) {
                                selectall = false;
                                allText.setText("全选");
                            } else {
                                for (LocalPhotoEntity entity : localPhotoEntities) {
                                    set.add(entity.localId);
                                }
                                selectall = true;
                                allText.setText("取消全选");
                            }
                            checkRight();
                            // The SELECT payload redraws only the checkboxes, not the thumbnails
                            // or states.
                            mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount(),UPDATE_TYPE_SELECT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.button_delete:
                        final List<LocalPhotoEntity> list=getSelectList();
                        // With nothing selected no dialog appears.
                        if(list==null||list.isEmpty())
                            return;
                        CommonDialog.Build(AlbumUploadStateActivity.this).setMessage("确定将所选照片从相册中删除？")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Runs only on confirmation; ids are dropped from the
                                        // selection before removal, and the grid itself is
                                        // refreshed only through the listeners below.
                                        Interface.isNeedLoad=true;
                                        for(LocalPhotoEntity entity:list){
                                            set.remove(entity.localId);
                                        }
                                        AlbumDBDataCenter.removeLocalPhotoEntities_ex(AlbumUploadStateActivity.this,list);
                                    }
                                }).showconfirm();
                        break;
                }
            }
        };
    }

    /**
     * Enables the right button when at least one currently listed photo is selected.
     */
    private void checkRight(){
        for (LocalPhotoEntity entity:localPhotoEntities) {
            if(set.contains(entity.localId)) {
                setRightEnabled(true);
                return;
            }
        }
        setRightEnabled(false);
    }
    /**
     * Syncs selectall and its label with whether every listed photo is selected; with an empty
     * list the loop never returns early, so selectall becomes true.
     */
    private void checkAll(){
        for (LocalPhotoEntity entity:localPhotoEntities) {
            if(!set.contains(entity.localId)) {
                if (selectall) {
                    selectall = false;
                    allText.setText("全选");
                }
                return;
            }
        }
        if(!selectall) {
            selectall = true;
            allText.setText("取消全选");
        }
    }
    /**
     * Returns selected entities in grid order; never null, possibly empty.
     */
    private List<LocalPhotoEntity> getSelectList(){
        List<LocalPhotoEntity> list=new ArrayList<>();
        for (LocalPhotoEntity entity:localPhotoEntities) {
            if(set.contains(entity.localId)) {
                list.add(entity);
            }
        }
        return list;
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(AlbumUploadStateActivity.this).inflate(R.layout.view_album_upload_state_item, parent, false);
            ViewGroup.LayoutParams params=view.getLayoutParams();
            // If the inflated root has no layout params the height is not forced square.
            if(params!=null)
                params.height=mWidth;
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position, List<Object> payloads) {
            // Only the first payload's flags are applied.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
            else
                upadteViewHolder(holder,(Integer)payloads.get(0));
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            upadteViewHolder(holder, UPDATE_TYPE_IMAGE|UPDATE_TYPE_SELECT|UPDATE_TYPE_STATE);
        }

        @Override
        public int getItemCount() {
            return localPhotoEntities.size();
        }

        void upadteViewHolder(RecyclerView.ViewHolder viewHolder,int updateType) {
            ImageHolder holder = (ImageHolder) viewHolder;
            // Looks up the entity by layout position, so the list must match what the adapter was
            // last notified of.
            LocalPhotoEntity entity = localPhotoEntities.get(holder.getLayoutPosition());
            if ((updateType & UPDATE_TYPE_IMAGE) != 0) {
                Drawable drawable = cacheDrawables.get(entity.localPath);
                // Cache miss: request a decode once per path and show the grey placeholder until
                // onCompleted rebinds the cell.
                if (drawable == null) {
                    if(!decodeset.contains(entity.localPath)) {
                        decodeset.add(entity.localPath);
                        FileCacheForImage.DecodeBitmap(holder.imageView,entity.localPath, new ImageListener());
                    }
                    holder.imageView.setImageDrawable(mDefaulfDrawable);
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
            }
            if((updateType&UPDATE_TYPE_STATE)!=0){
                holder.imageView.setState(entity.status);
            }
            if((updateType&UPDATE_TYPE_SELECT)!=0){
                if(set.contains(entity.localId))
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                else
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
            }
        }
    }
    /**
     * Clicking a cell toggles its id in the selection and flips its own checkbox directly, without
     * an adapter notification, then refreshes the button and select-all state.
     */
    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageHolder(View view) {
            super(view);
            icon=(ImageView)view.findViewById(R.id.item_icon);
            imageView=(AlbumStateImageView) view.findViewById(R.id.item_iamge);
            view.setOnClickListener(this);
        }
        ImageView icon;
        AlbumStateImageView imageView;
        @Override
        public void onClick(View v) {
            int position=getLayoutPosition();
            LocalPhotoEntity entity=localPhotoEntities.get(position);
            if(set.contains(entity.localId)){
                set.remove(entity.localId);
                icon.setImageResource(R.drawable.checkbox_1_off);
            }else{
                set.add(entity.localId);
                icon.setImageResource(R.drawable.checkbox_1_on);
            }
            checkRight();
            checkAll();
        }
    }

    /**
     * Every callback clears the path from decodeset so a later bind can ask again if nothing was
     * cached.
     */
    private class ImageListener implements FileCacheForImage.ImageCacheListener{

        @Override
        public void onStarted(View view,String path) {
            decodeset.remove(path);
        }

        @Override
        public void onFailed(View view,String path) {
            decodeset.remove(path);
        }

        @Override
        public void onCompleted(View view,Bitmap b, String url, String path) {
            decodeset.remove(path);
            cacheDrawables.put(path,new BitmapDrawable(b));
            // Rebinds every item with the IMAGE flag so any cell showing this path picks up the
            // cached drawable.
            mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount(),UPDATE_TYPE_IMAGE);
        }
    }
    Interface.OnLocalDataChangedListener listener=new Interface.OnLocalDataChangedListener() {
        @Override
        public void onLocalDataChanged(int changedType) {
            // Only change type 1 triggers a reload; other types are ignored.
            if(changedType==1){
                updateData();
                mAdapter.notifyDataSetChanged();
                checkRight();
                checkAll();
            }
        }
    };
    Interface.onPhotoUploadingListener uploadingListener=new Interface.onPhotoUploadingListener() {

        @Override
        public void onResult(Album_entity_PhotoInfo dbPhoto, boolean success,String errorString) {
            // Reloads only when the finished upload belongs to a photo shown here.
            boolean have=false;
            for (LocalPhotoEntity localPhotoEntity:localPhotoEntities) {
                if(localPhotoEntity.localId.equals(dbPhoto.localId)){
                    have=true;
                    break;
                }
            }if(have){
                updateData();
                mAdapter.notifyDataSetChanged();
                checkRight();
                checkAll();
            }
        }

        @Override
        public void onProgress(Album_entity_PhotoInfo dbPhoto, long loadedLength,long totleLength) {
            // Only attached child views are checked, so progress for an off-screen photo updates
            // neither its entity nor a view.
            int count=recyclerView.getChildCount();
            for(int i=0;i<count;i++){
                View v=recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder=recyclerView.getChildViewHolder(v);
                int position=viewHolder.getLayoutPosition();
                // A position past the list end can occur when the list has just shrunk and the
                // layout has not caught up.
                if(position>=localPhotoEntities.size())
                    continue;
                LocalPhotoEntity entity=localPhotoEntities.get(position);
                if(dbPhoto.localId.equals(entity.localId)){
                    // Status is written into the in-memory entity so a later state rebind shows it
                    // without a reload.
                    entity.status=dbPhoto.status;
                    ImageHolder holder=(ImageHolder) viewHolder;
                    holder.imageView.setState(dbPhoto.status);
                    // Float division keeps fractions: 512 of 2048 bytes gives 0.25 * 100 = 25; a
                    // zero total yields NaN or infinity, which the int cast turns into 0 or
                    // Integer.MAX_VALUE.
                    holder.imageView.setProgress((int)(((float) loadedLength/totleLength)*100));
                    return;
                }
            }
        }
    };
}
