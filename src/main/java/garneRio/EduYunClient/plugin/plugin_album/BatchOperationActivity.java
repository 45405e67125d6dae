/*
 * Shows an album's photos in a four-column grid with a checkbox on each, so the user can pick
 * several and either delete them or hand them on for reprinting. onCreate reads the album id,
 * class id and operation type from the intent, fills objects from AlbumDBDataCenter, builds the
 * grid, and registers a change listener that reloads the list. Selection is kept in two sets,
 * localset by local id for LocalPhotoEntity items and uploadset by server id for UploadPhotoEntity
 * items. checkRight and updateSelectNum recompute the title-bar button state and the count from
 * those sets against the current list. Deleting cancels and removes local photos and sends
 * uploaded ones to the server over TCP, while reprint opens Album_activity_albumBrowse with the
 * selected ids.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.GridDivider;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Relies on the BaseTitleActivity hooks initTitle, onClickRight and getUnDoubleClickListener for
 * the back button, the right title button and the select-all button.
 */
public class BatchOperationActivity extends BaseTitleActivity {

    /**
     * Used as the grid span count, the divider column count and the divisor when computing cell
     * size in initView.
     */
    private static final int ROW_NUMBER = 4;//每行图片数量
    private RecyclerView recyclerView;
    private ImageAdapter mAdapter;
    /**
     * Cell side in pixels, set in initView and applied as each inflated item's height.
     */
    int mWidth;

    /**
     * Mixed list of LocalPhotoEntity and UploadPhotoEntity, and adapter positions index straight
     * into it. In delete mode the local photos come first.
     */
    final List<Object> objects = new ArrayList<>();
    /**
     * localIds of checked local photos. Entries are not pruned when the list reloads, so every
     * consumer counts only ids whose item is still in objects.
     */
    final Set<String> localset = new HashSet<>();
    /**
     * Server ids of checked uploaded photos. Entries are removed only after a confirmed server
     * delete or by select-all.
     */
    final Set<Integer> uploadset = new HashSet<>();
    int mClass_id,mAlbum_id;
    TextView allText,mTitleText;
    /**
     * True while every listed item is checked. Only updateSelectNum changes it, and the select-all
     * button reads it to decide whether to check all or clear.
     */
    boolean selectall = false;
    public static final int OPERATION_DELETE = 1;
    public static final int OPERATION_REPRINT = 2;
    public static final String INTENT_DATA_ID = "intent_data_id";
    public static final String INTENT_DATA_ID_CLASS = "intent_data_id_class";
    public static final String INTENT_DATA_TYPE = "intent_data_type";
    /**
     * Either OPERATION_DELETE or OPERATION_REPRINT once getIntentData has passed.
     */
    int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_operation);
        // Must run first, because updateData reads mAlbum_id, mType and mClass_id, and initView
        // needs objects filled before updateSelectNum counts it.
        getIntentData();
        updateData();
        initView();
        // Paired with the removal in onDestroy, so the static listener registry does not keep
        // calling into a destroyed screen.
        AlbumDBDataCenter.addDataChangeListener(listener);
    }

    public void getIntentData(){
        // A missing extra reads as 0, which is rejected just below.
        mAlbum_id = getIntent().getIntExtra(INTENT_DATA_ID,0);
        if(mAlbum_id == 0){
            showMessage("id 0");
            finish();
            return;
        }
        // If no type is given, the screen defaults to reprint mode.
        mType = getIntent().getIntExtra(INTENT_DATA_TYPE,OPERATION_REPRINT);
        if(mType != OPERATION_DELETE && mType != OPERATION_REPRINT){
            showMessage("not suppert type");
            finish();
            return;
        }
        // 0 when absent. delete later treats 0 as a public album and any other value as a class
        // album.
        mClass_id = getIntent().getIntExtra(INTENT_DATA_ID_CLASS,0);
    }

    @Override
    public void onDestroy() {
        AlbumDBDataCenter.removeDataChangeListener(listener);
        super.onDestroy();
    }

    private void updateData(){
        // Rebuilds the whole list each time, because the change listener also calls this method.
        objects.clear();
        // Local, not-yet-uploaded photos are offered only for deletion, never for reprint.
        if(mType == OPERATION_DELETE){
            List<LocalPhotoEntity> list = AlbumDBDataCenter.getAlbumLocalPhotoEntities(mAlbum_id);
            if(list != null)
                objects.addAll(list);
        }
        List<UploadPhotoEntity> _list = AlbumDBDataCenter.getAlbumUploatPhotoEntities(mAlbum_id);
        if(_list != null) {
            switch (mType) {
                case OPERATION_DELETE:
                    long uid = BaseData.getInstance(this).uid;
                    // In a class album, a user whose identity value for that class is above 2 is
                    // offered only the photos they uploaded themselves; otherwise every uploaded
                    // photo is listed.
                    if (mClass_id > 0 && DBCacheImpl.getUser_identity(mClass_id, uid) > 2) {
                        List<UploadPhotoEntity> list = new ArrayList<>();
                        for (UploadPhotoEntity item : _list) {
                            if (uid == item.uploaderId)
                                list.add(item);
                        }
                        objects.addAll(list);
                    }else{
                        objects.addAll(_list);
                    }
                    break;
                case OPERATION_REPRINT:
                    List<UploadPhotoEntity> list = new ArrayList<>();
                    for(UploadPhotoEntity item : _list){
                        // Reprint skips entities that report isIllegal().
                        if(!item.isIllegal()){
                            list.add(item);
                        }
                    }
                    objects.addAll(list);
                    break;
            }
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Delete asks for confirmation first; reprint acts at once.
        if(mType == OPERATION_DELETE){
            if(deleteMsg == null){
                // Built once and cached in deleteMsg. The first sentence "确定删除已勾选照片？" is 10
                // characters, so index 10 is the newline and both spans cover only the second
                // line.
                deleteMsg = new SpannableString("确定删除已勾选照片？\n照片所收打赏，已保存至“我的礼物”");
                Resources resources = getResources();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(resources.getColor(R.color.common_text_grey_color));
                deleteMsg.setSpan(foregroundColorSpan,10,deleteMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second line is drawn 2 px smaller than small_textsize and in grey.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.small_textsize) - 2);
                deleteMsg.setSpan(absoluteSizeSpan,10,deleteMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            CommonDialog.Build(this).setMessage(1.5f).setTitle(false).setMessage(deleteMsg).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks objects rather than the sets, so only ids whose item is still listed
                    // are acted on.
                    List<LocalPhotoEntity> llist = new ArrayList<>();
                    List<UploadPhotoEntity> ulist = new ArrayList<>();
                    int size = objects.size();
                    for (int i = 0; i < size; i++) {
                        Object object = objects.get(i);
                        if (object instanceof LocalPhotoEntity) {
                            LocalPhotoEntity entity = (LocalPhotoEntity) object;
                            if (localset.contains(entity.localId)) {
                                llist.add(entity);
                            }
                        } else if (object instanceof UploadPhotoEntity) {
                            UploadPhotoEntity entity = (UploadPhotoEntity) object;
                            if (uploadset.contains(entity.id)) {
                                ulist.add(entity);
                            }
                        }
                    }
                    // Ids are dropped from localset before the entities are cancelled and removed.
                    // Upload cancellation comes before the database removal.
                    if (llist.size() > 0) {
                        for (LocalPhotoEntity entity : llist) {
                            localset.remove(entity.localId);
                        }
                        Album_task_photoUploadController.cancelUploadPhotos_ex(BatchOperationActivity.this, llist);
                        AlbumDBDataCenter.removeLocalPhotoEntities_ex(BatchOperationActivity.this, llist);
                    }
                    // The server delete is asynchronous; uploadset is cleared for these ids only
                    // when the reply reports success.
                    if (ulist.size() > 0) {
                        delete(BatchOperationActivity.this, mClass_id, ulist);
                    }
                }
            }).showconfirm();
        }else if(mType == OPERATION_REPRINT){
            // Only UploadPhotoEntity items are gathered, which in reprint mode is all that
            // updateData puts in objects.
            int size = objects.size();
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Object object = objects.get(i);
                if (object instanceof UploadPhotoEntity) {
                    UploadPhotoEntity entity = (UploadPhotoEntity) object;
                    if (uploadset.contains(entity.id)) {
                        list.add(entity.id);
                    }
                }
            }
            IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
            // The browse screen is opened as a reprint of the selected ids from this album, with
            // the current user as target.
            intentData.albumType = 0;
            intentData.targetUid = BaseData.getInstance(this).uid;
            intentData.isReproduce = true;
            intentData.reproduceIds = list;
            intentData.resourseAlbumId = mAlbum_id;
            Utility.PAGE = true;
            Intent intent = new Intent(this, Album_activity_albumBrowse.class);
            intent.putExtra("IntentData", intentData);
            startActivity(intent);
        }
    }
    /**
     * Guards against recycled cells: the key captured at request time must match the key in the
     * callback before the ImageView is touched.
     */
    private class ImageListener implements FileCacheForImage.ImageCacheListener{
        String url;
        ImageListener(String url){
            this.url = url;
        }
        @Override
        public void onStarted(View view, String s) {
            if(url.equals(s)) {
                ((ImageView)view).setImageDrawable(mDefaulfDrawable);
            }
        }

        @Override
        public void onFailed(View view, String s) {
            if(url.equals(s)) {
                // Clearing the tag lets a later bind retry, because onBindViewHolder skips loading
                // when the tag already equals the path.
                view.setTag(null);
                ((ImageView)view).setImageDrawable(mDefaulfDrawable);
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String s, String s1) {
            // Accepts a match on either of the two keys the cache reports.
            if(url.equals(s) || url.equals(s1))
                ((ImageView)view).setImageBitmap(bitmap);
        }
    }
    /**
     * Confirmation text for delete, created on first use in onClickRight.
     */
    SpannableString deleteMsg;
    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder>{


        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell gets height mWidth, while the grid sizes its width.
            View convertView = LayoutInflater.from(BatchOperationActivity.this).inflate(R.layout.view_album_batch_operation_item,parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            if(layoutParams != null){
                layoutParams.height = mWidth;
            }
            return new ImageHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position,
                                     List<Object> payloads) {
            // A non-empty payload comes from the select-all button and carries the new selectall
            // value. For example, with nothing checked, pressing it fills the sets,
            // updateSelectNum sets selectall to true, and each cell only swaps its checkbox to on
            // without reloading its image.
            if(payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else{
                Object obj = payloads.get(0);
                if((Boolean)obj)
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                else
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
            }

        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            // The checkbox is set before the image early-return, so a rebind after a selection
            // change always refreshes it.
            Object object = objects.get(position);
            if(object instanceof LocalPhotoEntity){
                LocalPhotoEntity entity = (LocalPhotoEntity) object;
                if(localset.contains(entity.localId)) {
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                }else {
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
                }
                // If the view's tag already holds this path, the image is already loaded or
                // loading, so decoding is skipped.
                if(TextUtils.isEmpty(entity.localPath) || entity.localPath.equals(holder.imageView.getTag())){
                    return;
                }
                holder.imageView.setTag(entity.localPath);
                // Tries the in-memory cache first; on a miss it decodes asynchronously, and
                // ImageListener shows the placeholder and then the bitmap.
                Bitmap bitmap = FileCacheForImage.getInstance(BatchOperationActivity.this).getBitmap(entity.localPath);
                if(bitmap == null) {
                    FileCacheForImage.DecodeBitmap(holder.imageView, entity.localPath,new ImageListener(entity.localPath));
                }else {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }else if(object instanceof UploadPhotoEntity){
                UploadPhotoEntity entity = (UploadPhotoEntity) object;
                if(uploadset.contains(entity.id)) {
                    holder.icon.setImageResource(R.drawable.checkbox_1_on);
                }else {
                    holder.icon.setImageResource(R.drawable.checkbox_1_off);
                }
                // Same tag check as for local photos, keyed by the thumbnail URL.
                if(TextUtils.isEmpty(entity.urlThumbnail) || entity.urlThumbnail.equals(holder.imageView.getTag()))
                    return;
                holder.imageView.setTag(entity.urlThumbnail);
                Bitmap bitmap = FileCacheForImage.getInstance(BatchOperationActivity.this).getBitmap(entity.urlThumbnail);
                if(bitmap == null) {
                    // Uploaded photos are fetched over the network by thumbnail URL rather than
                    // decoded from disk.
                    FileCacheForImage.DownloadImage(entity.urlThumbnail, holder.imageView,new ImageListener(entity.urlThumbnail));
                }else {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }

        }

        @Override
        public int getItemCount() {
            return objects.size();
        }
    }

    Drawable mDefaulfDrawable = new ColorDrawable(0xffdddedf);
    final class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView icon;
        ImageView imageView;
        ImageHolder(View convertView){
            super(convertView);
            icon = convertView.findViewById(R.id.item_icon);
            imageView = convertView.findViewById(R.id.item_iamge);
            convertView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Toggles membership in the matching set and redraws only this cell's checkbox
            // directly, without notifying the adapter.
            int position = getLayoutPosition();
            Object object = objects.get(position);
            if(object instanceof LocalPhotoEntity){
                LocalPhotoEntity entity = (LocalPhotoEntity) object;
                if(localset.contains(entity.localId)){
                    localset.remove(entity.localId);
                    icon.setImageResource(R.drawable.checkbox_1_off);
                }else{
                    localset.add(entity.localId);
                    icon.setImageResource(R.drawable.checkbox_1_on);
                }
            }else if(object instanceof UploadPhotoEntity){
                UploadPhotoEntity  entity = (UploadPhotoEntity) object;
                if(uploadset.contains(entity.id)){
                    uploadset.remove(entity.id);
                    icon.setImageResource(R.drawable.checkbox_1_off);
                }else{
                    uploadset.add(entity.id);
                    icon.setImageResource(R.drawable.checkbox_1_on);
                }
            }
            // Both recompute from the whole list, so the right button and the title stay
            // consistent after every tap.
            checkRight();
            updateSelectNum();
        }
    }

    private void initView(){
        // The title is a TextView built in code and placed in the middle of the title bar;
        // updateSelectNum keeps its text current.
        mTitleText  = new TextView(this);
        mTitleText.setTextColor(this.getResources().getColor(R.color.app_titleBar_text_color));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setMaxLines(1);
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        setTitleMiddle(mTitleText);
        updateSelectNum();

        if(mType == OPERATION_DELETE) {
            setTitleRight("删除");
        }else if(mType == OPERATION_REPRINT){
            setTitleRight("转载");
        }
        // Starts disabled, since nothing is selected yet. checkRight enables it once any listed
        // item is checked.
        setRightEnabled(false);

        recyclerView = findViewById(R.id.picture_recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this,ROW_NUMBER);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // View type 0 is the only type, because the adapter does not override getItemViewType. The
        // pool keeps up to 32 spare cells of it.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 32);
        int padding = getResources().getDimensionPixelSize(R.dimen.common_dp_3);
        recyclerView.addItemDecoration(new GridDivider(padding,ROW_NUMBER));
        // Screen width minus the three gaps, split across four columns. For example, 1080 px wide
        // with 9 px padding gives (1080 - 27) / 4 = 263 px after integer division.
        mWidth = (ScreenlUtil.getScreenWidth(this) - padding * (ROW_NUMBER - 1))/ROW_NUMBER;
        mAdapter = new ImageAdapter();
        recyclerView.setAdapter(mAdapter);
        allText = findViewById(R.id.button_select_all);
        allText.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Both sets are cleared first, then refilled only if not everything was checked,
                // so each press toggles between all and none. An empty list does nothing.
                if(v.getId() == R.id.button_select_all){
                    int size = objects.size();
                    if(size == 0)
                        return;
                    localset.clear();
                    uploadset.clear();
                    if(!selectall) {
                        for (int i = 0; i < size; i++) {
                            Object object = objects.get(i);
                            if (object instanceof LocalPhotoEntity) {
                                localset.add(((LocalPhotoEntity) object).localId);
                            } else if (object instanceof UploadPhotoEntity) {
                                uploadset.add(((UploadPhotoEntity) object).id);
                            }
                        }
                    }
                    checkRight();
                    updateSelectNum();
                    // notifyItemRangeChanged runs after updateSelectNum, so the payload is the
                    // already-updated selectall value.
                    mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount(),selectall);
                }

            }
        };
    }


    /**
     * Enables the action button if at least one listed item is checked. Ids left in the sets for
     * items no longer listed do not count.
     */
    private void checkRight(){
        boolean right = false;
        int size = objects.size();
        for(int i = 0; i < size; i++){
            Object object = objects.get(i);
            if(object instanceof LocalPhotoEntity){
                LocalPhotoEntity entity = (LocalPhotoEntity) object;
                if(localset.contains(entity.localId)){
                    right = true;
                    break;
                }
            }else if(object instanceof UploadPhotoEntity){
                UploadPhotoEntity entity = (UploadPhotoEntity) object;
                if(uploadset.contains(entity.id)){
                    right = true;
                    break;
                }
            }
        }
        setRightEnabled(right);
    }

    /**
     * Counts only checked items still present in objects. For example, with 3 items all checked,
     * selectall becomes true, the button reads "取消全选" and the title "已选择(3)". The button text
     * changes only when selectall actually flips.
     */
    private void updateSelectNum(){
        int size = objects.size();
        int count = 0;
        for(int i = 0; i < size; i++){
            Object object = objects.get(i);
            if(object instanceof LocalPhotoEntity){
                LocalPhotoEntity entity = (LocalPhotoEntity) object;
                if(localset.contains(entity.localId)){
                    count++;
                }
            }else if(object instanceof UploadPhotoEntity){
                UploadPhotoEntity entity = (UploadPhotoEntity) object;
                if(uploadset.contains(entity.id)){
                    count++;
                }
            }
        }
        if(count > 0 && count == size){
            if(!selectall){
                selectall = true;
                allText.setText("取消全选");
            }
        }else{
            if(selectall){
                selectall = false;
                allText.setText("全选");
            }
        }
        if(count>0)
            mTitleText.setText(new StringBuilder("已选择(").append(count).append(')'));
        else
            mTitleText.setText("未选择");
    }




    /**
     * Sends one request that deletes all the given uploaded photos, then updates the database and
     * the UI from the reply.
     */
    private void delete(BatchOperationActivity activity,int cid,List<UploadPhotoEntity> list){
        if(list == null || list.isEmpty())
            return;
        // UI work in the callback goes through this reference and is skipped if it returns null.
        final WeakReference<BatchOperationActivity> mActivity = new WeakReference<>(activity);
        final List<Integer> ids = new ArrayList<>();
        for(UploadPhotoEntity item : list){
            ids.add(item.id);
        }
        try {
            JSONObject object = new JSONObject();
            // cid 0 marks a public album (type 0); any other cid marks a class album (type 1).
            object.put("album_type", cid == 0 ? 0 : 1);
            object.put("class_id", cid);//0,表示公有相册，其他表示班级相册
            object.put("uid", BaseData.getInstance(activity).uid);
            // Joins ids with commas and drops the trailing one, so [5, 8, 13] becomes "5,8,13".
            // The empty-list guard above means the builder has at least one character here.
            StringBuilder builder = new StringBuilder();
            for (int item : ids) {
                builder.append(item).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
            object.put("ids", builder.toString());
            // Both callback branches call dismissLoad on the UI thread.
            activity.showLoad();
            HostImpl.getHostInterface(BatchOperationActivity.this).startTcp(BatchOperationActivity.this, 23, 7, object.toString(),
                    new onTcpListener(){
                        @Override
                        public void onResult(Context context, final TcpResult tcpresult) {
                            // A failed transfer shows the returned content as the message instead
                            // of parsing it.
                            if(tcpresult.isSuccessed()) {
                                //{"result":1}//删除成功
                                //{"result":2}//删除失败,相册不存在 {"result":0}//删除失败
                                int result = 0;
                                try {
                                    JSONObject object = new JSONObject(tcpresult.getContent());
                                    // If the reply cannot be parsed, result stays 0 and the user
                                    // sees "删除失败".
                                    result = object.optInt("result",0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final int resultCopy = result;
                                if(resultCopy == 1){
                                    // The database is updated straight from the callback, before
                                    // the UI work is posted.
                                    AlbumDBDataCenter.removeAllUploadPhotoEntitiesByLocalId(BatchOperationActivity.this,ids);
                                }
                                final BatchOperationActivity ba = mActivity.get();
                                if(ba != null) {
                                    // All view and set changes are posted with runOnUiThread.
                                    ba.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ba.dismissLoad();
                                            switch (resultCopy) {
                                                case 1:
                                                    for(int item : ids){
                                                        // Unchecks only the ids that were deleted. Other
                                                        // selections survive for the list reload.
                                                        ba.uploadset.remove(item);
                                                    }
                                                    ba.showMessage("删除成功");
                                                    break;
                                                case 2:
                                                    ba.showMessage("相册不存在");
                                                    // Result 2 means the album no longer exists, so the
                                                    // screen is closed.
                                                    ba.finish();
                                                    break;
                                                default:
                                                    ba.showMessage("删除失败");
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }else {
                                final BatchOperationActivity ba = mActivity.get();
                                if(ba != null){
                                    ba.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ba.dismissLoad();
                                            ba.showMessage(tcpresult.getContent());
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 1 triggers a reload. Any other flag is ignored.
     */
    Interface.OnLocalDataChangedListener listener = new Interface.OnLocalDataChangedListener() {
        @Override
        public void onLocalDataChanged(int flag) {
            if(flag == 1){
                // Rebuilds the list and rebinds everything. The selection sets are kept, so items
                // that are still present stay checked, and the button and count are recomputed
                // against the new list.
                updateData();
                mAdapter.notifyDataSetChanged();
                checkRight();
                updateSelectNum();
            }
        }
    };
}
