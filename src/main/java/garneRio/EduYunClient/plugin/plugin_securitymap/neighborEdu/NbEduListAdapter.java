/*
 * Backs a list of nearby education providers, where type 0 is an individual and any other type an
 * institution. `setList` supplies the entries and a centre point, which both click handlers use as
 * the user's position. `getView` reuses row views through a cached holder. It fills in the name,
 * the teaching years or teacher count, medal icons, a distance bracket and the avatar, which loads
 * through an image cache. Tapping a row opens a local web detail page with the user id, entry id
 * and centre coordinates. The navigation button opens Baidu Map navigation from the centre point
 * to the entry.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NbEduListAdapter extends BaseAdapter {
    private Context context;
    private List<NbEduListData.EduInfo> mList;
    private LatLng centerPoint;
    /**
     * The context is cast to `Activity` when a row is tapped, and to `NbEdufilterActivity` when
     * navigation fails.
     */
    public NbEduListAdapter(Context context){
        this.context = context;
    }
    /**
     * Replaces the list and centre point together and redraws. The centre must be set before any
     * row can be tapped.
     */
    public void setList(List<NbEduListData.EduInfo> list,LatLng centerPoint){
        this.mList = list;
        this.centerPoint = centerPoint;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        // No bounds check is made; positions come from the list view within `getCount()`.
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated, then kept in the view's tag for
        // recycled rows.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_nbedu_list, viewGroup, false);
            viewHolder.age = (TextView) view.findViewById(R.id.item_nbedu_age);
            viewHolder.bg = (LinearLayout) view.findViewById(R.id.item_nbedu_panel);
            viewHolder.distance = (TextView) view.findViewById(R.id.item_nbedu_distance);
            viewHolder.subject = (TextView) view.findViewById(R.id.item_nbedu_Subject);
            viewHolder.name=(TextView) view.findViewById(R.id.item_nbedu_name);
            viewHolder.price = (TextView) view.findViewById(R.id.item_nbedu_price);
            viewHolder.navi = (TextView) view.findViewById(R.id.item_nbedu_navi);
            viewHolder.head = (ImageView) view.findViewById(R.id.item_nbedu_head);
            viewHolder.medals = new ImageView[3];
            viewHolder.medals[0] = (ImageView) view.findViewById(R.id.item_nbedu_medal_1);
            viewHolder.medals[1] = (ImageView) view.findViewById(R.id.item_nbedu_medal_2);
            viewHolder.medals[2] = (ImageView) view.findViewById(R.id.item_nbedu_medal_3);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();
        final NbEduListData.EduInfo entity = (NbEduListData.EduInfo) getItem(i);

        viewHolder.name.setText(entity.name);
        // Individuals get a background, teaching years and a gender icon after the name.
        // Institutions get another background, the teacher count and no icon, which also removes
        // any icon left from a recycled individual row.
        if (entity.type == 0){
            viewHolder.bg.setBackgroundResource(R.drawable.peison);
            viewHolder.age.setText(entity.year+"年教龄");
            if (entity.sex == 0)
                viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.boy),null);
            else
                viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.girl),null);
        }else {
            viewHolder.age.setText(entity.teacher_count);
            viewHolder.bg.setBackgroundResource(R.drawable.goverment);
            viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }

        // Slots are cleared first, so a recycled row shows no icons from an earlier entry for
        // slots this entry has no medal for. medals must be non-null.
        for (ImageView medal : viewHolder.medals)
            medal.setImageDrawable(null);
        // Medal types share three slots: 0 uses slot 0, 1 and 3 use slot 1, and 2 and 4 use slot
        // 2. A later medal in the same slot replaces an earlier one; for example, types [1, 3]
        // leave the type 3 icon in slot 1. Other types are ignored, and `is_gray == 1` picks the
        // gray icon.
        for (int j = 0 ; j < entity.medals.size() ; j++){
            int Type = entity.medals.get(j).type;
            boolean gray = entity.medals.get(j).is_gray == 1;
            switch (Type){
                case 0:
                    if (gray)
                        viewHolder.medals[0].setImageResource(R.drawable.good_gray);
                    else
                        viewHolder.medals[0].setImageResource(R.drawable.good);
                    break;
                case 1:
                    if (gray)
                        viewHolder.medals[1].setImageResource(R.drawable.activehands_gray);
                    else
                        viewHolder.medals[1].setImageResource(R.drawable.activehands);
                    break;
                case 2:
                    if (gray)
                        viewHolder.medals[2].setImageResource(R.drawable.zan_gray);
                    else
                        viewHolder.medals[2].setImageResource(R.drawable.zan);
                    break;
                case 3:
                    if (gray)
                        viewHolder.medals[1].setImageResource(R.drawable.studyhard_gray);
                    else
                        viewHolder.medals[1].setImageResource(R.drawable.studyhard);
                    break;
                case 4:
                    if (gray)
                        viewHolder.medals[2].setImageResource(R.drawable.zhishiyuanbo_gray);
                    else
                        viewHolder.medals[2].setImageResource(R.drawable.zhishiyuanbo);
                    break;
            }
        }

        viewHolder.subject.setText(entity.education_radius);
        viewHolder.price.setText(entity.cost_info);
        // Picks the first bracket the distance is below. For example, 1500 fails the 500 and 1000
        // tests and matches 2000, giving "[距<2km]"; 5000 or more gives "[距5km以上]".
        if(entity.distence < 500)
            viewHolder.distance.setText("[距<500m]"+entity.education_address);
        else if(entity.distence < 1000)
            viewHolder.distance.setText("[距<1km]"+entity.education_address);
        else if(entity.distence < 2000)
            viewHolder.distance.setText("[距<2km]"+entity.education_address);
        else if(entity.distence < 3000)
            viewHolder.distance.setText("[距<3km]"+entity.education_address);
        else if(entity.distence < 5000)
            viewHolder.distance.setText("[距<5km]"+entity.education_address);
        else
            viewHolder.distance.setText("[距5km以上]"+entity.education_address);

        // Set on every bind so the listener captures the entry now shown in this recycled row.
        view.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // Builds the asset page URL from the user id, the entry id and the centre point,
                // so `centerPoint` must already be set.
                data.url = "file:///android_asset/training/trainingcenterdetail.html?uid="+BaseData.getInstance(context).uid
                        +"&training_center_id="+entity.id
                        +"&longitude="+ centerPoint.longitude
                        +"&latitude="+ centerPoint.latitude
                        +"&type=0";
                if (entity.type == 0)
                    data.title = "个人详情";
                else
                    data.title = "机构详情";
                WebViewActivity.webActivity((Activity) context,data);
            }
        });

        viewHolder.navi.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // `BaiduMapAppNotSupportNaviException` produces a message to the user; any other
                // failure is only printed.
                try {
                    LatLng data = new LatLng(entity.lat, entity.lng);
                    NaviParaOption option = new NaviParaOption();
                    option.startPoint(centerPoint);
                    option.startName("我的位置");
                    option.endPoint(data);
                    option.endName("目标位置");
                    BaiduMapNavigation.openBaiduMapNavi(option, context);
                }catch (BaiduMapAppNotSupportNaviException e){
                    e.printStackTrace();
                    ((NbEdufilterActivity)context).showMessage("您尚未安装百度地图app或app版本过低");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The image view's tag holds the URL last requested for it. With no URL the tag is cleared
        // and a default image is shown, so the next URL always downloads.
        if (TextUtils.isEmpty(entity.thumbnail_img)){
            viewHolder.head.setTag(null);
            if (entity.type == 0)
                viewHolder.head.setImageResource(R.drawable.growth_default_head);
            else
                viewHolder.head.setImageResource(R.drawable.institutions);
        }else {
            String data = (String) viewHolder.head.getTag();
            // Downloads only when the recycled view was loading a different URL. Rebinding the
            // same entry keeps its image without a new request. The type picks the same fallback
            // drawable for both listener arguments.
            if (TextUtils.isEmpty(data) || !data.equals(entity.thumbnail_img)) {
                viewHolder.head.setTag(entity.thumbnail_img);
                if (entity.type == 0)
                    FileCacheForImage.DownloadImage(entity.thumbnail_img, viewHolder.head,
                            new FileCacheForImage.SimpleDownCaCheListener(context.getResources().getDrawable(R.drawable.growth_default_head),
                                    context.getResources().getDrawable(R.drawable.growth_default_head)));
                else
                    FileCacheForImage.DownloadImage(entity.thumbnail_img, viewHolder.head,
                            new FileCacheForImage.SimpleDownCaCheListener(context.getResources().getDrawable(R.drawable.institutions),
                                    context.getResources().getDrawable(R.drawable.institutions)));
            }
        }
        return view;
    }

    /**
     * Caches a row's child views; `medals` has three slots, indexed as in the medal switch.
     */
    class ViewHolder{
        TextView age;
        LinearLayout bg;
        TextView distance;
        TextView subject;
        TextView name;
        TextView price;
        TextView navi;
        ImageView head;
        ImageView[] medals;
    }
}
