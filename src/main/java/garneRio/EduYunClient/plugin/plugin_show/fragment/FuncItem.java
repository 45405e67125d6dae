/*
 * Renders one show entry as a card: tag labels, an image grid or a video frame, title, address,
 * author avatar and name, view count, upload time, a follow button, and share, gift and like
 * counters. init inflates the layout once, works out the image cell size and wires every click
 * handler. Those handlers read mData, mPosition and mPluginActivity at click time, so the setters
 * and setData must run before the user can tap. setData binds in two parts: the content part is
 * rebuilt only when the entry differs from the one already shown, while counters and follow state
 * refresh on every call. Clicks either open screens directly or pass up through
 * onClickItemListener and onRequestListener.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowPictureActivity;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelAdapter;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.MDateUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.view.FilterView;
import garneRio.EduYunClient.plugin.plugin_show.view.ShowImageView;
import garneRio.EduYunClient.plugin.plugin_show.view.ShowVideoFrame;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.image.ImageViewMult;

public class FuncItem extends FrameLayout {

    /**
     * The entry currently bound; setData compares it with equals to decide whether the content
     * part must be rebound.
     */
    private ShowDataReference mData;
    private BaseActivity mPluginActivity;
    private onClickItemListener mItemListener;
    private onRequestListener mListener;
    private int filterColor;
    /**
     * The index handed back with share and video clicks; it is set on every setData call, even
     * when the entry is unchanged.
     */
    private int mPosition;
    private int imagespace;
    private int imagesize;
    private int orange;
    private int gray;
    /**
     * Fallback avatar, also passed as the placeholder for the avatar download. Call
     * setHeadDrawable before setData, because the content part is not rebound for an equal entry.
     */
    private Drawable mDrawable = null;

    public void setOnClickItemListener(onClickItemListener listener) {
        mItemListener = listener;
    }

    public void setPluginActivity(BaseActivity pluginActivity) {
        mPluginActivity = pluginActivity;
    }

    public void setOnRequestListener(onRequestListener listener) {
        mListener = listener;
    }

    public void setHeadDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    private RecyclerView recyclerView;
    private LabelAdapter labelAdapter;
    private ShowImageView imageView;
    private ShowVideoFrame videoFrame;
    private CircleImageView head;
    private RelativeLayout share;
    private TextView share_count;
    private RelativeLayout gift;
    private TextView gift_count;
    private RelativeLayout zan;
    private CheckBox zan_count;
    private TextView title;
    private TextView addr;
    private TextView read;
    private TextView name;
    private TextView time;
    private RelativeLayout follow;
    private FilterView follow_t;

    public FuncItem(@NonNull Context context) {
        super(context);
        // Every constructor ends in init, so the child views exist however the view is created.
        init();
    }

    public FuncItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FuncItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FuncItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setData(ShowDataReference data) {
        // Binds with position 0, and that 0 is what onClickShare and onClickVideo receive.
        setData(data, 0);
    }

    public void setData(ShowDataReference data, int position) {
        mPosition = position;
        BaseData baseData = BaseData.getInstance(getContext());
        // Read before the equality check so the counter section below can still run when the
        // content part is skipped.
        ShowData show = data.getShowData();// 当前展示的作品基础信息
        // An equal entry skips rebinding of labels, media, title, address and author, so avatar
        // downloads and label updates do not repeat on each refresh. If the new entry has no
        // ShowData, mData is still replaced but nothing is bound.
        if (mData == null || !mData.equals(data)) {
            mData = data;
            if (show != null) {
                // The label adapter is made once per view. When the host is ShowActivity, its
                // shared recycled view pool is attached before the adapter is set.
                if (labelAdapter == null) {
                    if (mPluginActivity instanceof ShowActivity) {
                        recyclerView.setRecycledViewPool(((ShowActivity) mPluginActivity).mRecyclePool);
                    }
                    labelAdapter = new LabelAdapter(getContext(), filterColor);
                    recyclerView.setAdapter(labelAdapter);
                }
                labelAdapter.notifyChanged(show.getTypeIDs(), show.getPhaseIDs());
                // The label row is hidden when neither the type ids nor the phase ids produce an
                // item.
                recyclerView.setVisibility(labelAdapter.getItemCount() > 0 ? VISIBLE : GONE);
                // A pic_type of 0 shows the image grid, 1 shows the video frame with a cover, and
                // any other value hides both.
                switch (show.pic_type) {
                    case 0:
                        videoFrame.setVisibility(GONE);
                        imageView.setVisibility(VISIBLE);
                        imageView.setShowData(data);
                        break;
                    case 1:
                        imageView.setVisibility(GONE);
                        videoFrame.setVisibility(VISIBLE);
                        List<ShowPic> pics = ShowPic.getList(show.pics);
                        ShowPic pic = null;
                        if (pics != null && pics.size() > 0) {
                            pic = pics.get(0);
                        }
                        // Choosing the cover: with no first picture the cover is cleared. With an
                        // empty show_key, OSSUtil builds a first-frame URL from pic.img. Otherwise
                        // pic.img is passed to VideoUtil.getVideoFirstFrame for a bitmap, unless
                        // pic.img is empty.
                        if (pic == null) {
                            videoFrame.setImageUrl(null);
                        } else if (TextUtils.isEmpty(data.show_key)) {
                            String url = OSSUtil.getVideoFirstFrameUrl(pic.img);
                            videoFrame.setImageUrl(url);
                        } else {
                            if (TextUtils.isEmpty(pic.img)) {
                                videoFrame.setImageUrl(null);
                            } else {
                                videoFrame.setImageBitmap(VideoUtil.getVideoFirstFrame(pic.img));
                            }
                        }
                        break;
                    default:
                        videoFrame.setVisibility(GONE);
                        imageView.setVisibility(GONE);
                        break;
                }
                String t = show.show_title;// 作品标题
                if (TextUtils.isEmpty(t)) {
                    title.setVisibility(GONE);
                } else {
                    title.setVisibility(VISIBLE);
                    t += " ";
                    title.setText(t);
                }
                if (TextUtils.isEmpty(show.addr)) {
                    addr.setVisibility(GONE);
                } else {
                    addr.setVisibility(VISIBLE);
                    addr.setText(show.addr);
                }
                String name_s = null;
                String img_s = null;
                // For the signed-in user's own entry, the name and avatar come from BaseData
                // rather than from the entry.
                if (baseData.uid == show.uid) {// 自己作品不显示关注图标
                    follow.setVisibility(GONE);
                    name_s = baseData.nick_name;
                    img_s = baseData.img_thumbnail;
                } else {
                    follow.setVisibility(VISIBLE);
                    name_s = show.nick_name;
                    img_s = show.img_thumbnail;
                }
                name.setText(name_s);
                // The avatar URL is stored as the view tag so the same URL is not downloaded
                // again. An empty URL clears the tag, so a later non-empty URL always loads.
                if (TextUtils.isEmpty(img_s)) {
                    head.setTag(null);
                    head.setImageDrawable(mDrawable);
                } else if (!img_s.equals(head.getTag())) {
                    head.setTag(img_s);
                    FileCacheForImage.DownloadImage(img_s, head, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
                }
            }
        }
        // Everything below runs on every call, because counters, time and follow state can change
        // while the entry stays equal.
        if (show == null)
            return;
        read.setText(String.valueOf(show.watch_times));
        time.setText(MDateUtil.getListDate(show.upload_time));
        if (baseData.uid != show.uid) {
            // The tag holds the last is_attention value drawn, and text and color are rewritten
            // only when it changes. For example, a first bind has a null tag and is_attention 0,
            // which gives the first text in orange and a tag of 0; a later bind with 1 switches to
            // the second text in gray.
            Integer itag = (Integer) follow_t.getTag();
            if (itag == null || itag != show.is_attention) {
                follow_t.setTag(show.is_attention);// is_attention 是否关注 0没关注，1关注了
                // 为不同状态修改不同的文字和颜色
                if (show.is_attention == 0) {
                    follow_t.setText("+关注");
                    follow_t.setTextColor(orange);
                } else {
                    follow_t.setText("取消关注");
                    follow_t.setTextColor(gray);
                }
            }
        }
        share_count.setText(String.valueOf(show.share_count));
        gift_count.setText(String.valueOf(show.gift_count));
        zan_count.setText(String.valueOf(show.amazing_times));
        zan_count.setChecked(show.is_amazed != 0);// is_amazed 是否惊艳 0没惊艳了，1惊艳了
    }


    private void init() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_func_show_item, this);
        Resources resources = context.getResources();
        filterColor = resources.getColor(R.color.common_text_grey_color);
        imagespace = 10;
        // Three image cells fit across the screen after a 15dp margin on each side and two
        // 10-pixel gaps. For example, a 1080-pixel screen where common_dp_15 is 45 pixels gives
        // (1080 - 90 - 20) / 3 = 323 pixels, with integer division dropping the remainder.
        imagesize = (ScreenlUtil.getScreenWidth(context) - resources.getDimensionPixelOffset(R.dimen.common_dp_15) * 2 - imagespace * 2) / 3;
        orange = resources.getColor(R.color.app_common_color);
        gray = resources.getColor(R.color.common_text_grey_color);
        recyclerView = findViewById(R.id.show_item_recycle);
        LabelLayoutManager manager = new LabelLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        imageView = findViewById(R.id.show_item_pics);
        imageView.setImageSize(imagesize, imagespace);
        imageView.setDefaultDrawable(ResourcesUtil.getInstance(context).getDefaultImgDrawable());
        imageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
            @Override
            public void onClick(ImageViewMult image, int num, String url) {
                if (mData != null) {
                    // The tapped index num opens ShowPictureActivity at that picture of the bound
                    // entry.
                    ShowPictureActivity.showPicture(mPluginActivity, mData, num);
                }
            }
        });
        videoFrame = findViewById(R.id.show_item_video);
        videoFrame.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Video taps are not handled in this view; they go to the item listener with the
                // bound position.
                if (mData != null && mItemListener != null) {
                    mItemListener.onClickVideo(mData, mPosition);
                }
            }
        });
        head = findViewById(R.id.show_item_head);
        head.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData != null) {
                    ShowData showData = mData.getShowData();
                    if (showData != null) {
                        // Opens the author's user page through the host interface, using the uid
                        // from the bound ShowData.
                        HostImpl.getHostInterface(mPluginActivity).goUserCenterActivity(mPluginActivity, showData.uid);
                    }
                }
            }
        });
        share = findViewById(R.id.show_item_share);
        share_count = findViewById(R.id.show_item_share_count);
        share.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData != null && mItemListener != null) {
                    mItemListener.onClickShare(mData, mPosition);
                }
            }
        });
        gift = findViewById(R.id.show_item_gift);
        gift_count = findViewById(R.id.show_item_gift_count);
        gift.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData != null) {
                    JumpUtil.jumpGift(mPluginActivity, mData);
                }
            }
        });
        zan = findViewById(R.id.show_item_zan);
        zan_count = findViewById(R.id.show_item_zan_count);
        zan.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // The loading indicator is shown only when requestAmazed returns true.
                // setPluginActivity must have been called first, since showLoad is called on that
                // activity.
                if (ShowDBImpl.requestAmazed(mPluginActivity, mData, mListener)) {
                    mPluginActivity.showLoad();
                }
            }
        });
        title = findViewById(R.id.show_item_title);
        addr = findViewById(R.id.show_item_addr);
        read = findViewById(R.id.show_item_read_count);
        name = findViewById(R.id.show_item_name);
        time = findViewById(R.id.show_item_time);
        follow = findViewById(R.id.show_item_follow_layout);
        follow_t = findViewById(R.id.show_item_follow);
        follow.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Follows the same pattern as the like button: a true result from
                // ShowUtil.requestAttention shows the loading indicator.
                if (ShowUtil.requestAttention(mPluginActivity, mData, mListener)) {
                    mPluginActivity.showLoad();
                }
            }
        });
    }

    /**
     * Implemented by the host list to handle share and video taps; each call carries the entry and
     * the position last passed to setData.
     */
    public interface onClickItemListener {
        void onClickShare(ShowDataReference data, int position);

        void onClickVideo(ShowDataReference data, int position);
    }
}
