package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthMessage;
import garneRio.EduYunClient.support.inf.onDecodeDrawableListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 我的消息
 */
public class GrowthMessageActivity extends BaseTitleActivity implements FileCacheUtil.onDownloadListener {

    final Set<String> downloadUrl = new HashSet<>();
    final HashMap<String, String> downloadUrlpath = new HashMap<>();
    final SparseArray<Drawable> drawables = new SparseArray<>();
    final List<GrowthMessage> growthMessages = new ArrayList<>();
    private int gifSize;
    private MessageAdapter mAdapter;

    BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action:action_delete_growth_success":
                    delete(intent.getIntExtra("growth_id", 0));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_message);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action:action_delete_growth_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, filter);
        List<GrowthMessage> messages = GrowthActivity.getGrowthMessages();
        if (messages == null || messages.isEmpty()) {
            showMessage("没有未读消息");
            finish();
            return;
        }
        growthMessages.addAll(messages);
        FileCacheUtil.addDownloadListener(this);
        init();
        clearAllNoRead();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    private void delete(int growth_id) {
        int size = growthMessages.size();
        for (int i = 0; i < growthMessages.size(); i++) {
            if (growthMessages.get(i).grow_up_id == growth_id) {
                growthMessages.remove(i);
                i--;
            }
        }
        if (growthMessages.size() != size) {
            mAdapter.notifyDataSetChanged();
        }
        if (growthMessages.size() == 0) {
            finish();
        }
    }

    @Override
    public void progress(String url, float progress, long finish, long total) {
    }

    @Override
    public void result(final String url, String path) {
        if (downloadUrl.contains(url)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadUrl.remove(url);
                }
            }, 2000);
            if (!TextUtils.isEmpty(path)) {
                downloadUrlpath.put(url, path);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void init() {
        gifSize = ResourcesUtil.getInstance(GrowthMessageActivity.this).get_dimen_dp_int(20);
        ListView list = (ListView) findViewById(R.id.message_listview);
        View footerView = new View(this);
        footerView.setBackgroundColor(getResources().getColor(R.color.stroke_dark));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        footerView.setLayoutParams(params);
        list.addFooterView(footerView);
        mAdapter = new MessageAdapter();
        list.setAdapter(mAdapter);
    }

    public void clearAllNoRead() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(GrowthMessageActivity.this).uid);
            mHostInterface.startTcp(18, 16, object.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的消息");
        setDefaultBack();
    }

    final class MessageAdapter extends BaseAdapter {
        private Drawable gifD, imageD, headD;

        MessageAdapter() {
            ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(GrowthMessageActivity.this);
            gifD = resourcesUtil.getDefaultImgDrawable();//资源
            imageD = resourcesUtil.getDefaultImgDrawable();//资源
            headD = resourcesUtil.getDefaultHeadDrawable();//资源
        }

        @Override
        public int getCount() {
            return growthMessages.size();
        }

        @Override
        public GrowthMessage getItem(int position) {
            return growthMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(GrowthMessageActivity.this).inflate(R.layout.view_growth_message_item, parent, false);
                holder.imgHead = (ImageView) convertView.findViewById(R.id.imgView);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                holder.context = (TextView) convertView.findViewById(R.id.item_context);
                holder.text = (TextView) convertView.findViewById(R.id.item_text);
                holder.img = (ImageView) convertView.findViewById(R.id.item_image);
                holder.divider = convertView.findViewById(R.id.item_divider);

                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.item_context_layout);
                //图片
                holder.gifeImage = new GifImageView(GrowthMessageActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(gifSize, gifSize);
                layout.addView(holder.gifeImage, 0, layoutParams);

                holder.growthLayout = (RelativeLayout) convertView.findViewById(R.id.item_growth_context_layout);
                holder.growthLayout.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        GrowthMessage message = (GrowthMessage) view.getTag();
                        if (message != null) {
                            Intent intent = new Intent(GrowthMessageActivity.this, GrowthDetailActivity.class);
                            intent.putExtra("id", message.grow_up_id);
                            startActivity(intent);
                        }
                    }
                });
                convertView.setTag(holder);
                convertView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        if (holder != null) {
                            GrowthMessage message = getItem(holder.index);
                            if (message.gift_id == 0) {
                                Intent intent = new Intent(GrowthMessageActivity.this, GrowthDetailActivity.class);
                                intent.putExtra("id", message.grow_up_id);
                                startActivity(intent);
                            } else {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url = "file:///android_asset/customer/giftdetail.html?uid=" + BaseData.getInstance(getApplicationContext()).uid + "&type=0&id=" + message.gift_id;
                                intentData.title = "礼物";
                                WebViewActivity.webActivity(GrowthMessageActivity.this, intentData);
                            }
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.index = position;
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            GrowthMessage growthMessage = getItem(position);
            holder.growthLayout.setTag(growthMessage);
            if (growthMessage.gift_id == 0) {
                holder.gifeImage.setVisibility(View.GONE);
                holder.gifeImage.setTag(0);
            } else {
                holder.gifeImage.setVisibility(View.VISIBLE);
                String url = downloadUrlpath.get(growthMessage.gift_url);
                if (url == null) {
                    holder.gifeImage.setImageDrawable(gifD);
                    if (!TextUtils.isEmpty(growthMessage.gift_url) && !downloadUrl.contains(growthMessage.gift_url)) {
                        downloadUrl.add(growthMessage.gift_url);
                        FileCacheUtil.DownloadFile(GrowthMessageActivity.this, growthMessage.gift_url);
                    }
                } else {
                    Integer id = (Integer) holder.gifeImage.getTag();
                    if (id == null || id != growthMessage.gift_id) {
                        holder.gifeImage.setTag(growthMessage.gift_id);
                        mHostInterface.decodeDrawables(holder.gifeImage, growthMessage.gift_id, url, new onDecodeDrawableListener() {
                            @Override
                            public void result(ImageView assistImageView, int id, Drawable drawable) {
                                if (drawable instanceof BitmapDrawable) {
                                    drawables.put(id, drawable);
                                }
                                Integer tag = (Integer) assistImageView.getTag();
                                if (tag != null && tag == id) {
                                    assistImageView.setImageDrawable(drawable);
                                }
                            }
                        }, gifSize);
                    }
                }
            }
            if (TextUtils.isEmpty(growthMessage.img_thumbnail)) {
                holder.imgHead.setTag(null);
                holder.imgHead.setImageDrawable(headD);
            } else {
                String url = (String) holder.imgHead.getTag();
                if (TextUtils.isEmpty(url) || !url.equals(growthMessage.img_thumbnail)) {
                    holder.imgHead.setTag(growthMessage.img_thumbnail);
                    FileCacheForImage.DownloadImage(growthMessage.img_thumbnail, holder.imgHead, new FileCacheForImage.SimpleDownCaCheListener(headD));
                }
            }
            holder.nameText.setText(growthMessage.real_name);
            CharSequence spannableString = CommonUtilsManager.getExpressionString(GrowthMessageActivity.this, growthMessage.mes_push_context, holder.context);
            holder.context.setText(spannableString);
            if (growthMessage.grow_up_type == 1) {
                String url = OSSUtil.getVideoFirstFrameUrl(growthMessage.pic_url);
                String thumbnail = (String) holder.img.getTag();
                if (TextUtils.isEmpty(thumbnail) || !thumbnail.equals(url)) {
                    holder.img.setTag(url);
                    FileCacheForImage.DownloadImage(url, holder.img, new FileCacheForImage.SimpleDownCaCheListener(imageD));
                }
                if (holder.img.getVisibility() != View.VISIBLE) {
                    holder.img.setVisibility(View.VISIBLE);
                }
                if (holder.text.getVisibility() != View.GONE) {
                    holder.text.setVisibility(View.GONE);
                }
            } else if (TextUtils.isEmpty(growthMessage.pic_thumbnail)) {
                if (holder.img.getVisibility() != View.GONE) {
                    holder.img.setVisibility(View.GONE);
                }
                if (holder.text.getVisibility() != View.VISIBLE) {
                    holder.text.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(growthMessage.grow_up_context)) {
                    holder.text.setText(null);
                } else {
                    spannableString = CommonUtilsManager.getExpressionString(getApplicationContext(), growthMessage.grow_up_context, holder.text);
                    holder.text.setText(spannableString);
                }
            } else {
                if (holder.text.getVisibility() != View.GONE) {
                    holder.text.setVisibility(View.GONE);
                }
                if (holder.img.getVisibility() != View.VISIBLE) {
                    holder.img.setVisibility(View.VISIBLE);
                }
                String url = (String) holder.img.getTag();
                if (TextUtils.isEmpty(url) || !url.equals(growthMessage.pic_thumbnail)) {
                    holder.img.setTag(growthMessage.pic_thumbnail);
                    FileCacheForImage.DownloadImage(growthMessage.pic_thumbnail, holder.img, new FileCacheForImage.SimpleDownCaCheListener(imageD));
                }
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        int index;
        ImageView imgHead;
        TextView nameText;
        TextView context;
        TextView text;
        ImageView img;
        GifImageView gifeImage;
        View divider;
        RelativeLayout growthLayout;
    }
}
