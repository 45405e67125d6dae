/*
 * Fills a ListView with a user's course orders: each row shows a status icon before the course
 * name, an order or payment time, and the amount in yuan or points. setInfoList swaps in a new
 * list and refreshes the view; until it is called the adapter reports no rows. getView reuses rows
 * through a ViewHolder kept in the view tag and rewrites all three texts on every call.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyOrderResultEntity;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;

public class MyOrderAdapter extends BaseAdapter {
    Context context;
    List<MyOrderResultEntity> infoList;
    LayoutInflater inflater ;
    public MyOrderAdapter(Context context){
        this.context = context;
        inflater =  LayoutInflater.from(context);
    }
    public void setInfoList(List<MyOrderResultEntity> infoList) {
        this.infoList = infoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before data arrives.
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
            // Passing the parent with attachToRoot false keeps the item layout's own parameters
            // without adding the row to the list.
            convertView = inflater.inflate( R.layout.activity_myorder_listitem, parent, false);
            holder = new ViewHolder();
            holder.tv_orderName = (TextView) convertView.findViewById(R.id.tv_orderName);
            holder.tv_detailsinfo = (TextView) convertView.findViewById(R.id.tv_detailsinfo);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyOrderResultEntity orderinfo  = infoList.get(position);
        // The refund flag outranks order_status; otherwise 0 is unpaid, 1 paid, and any other
        // value takes the expired branch, which uses the same img source as a refund.
        // Html.fromHtml passes each img src to the Utility.ImageGetter callback to get the icon.
        if (orderinfo.operate_status==1){//退款
            orderTitle = "<img src=\"2131232258\" /> "+orderinfo.course_name;
        }else {
            if(orderinfo.order_status == 0){//未付款
                orderTitle = "<img src=\"2131232281\" /> "+orderinfo.course_name;
            }else if(orderinfo.order_status == 1){//已付款
                orderTitle = "<img src=\"2131230977\" /> "+orderinfo.course_name;
            }else {//过期
                orderTitle = "<img src=\"2131232258\" /> "+orderinfo.course_name;

            }
        }
        holder.tv_orderName.setText(Html.fromHtml(orderTitle,  Utility.ImageGetter(context) ,null));
        // Unpaid orders show when they were placed, all others when they were paid. The text goes
        // to a Date, back to a string, then to a timestamp multiplied by 1000, so that timestamp
        // must parse as a long.
        if (orderinfo.order_status == 0){//未付款
            Date orderDate = StringFormatUtil.getDate(orderinfo.order_time);
            String orderTime = StringFormatUtil.getDateTimeString(orderDate);
            String time = DateUtil.date2TimeStamp( orderTime, "yyyy-MM-dd HH:mm:ss");
            String detailinfoStr=  DateUtil. getTimeDate(Long.parseLong(time) * 1000) ;
            holder.tv_detailsinfo.setText(detailinfoStr);
        }else {
            Date orderDate = StringFormatUtil.getDate(infoList.get(position).pay_time);
            String orderTime = StringFormatUtil.getDateTimeString(orderDate);
            String time = DateUtil.date2TimeStamp( orderTime, "yyyy-MM-dd HH:mm:ss");
            String detailinfoStr=  DateUtil. getTimeDate(Long.parseLong(time) * 1000) ;
            holder.tv_detailsinfo.setText(detailinfoStr);
        }
        // Point-priced courses show the total cast to int, which truncates, e.g. 99.9 becomes
        // "99积分"; cash orders show two decimals after ￥.
        if (orderinfo.is_score_course != 0){
            //是否积分购买
            holder.tv_money.setText(String.format(Locale.getDefault(),"%d积分",(int)orderinfo.order_total));
        }else {
            holder.tv_money.setText(String.format(Locale.getDefault(),"￥%s", MyTextUtil.double2TwoDecimal(orderinfo.order_total)));
        }
        return convertView;
    }
    /**
     * Scratch field written in every getView before it is read, so it carries nothing between
     * rows.
     */
    String orderTitle;
    class ViewHolder {
        TextView tv_orderName;
        TextView tv_detailsinfo;
        TextView tv_money;
    }
}
