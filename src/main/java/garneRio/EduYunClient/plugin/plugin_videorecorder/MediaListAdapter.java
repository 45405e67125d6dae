/*
 * Backs a list of recorded videos in which the row at index 0 is an "add" cell and every other row
 * is a map whose "fPath" entry is a video file path. getView binds each row and installs click
 * handlers that share the adapter's tracked playing video view, enlarged panel, select sign and
 * send sign. A tap on a video row starts it, enlarges it and dims the others, and a second tap
 * outside edit mode returns the video as the host activity's result. resetView, setList,
 * setEditMode and the delete handler stop the tracked video before notifyDataSetChanged, so the
 * rebind sees no playing row.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;

public class MediaListAdapter extends BaseAdapter {
    /**
     * Backing rows; index 0 holds the map inserted by initList, so data rows start at index 1.
     */
    private List<Map<String,Object>> mMediaList;
    /**
     * Told of deletions and, outside edit mode, of every panel tap; getView's handlers call it
     * without a null check, so it must be set before those clicks.
     */
    private OnVideoItemChangeListener listener;
    /**
     * In edit mode rows show a delete button and rest at 0.9 scale, and a tap on the playing row
     * does not return a result.
     */
    private boolean editMode = false;
    // 当前正在播放的视频控件
    private TextureVideoView textureVideoView = null;
    // 用于视频播放放大缩小
    private FrameLayout mVideoPanel = null;
    /**
     * Send sign and select sign of the tapped row; their tags hold row positions and are compared
     * with the tapped panel's tag to tell a new row from the same one.
     */
    private TextView mSendSign = null;
    private View mSelectMatrix = null;
    /** 上下文对象 */
    private Context context;
    private LayoutInflater inflater;

    /**
     * The given list is kept by reference, so the add map is inserted into the caller's own list;
     * a null list is replaced by a new one.
     */
    public MediaListAdapter(Context context, List<Map<String, Object>> mMediaList) {
        this.context = context;
        this.mMediaList = mMediaList;
        initList();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Starts with only the add row.
     */
    public MediaListAdapter(Context context) {
        this(context,null);
    }

    /**
     * Puts a map with key "add" at index 0 so position 0 renders as the add cell; data rows shift
     * up by one, e.g. two videos give getCount 3.
     */
    private void initList(){
        if (mMediaList == null)
            mMediaList = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        map.put("add","");
        mMediaList.add(0,map);
    }

    public void setOnVideoItemChangeListener(OnVideoItemChangeListener listener){
        this.listener = listener;
    }

    /**
     * Stops playback and puts the last enlarged panel back to its resting scale for the current
     * mode (0.9 in edit mode, 1.0 otherwise) before rebinding.
     */
    public void resetView(){
        if (textureVideoView != null) {
            textureVideoView.setVisibility(View.INVISIBLE);
            textureVideoView.stop();
            textureVideoView = null;
        }
        if (mVideoPanel != null) {
            if (editMode) {
                mVideoPanel.setScaleX(0.9f);
                mVideoPanel.setScaleY(0.9f);
            } else {
                mVideoPanel.setScaleX(1.0f);
                mVideoPanel.setScaleY(1.0f);
            }
        }
        // The signs are hidden but the tracked references are kept, so the next tap still compares
        // against them.
        if (mSendSign != null) mSendSign.setVisibility(View.INVISIBLE);
        if (mSelectMatrix != null) mSelectMatrix.setVisibility(View.INVISIBLE);
        notifyDataSetChanged();
    }

    /**
     * Same stop step as resetView, then the new list gets its add row at index 0.
     */
    public void setList(List<Map<String,Object>> mMediaList){
        if (textureVideoView != null) {
            textureVideoView.setVisibility(View.INVISIBLE);
            textureVideoView.stop();
            textureVideoView = null;
        }
        this.mMediaList = mMediaList;
        initList();
        notifyDataSetChanged();
    }

    /**
     * Stops and forgets the playing view. The next getView then treats every row as not
     * playing and rescales the panels for the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (textureVideoView != null) {
            textureVideoView.setVisibility(View.INVISIBLE);
            textureVideoView.stop();
            textureVideoView = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Includes the add row.
        return mMediaList == null ? 0: mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    /**
     * Binds one row: reuses the ViewHolder kept in a recycled view's tag, sets dimming, scale,
     * signs and add/delete visibility from the tracked playing view, then attaches click handlers
     * that capture this position. A row counts as playing when the tracked view's tag, an Integer
     * position set at bind time, equals this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_media_list, parent, false);
            holder.item = (RelativeLayout) convertView.findViewById(R.id.media_item);
            holder.delect = (ImageView) convertView.findViewById(R.id.media_item_delect);
            holder.panel = (FrameLayout) convertView.findViewById(R.id.media_item_panel);
            holder.selectSign = convertView.findViewById(R.id.media_item_select_sign);
            holder.sendSign = (TextView) convertView.findViewById(R.id.media_item_sign);
            holder.mediaAdd = (ImageView) convertView.findViewById(R.id.media_item_add);
            holder.tvv = (TextureVideoView) convertView.findViewById(R.id.media_list_videoview);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.media_item_thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // While a video plays, every other row drops to half alpha; with none playing, rows return
        // to full alpha.
        if (textureVideoView != null) {
            if (!textureVideoView.getTag().equals(position)) {
                if (holder.item.getAlpha() != 0.5f) {
                    holder.item.setAlpha(0.5f);
                }
            }
        } else {
            if (holder.item.getAlpha() != 1) {
                holder.item.setAlpha(1f);
            }
        }
        // Rows that are not playing animate over 200 ms to the resting scale: 0.9 in edit mode
        // (except the add cell at 0) or 1.0 otherwise; the playing row keeps the 1.1 from its tap.
        if (textureVideoView == null || !textureVideoView.getTag().equals(position)) {
            if (editMode) {
                if (holder.panel.getScaleX() != 0.9f &&position != 0) {
                    MediaItemAnimeUtils.scaleAnime(holder.panel, 1f, 0.9f, 200);
                }
            } else {
                if (holder.panel.getScaleX() != 1.0f) {
                    MediaItemAnimeUtils.scaleAnime(holder.panel, 0.9f, 1.0f, 200);
                }
            }
        }
        // The playing row shows its video view, select sign and, outside edit mode, the send sign;
        // other rows hide all three.
        if (textureVideoView != null && textureVideoView.getTag().equals(position)) {
            holder.tvv.setVisibility(View.VISIBLE);
            if (!editMode)
                holder.sendSign.setVisibility(View.VISIBLE);
            holder.selectSign.setVisibility(View.VISIBLE);
        } else {
            holder.tvv.setVisibility(View.INVISIBLE);
            holder.sendSign.setVisibility(View.INVISIBLE);
            holder.selectSign.setVisibility(View.INVISIBLE);
        }
        if (position == 0) {
            holder.mediaAdd.setVisibility(View.VISIBLE);
            holder.delect.setVisibility(View.GONE);
        } else {
            if (editMode)
                holder.delect.setVisibility(View.VISIBLE);
            else
                holder.delect.setVisibility(View.GONE);
            holder.mediaAdd.setVisibility(View.GONE);
            // Tags let the tap handler and later binds match these views to the row; the add row
            // gets none, and its taps skip the tag checks.
            holder.panel.setTag(position);
            holder.selectSign.setTag(position);
            holder.tvv.setTag(position);
            holder.sendSign.setTag(position);
            // Each data row needs an "fPath" entry; the thumbnail comes from a cached file or is
            // generated in the background.
            String path = mMediaList.get(position).get("fPath").toString();
            holder.tvv.setVideoPath(path);
            //设置视频缩略图
            new VideoThumbnailAsyncTask(holder.thumbnail,path).execute();
        }
        // The add cell closes the host activity, which requires the context to be an Activity.
        holder.mediaAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });
        // Stops playback first so the removed row is not left tracked, hands the removed map to
        // the listener, then removes by the position captured at bind.
        holder.delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textureVideoView != null) {
                    textureVideoView.setVisibility(View.INVISIBLE);
                    textureVideoView.stop();
                    textureVideoView = null;
                }
                listener.OnItemChange(mMediaList.get(position));
                mMediaList.remove(position);
                notifyDataSetChanged();
            }
        });
        // Handles a tap on a row's panel; for position 0 it only restores alpha, informs the
        // listener outside edit mode and rebinds.
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.item.getAlpha() != 1) {
                    holder.item.setAlpha(1f);
                }
                if (position != 0) {
                    if (textureVideoView != null) {
                        // Second tap on the playing row: outside edit mode it ends the activity
                        // with RESULT_OK, passing the video path and a sibling .jpg path, e.g.
                        // "/v/a.ts" gives "/v/a.jpg".
                        if (textureVideoView.getTag().equals(v.getTag())) {
                            if (!editMode) {
                                // 获得视频缩略图
                                Intent intent = new Intent();
                                String videoPath = mMediaList.get(position).get("fPath").toString();
                                String videoThumbPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".jpg";
                                intent.putExtra("videoPath", videoPath);
                                intent.putExtra("videoThumbPath", videoThumbPath);
                                ((Activity)context).setResult(Activity.RESULT_OK, intent);
                                ((Activity)context).finish();
                            }
                        } else {
                            // Tap on another row: the old video is hidden and stopped and the new
                            // one becomes the tracked playing view.
                            textureVideoView.setVisibility(View.INVISIBLE);
                            textureVideoView.stop();
                            textureVideoView = holder.tvv;
                            holder.tvv.start();
                        }
                    } else {
                        holder.tvv.start();
                        textureVideoView = holder.tvv;
                    }
                    // The previously enlarged panel drops straight back to its resting scale
                    // without animation, and the tapped panel becomes the tracked one.
                    if (mVideoPanel != null) {
                        if (!mVideoPanel.getTag().equals(v.getTag())) {
                            if (editMode){
                                mVideoPanel.setScaleX(0.9f);
                                mVideoPanel.setScaleY(0.9f);
                            }else {
                                mVideoPanel.setScaleX(1.0f);
                                mVideoPanel.setScaleY(1.0f);
                            }
                            mVideoPanel = holder.panel;
                        }
                    } else {
                        mVideoPanel = holder.panel;
                    }
                    // Tracked signs of another row are hidden and replaced by this row's; the
                    // rebind below then shows this row's signs.
                    if (mSelectMatrix != null) {
                        if (!mSelectMatrix.getTag().equals(v.getTag())) {
                            mSelectMatrix.setVisibility(View.INVISIBLE);
                            mSelectMatrix = holder.selectSign;
                        }
                    } else {
                        mSelectMatrix = holder.selectSign;
                    }
                    if (mSendSign != null) {
                        if (!mSendSign.getTag().equals(v.getTag())) {
                            mSendSign.setVisibility(View.GONE);
                            mSendSign = holder.sendSign;
                        }
                    } else {
                        mSendSign = holder.sendSign;
                    }
                    // The tapped panel grows to 1.1 only from its exact resting scale (0.9 in edit
                    // mode, 1.0 otherwise), so a panel mid-animation or already enlarged is left
                    // as is.
                    if (editMode){
                        if (holder.panel.getScaleX() != 1.1f) {
                            if (holder.panel.getScaleX() == 0.9f){
                                MediaItemAnimeUtils.scaleAnime(holder.panel, 0.9f, 1.1f);
                            }
                        }
                    }else {
                        if (holder.panel.getScaleX() != 1.1f) {
                            if (holder.panel.getScaleX() == 1.0f){
                                MediaItemAnimeUtils.scaleAnime(holder.panel, 1f, 1.1f);
                            }
                        }
                    }
                }
                if (!editMode) {
                    listener.OnItemSelected();
                }

                // Rebinding applies the new playing row to every visible row's alpha, scale and
                // sign visibility.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Views of one row, looked up once at inflation and kept in the row's tag.
     */
    class ViewHolder {
        //整个条目
        RelativeLayout item;
        //删除按钮
        ImageView delect;
        FrameLayout panel;
        TextureVideoView tvv;
        TextView sendSign;
        ImageView mediaAdd;
        View selectSign;
        //视频缩略图
        ImageView thumbnail;
    }
}
