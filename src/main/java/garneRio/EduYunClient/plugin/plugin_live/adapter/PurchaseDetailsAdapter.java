/*
 * Shows who bought a course: each ListView row has the student's thumbnail, name, the record time,
 * and a label marking a purchase or a withdrawal. The list arrives through setInfoList, which also
 * refreshes the view, and a null list reads as empty. Rows are recycled through a ViewHolder kept
 * in the view tag, so getView resets every field, including background and label colour, on each
 * call.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.BuyStudent;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class PurchaseDetailsAdapter extends BaseAdapter {
    Context context;
    List<BuyStudent> infoList;
    LayoutInflater inflater ;
    public PurchaseDetailsAdapter(Context context){
        this.context = context;
        inflater =  LayoutInflater.from(context);
    }
    public void setInfoList(List<BuyStudent> infoList) {
        this.infoList = infoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList==null?0:infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate( R.layout.activity_purchase_details_listitem, parent, false);
            holder = new ViewHolder();
            holder.layout_backdrop = (RelativeLayout) convertView.findViewById(R.id.layout_backdrop);
            holder.buy_head = (CircleImageView) convertView.findViewById(R.id.buy_head);
            holder.tv_buyName = (TextView) convertView.findViewById(R.id.tv_buyName);
            holder.tv_buyContent = (TextView) convertView.findViewById(R.id.tv_buyContent);
            holder.btn_buy = (TextView) convertView.findViewById(R.id.btn_buy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL is kept as the image view's tag so a recycled row records which thumbnail it was
        // last bound to; the default head drawable is loaded again on every call and used as the
        // placeholder.
        holder.buy_head.setTag(infoList.get(position).img_thumbnail);
        Drawable drawable = context.getResources().getDrawable(R.drawable.growth_default_head);
        FileCacheForImage.DownloadImage(infoList.get(position).img_thumbnail,holder.buy_head,new FileCacheForImage.SimpleDownCaCheListener(drawable));
        holder.tv_buyName.setText(infoList.get(position).student_name);
        // createtime goes from string to Date, back to a string, then to a timestamp string
        // multiplied by 1000 before getTimeDate2 formats it; that timestamp must parse as a long.
        Date orderDate = StringFormatUtil.getDate(infoList.get(position).createtime);
        String orderTime = StringFormatUtil.getDateTimeString(orderDate);
        String time = DateUtil.date2TimeStamp( orderTime, "yyyy-MM-dd HH:mm:ss");
        String detailinfoStr=  DateUtil. getTimeDate2(Long.parseLong(time) * 1000) ;
        holder.tv_buyContent.setText(detailinfoStr);
        // Only change_status 4 gets the grey background and red withdrawal label; every other
        // value, unknown ones included, shows as a purchase. Both branches set background, colour
        // and text so recycled rows keep no old styling.
        if (infoList.get(position).change_status == 4){//退款
            holder.layout_backdrop.setBackgroundResource(R.color.app_body_background);
            holder.btn_buy.setTextColor(context.getResources().getColor(R.color.red_text_bg));
            holder.btn_buy.setText("退课");
        }else {
            holder.layout_backdrop.setBackgroundResource(R.color.white);
            holder.btn_buy.setTextColor(context.getResources().getColor(R.color.auth_pass_black));
            holder.btn_buy.setText("购买");
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout layout_backdrop;
        CircleImageView buy_head;
        TextView tv_buyName;
        TextView tv_buyContent;
        TextView btn_buy;
    }
}
