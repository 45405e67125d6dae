/*
 * Binds album entries into grid cells for the album browse screen. An entry with id 0 shows the
 * create-new cell, and any other entry shows the cover, visibility label, counts, uploader name
 * and flag overlays, chosen from its fields and from intentData.albumType. canCreatePhotoAlbum
 * decides whether the viewer manages these albums, which governs the black cover mask and the
 * delete control. Taps on delete go to the AlbumOnListener given in the constructor, along with
 * the cell's position.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class Album_adapter_browse extends BaseAdapter {

    Album_activity_albumBrowse activity;
    Context context;
    IntentData_album_albumBrowseActivity intentData;
    List<PhotoAlbumEntity> list;
    /**
     * The list is held by reference, so later changes to it show after notifyDataSetChanged.
     */
    public Album_adapter_browse(Album_activity_albumBrowse activity,Context context,IntentData_album_albumBrowseActivity intentData,List<PhotoAlbumEntity> list, AlbumOnListener listener){
        this.activity = activity;
        this.context = context;
        this.intentData = intentData;
        this.list = list;
        albumOnListener=listener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return list == null ? 0 : list.size();
    }

    @Override
    public PhotoAlbumEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AQuery mAquery;
        // The AQuery object is stored as the view's tag, so a recycled cell reuses it instead of
        // creating a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_photo_album_browse_gvlist, null);
            mAquery=new AQuery(convertView);
            convertView.setTag(mAquery);
        } else {
            mAquery=(AQuery)convertView.getTag();
        }

        // An id of 0 marks the placeholder entry, which shows the create-new cell; no other field
        // of it is read.
        if(getItem(position).id==0){
            mAquery.id(R.id.rlayout_new).visibility(View.VISIBLE);
            mAquery.id(R.id.layout_album).visibility(View.GONE);
        }else {
            mAquery.id(R.id.rlayout_new).visibility(View.GONE);
            mAquery.id(R.id.layout_album).visibility(View.VISIBLE);
            // The ImageView's tag holds the URL last requested for it, and a download starts only
            // when there is none or the cover changed, so rebinding the same album does not reload
            // it.
            String url = (String)mAquery.id(R.id.iv_photo).getImageView().getTag();
            if (TextUtils.isEmpty(url) || !url.equals(list.get(position).coverUrl)) {
                mAquery.id(R.id.iv_photo).getImageView().setTag(list.get(position).coverUrl);
                // The same drawable is shown while loading and on failure.
                Drawable placeholder = context.getResources().getDrawable(R.drawable.album_6_8_picture);
                FileCacheForImage.DownloadImage(list.get(position).coverUrl, mAquery.id(R.id.iv_photo).getImageView(),
                        new FileCacheForImage.SimpleDownCaCheListener(placeholder, placeholder));

            }
            String str="";
            // visualRange 0, 1 and 2 map to labels; any other value leaves str empty and hides the
            // label, and the albumType block below decides its visibility again.
            if (list.get(position).visualRange == 0) {
                str="仅自己可见";
            } else if (list.get(position).visualRange == 1) {
                str="家人与好友可见";
            } else if (list.get(position).visualRange == 2) {
                str="所有人可见";
            } else {
                mAquery.id(R.id.tv_visible).getTextView().setVisibility(View.GONE);
            }
            mAquery.id(R.id.tv_visible).getTextView().setText(str);

            // The last uploader is shown only when endOperator is non-empty, though the albumType
            // block below may override this.
            if(!StringFormatUtil.isStringEmpty(getItem(position).endOperator)){
                mAquery.id(R.id.tv_lastUploadname).getTextView().setVisibility(View.VISIBLE);
                mAquery.id(R.id.tv_lastUploadname).getTextView().setText(list.get(position).endOperator);
            }else {
                mAquery.id(R.id.tv_lastUploadname).getTextView().setVisibility(View.GONE);
            }
            // Adding "" turns the int counts into text.
            mAquery.id(R.id.tv_giftnum).getTextView().setText(list.get(position).giftSum+"");
            mAquery.id(R.id.tv_likenum).getTextView().setText(list.get(position).optSum+"");
            // Names of 8 or more characters use the second name view, cut with an ellipsis at the
            // end; shorter names use the plain view. Both views receive the same text below, so
            // only the visible one changes; for example, an 8-character name shows in
            // tv_albumname_mecism.
            if(list.get(position).albumName.length()>=8){
                mAquery.id(R.id.tv_albumname).visibility(View.GONE);
                mAquery.id(R.id.tv_albumname_mecism).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_albumname_mecism).getTextView().setEllipsize(TextUtils.TruncateAt.END);
            }else {
                mAquery.id(R.id.tv_albumname).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_albumname_mecism).visibility(View.GONE);
            }

            // The shown count is the server photoSum plus the photos stored locally for this
            // album, with a null result counting as 0; for example, photoSum 5 and 2 local photos
            // show "(7)".
            int localSize = AlbumDBDataCenter.getAlbumLocalPhotoEntities(list.get(position).id)==null?0:
                    AlbumDBDataCenter.getAlbumLocalPhotoEntities(list.get(position).id).size();

            mAquery.id(R.id.tv_albumsum).getTextView().setVisibility(View.VISIBLE);
            // isIllegal 0 marks the album as flagged: the name is masked and the count hidden. A
            // black backdrop is added only when the cover is flagged too and the viewer neither
            // manages the album nor uploaded the cover; a recycled cell starts without it.
            mAquery.id(R.id.layout_Violations).getView().setBackgroundColor(Color.TRANSPARENT);
            if(list.get(position).isIllegal==0){
                mAquery.id(R.id.layout_Violations).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_albumname).getTextView().setText("******");
                mAquery.id(R.id.tv_albumname_mecism).getTextView().setText("******");
                mAquery.id(R.id.tv_albumsum).getTextView().setVisibility(View.GONE);
                if(list.get(position).isCoverIllegal==0&&!canCreatePhotoAlbum()&&getItem(position).coverUploaderId!=  BaseData.getInstance(context).uid){
                    mAquery.id(R.id.layout_Violations).getView().setBackgroundColor(Color.BLACK);
                }
            }else {
                // With only the cover flagged, the overlay names the picture with 该图片, while the
                // real album name and count stay visible.
                if(list.get(position).isCoverIllegal==0){
                    mAquery.id(R.id.layout_Violations).visibility(View.VISIBLE);
                    mAquery.id(R.id.tv_fraudtype).getTextView().setText("该图片");
                    mAquery.id(R.id.tv_albumname).getTextView().setText(list.get(position).albumName);
                    mAquery.id(R.id.tv_albumname_mecism).getTextView().setText(list.get(position).albumName);
                    mAquery.id(R.id.tv_albumsum).getTextView().setText("("+(list.get(position).photoSum+localSize)+")");
                    if(!canCreatePhotoAlbum()&&getItem(position).coverUploaderId!=  BaseData.getInstance(context).uid){
                        mAquery.id(R.id.layout_Violations).getView().setBackgroundColor(Color.BLACK);
                    }
                }else {
                    // When nothing is flagged, the overlay is hidden and the real name and count
                    // are shown.
                    mAquery.id(R.id.layout_Violations).visibility(View.GONE);
                    mAquery.id(R.id.tv_albumname).getTextView().setText(list.get(position).albumName);
                    mAquery.id(R.id.tv_albumname_mecism).getTextView().setText(list.get(position).albumName);
                    mAquery.id(R.id.tv_albumsum).getTextView().setText("("+(list.get(position).photoSum+localSize)+")");
                }
            }
            // These settings run after the ones above, so albumType has the last word on
            // tv_visible and tv_lastUploadname; type 1, for example, shows the uploader line even
            // when endOperator is empty.
            if(intentData.albumType==0){
                mAquery.id(R.id.tv_giftnum).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_likenum).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_lastUploadname).visibility(View.GONE);
                if(!TextUtils.isEmpty(str)){
                    mAquery.id(R.id.tv_visible).visibility(View.VISIBLE);
                }else {
                    mAquery.id(R.id.tv_visible).visibility(View.GONE);
                }
            }else if(intentData.albumType==1){
                mAquery.id(R.id.tv_giftnum).visibility(View.GONE);
                mAquery.id(R.id.tv_likenum).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_visible).visibility(View.GONE);
                mAquery.id(R.id.tv_lastUploadname).visibility(View.VISIBLE);
            }else {
                mAquery.id(R.id.tv_giftnum).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_likenum).visibility(View.VISIBLE);
                mAquery.id(R.id.tv_lastUploadname).visibility(View.GONE);
                mAquery.id(R.id.tv_visible).visibility(View.GONE);
            }
            // The delete button, with its word 删除 beside it (the two in one row), is hidden for
            // reproduced views or when the viewer cannot manage albums, but is never set back to
            // visible on a recycled cell.
            if(activity instanceof Album_activity_albumBrowse){
                if(intentData.isReproduce){
                    ((View) mAquery.id(R.id.tv_delete).getImageView().getParent()).setVisibility(View.GONE);
                }
               if(!canCreatePhotoAlbum()){
                   ((View) mAquery.id(R.id.tv_delete).getImageView().getParent()).setVisibility(View.GONE);
               }
            }
            // The listener is replaced on each bind, so it reports the position this cell now
            // shows.
            mAquery.id(R.id.tv_delete).getView().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    albumOnListener.onListenrt(position,mAquery.id(R.id.tv_delete).getImageView());
                }
            });

        }
        return convertView;
    }

    /**
     * True when albumType is 1 and identity is below 2, or when albumType is 0 or 2 and the
     * current account uid equals targetUid; any other albumType gives false. For example, type 2
     * viewed by the target user returns true.
     */
    public boolean canCreatePhotoAlbum(){
        if((intentData.albumType == 1&&intentData.identity< 2)
                ||(intentData.albumType == 0&&(BaseData.getInstance(context).uid==intentData.targetUid))
                ||(intentData.albumType == 2&&(BaseData.getInstance(context).uid==intentData.targetUid))){
            return true;
        }
        return false;
    }

    /**
     * Set once in the constructor; every delete tap is passed to it.
     */
    private AlbumOnListener albumOnListener;
    public interface AlbumOnListener{
        void onListenrt(int position,ImageView mImageView);
    }
}
