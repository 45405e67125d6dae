/*
 * Shows one order's details. onCreate reads the serialized intent payload, inflates the layout,
 * binds the views and shows a loading indicator, then asks OrderDetailEntity.getOrderDetails for
 * the order number and uid. The listener hides the loader and, for a non-null reply, replaces the
 * shared entity field and fills the screen through initData, hiding rows whose amounts are zero.
 * The click handler reads the same entity field to open either a course page or a teacher page, or
 * to dial the service line.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.OrderDetailsIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.CircleImageView;

public class OrderDetailsActivity extends BaseTitleActivity {

    /**
     * Starts as an empty entity and is replaced only by a non-null reply, so clicks made before
     * the reply arrives read this empty object's values.
     */
    OrderDetailEntity entity= new OrderDetailEntity();

    TextView payment_type;
    TextView payment_price,integral_num,payment_datetime,back_type,
            refund_price,refund_num,refund_datetime,order_price;
    TextView order_name,order_datetime,order_teacher;
    CircleImageView order_head;
    OrderDetailsIntentData intentData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the request below, which reads intentData's order number and uid.
        getIntentData();
        setContentView(R.layout.activity_orderdetails);
        // Views are bound before the request starts, so they exist when the listener calls
        // initData.
        initUI();
        showLoad();
        OrderDetailEntity.getOrderDetails(this,intentData.order_number,intentData.uid,listener);
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.order_details));
        setDefaultBack();
    }

    /**初始化ui*/
    private void initUI(){
        order_name = findViewById(R.id.order_name);
        order_datetime = findViewById(R.id.order_datetime);
        order_teacher = findViewById(R.id.order_teacher);
        order_price = findViewById(R.id.order_price);

        payment_type = findViewById(R.id.payment_type);
        payment_price = findViewById(R.id.payment_price);
        integral_num = findViewById(R.id.integral_num);
        payment_datetime = findViewById(R.id.payment_datetime);

        back_type = findViewById(R.id.back_type);
        refund_price = findViewById(R.id.refund_price);
        refund_num = findViewById(R.id.refund_num);
        refund_datetime = findViewById(R.id.refund_datetime);

        order_head = findViewById(R.id.order_head);

        findViewById(R.id.order_details).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.contact_service).setOnClickListener(unDoubleClickListenerEx);
    }

    private void initData() {
        payment_type.setText(entity.order_pay_type_name);
        back_type.setText("退回至"+entity.order_pay_type_name);
        order_price.setText(MyTextUtil.double2TwoDecimal(entity.unit_price));
        // A zero amount hides both the row and its divider: with order_total 0, view_item and
        // payment_layout go away and no price text is set. The three blocks below follow the same
        // rule for refund money, paid points and refunded points.
        if (entity.order_total != 0) {
            payment_price.setText("￥" + MyTextUtil.double2TwoDecimal(entity.order_total));
        }else {
            findViewById(R.id.view_item).setVisibility(View.GONE);
            findViewById(R.id.payment_layout).setVisibility(View.GONE);
        }
        if (entity.amount != 0) {
            refund_price.setText("￥" + MyTextUtil.double2TwoDecimal(entity.amount));
        }else {
            findViewById(R.id.view_item2).setVisibility(View.GONE);
            findViewById(R.id.refund_layout).setVisibility(View.GONE);
        }
        if (entity.order_total_score!=0){
            integral_num.setText(entity.order_total_score+"积分");
        }else {
            findViewById(R.id.patment_item).setVisibility(View.GONE);
            findViewById(R.id.rlayout_integral).setVisibility(View.GONE);
        }
        if (entity.discount_score!=0){
            refund_num.setText(entity.discount_score+"积分");
        }else {
            findViewById(R.id.refund_item).setVisibility(View.GONE);
            findViewById(R.id.rlayout_refund).setVisibility(View.GONE);
        }

        // Together with the check at the end of this method, the back block stays visible only
        // when operate_status is 1 and unit_price is non-zero.
        if(entity.unit_price==0 && entity.operate_status==1){
            findViewById(R.id.back).setVisibility(View.GONE);
        }

        // Builds HTML in which each img src holds a drawable resource id as text, for
        // Utility.ImageGetter to turn into an image. With operate_status 1 the verygood badge is
        // used; otherwise order_status 0 gives vip, 1 gives live_course and any other value gives
        // verygood.
        String  title_name="";
        if (entity.operate_status==1){
            title_name+=" <img src=\""+R.drawable.verygood+"\" />  ";
        }else {
            if (entity.order_status==0){
                title_name+=" <img src=\""+R.drawable.vip+"\" />  ";
            }else if (entity.order_status==1){
                title_name+=" <img src=\""+R.drawable.live_course+"\" />  ";
            }else {
                title_name+="<img src=\""+R.drawable.verygood+"\" /> ";
            }
        }
        title_name +=entity.course_name+entity.subject_name;
        order_name.setText(Html.fromHtml(title_name,Utility.ImageGetter(this),null));

        // Each time field goes through the same chain: it is parsed, reformatted as "yyyy-MM-dd
        // HH:mm:ss", turned into a timestamp string, multiplied by 1000 and formatted by
        // getTimeDate. parseLong throws if date2TimeStamp returns anything but digits.
        String begintime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(entity.begintime));
        String times = DateUtil.date2TimeStamp(begintime, "yyyy-MM-dd HH:mm:ss");
        String begintime_ = DateUtil.getTimeDate(Long.parseLong(times) * 1000);

        String endtime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(entity.endtime));
        String times1 = DateUtil.date2TimeStamp(endtime, "yyyy-MM-dd HH:mm:ss");
        String endtime_ = DateUtil.getTimeDate(Long.parseLong(times1) * 1000);


        // Assumes the formatted text has the shape year年month-day followed by a space and the
        // clock. monthDay is the text between 年 and the first space. Both clock parts run from
        // that space to the end, so they keep their leading space.
        String monthDay = begintime_.substring(begintime_.indexOf("年") + 1, begintime_.indexOf(" "));
        String beginClock = begintime_.substring(begintime_.indexOf(" "), begintime_.length());
        String endClock = endtime_.substring(endtime_.indexOf(" "), endtime_.length());
        String beginYear = begintime_.substring(0, begintime_.indexOf("年"));
        // The year is left out when it matches the current year from Utility.getNowYear.
        if(beginYear.equals(Utility.getNowYear())){
            order_datetime.setText(monthDay+" "+beginClock+"-"+endClock+"  "+entity.grade_name);
        }else{
            order_datetime.setText(beginYear+"年"+monthDay+" "+beginClock+"-"+endClock+"  "+entity.grade_name);
        }
        // The thumbnail URL is stored as the view's tag before the download starts, and the
        // default head drawable is passed to the download listener.
        order_head.setTag(entity.img_thumbnail);
        Drawable drawable = getResources().getDrawable(R.drawable.growth_default_head);
        FileCacheForImage.DownloadImage(entity.img_thumbnail, order_head,new FileCacheForImage.SimpleDownCaCheListener(drawable));
        order_teacher.setText(entity.teacher_name);


        String pay_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(entity.pay_time));
        String times2 = DateUtil.date2TimeStamp(pay_time, "yyyy-MM-dd HH:mm:ss");
        String pay_time_ = DateUtil.getTimeDate(Long.parseLong(times2) * 1000);

        payment_datetime.setText(pay_time_);

        String back_time = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(entity.back_time));
        String times3 = DateUtil.date2TimeStamp(back_time, "yyyy-MM-dd HH:mm:ss");
        String back_time_ = DateUtil.getTimeDate(Long.parseLong(times3) * 1000);
        refund_datetime.setText(back_time_);
        // Hides the back block for every status except 1.
        if(entity.operate_status!=1){
            findViewById(R.id.back).setVisibility(View.GONE);
        }
    }

    /**联系客服和订单详情点击事件*/
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()){
                case R.id.contact_service:
                    TelUtils.startDial(OrderDetailsActivity.this,"4000000000");
                    break;
                case R.id.order_details:
                    // order_type 1 opens CourseDetailActivity with type 3. Any other value opens
                    // the teacher page with type 2, passing course_id as oto_course_id together
                    // with the teacher ids and the course name.
                    if(entity.order_type==1){//直播课
                        Intent intent = new Intent(OrderDetailsActivity.this,CourseDetailActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("course_id",entity.course_id);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(OrderDetailsActivity.this, TeacherDetailAcitivty.class);
                        intent.putExtra("type",2);
                        intent.putExtra("teacher_id",entity.teacher_id);
                        intent.putExtra("teacher_uid",entity.uid);
                        intent.putExtra("course_name",entity.course_name);
                        intent.putExtra("oto_course_id",entity.course_id);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * instanceof is false for null too, so a missing or wrongly typed "IntentData" extra throws an
     * Error and onCreate ends.
     */
    public void getIntentData() {
        EduYunIntentData data = (EduYunIntentData) getIntent()
                .getSerializableExtra("IntentData");
        if (!(data instanceof OrderDetailsIntentData))
            throw new Error("未传入指定数据！");

        intentData = (OrderDetailsIntentData) data;
    }

    OnResultListener<OrderDetailEntity> listener = new OnResultListener<OrderDetailEntity>() {
        @Override
        public void onResult(OrderDetailEntity result, String msg) {
            dismissLoad();
            // A failed or unreadable reply brings no entity, only the server's text.
            if (result == null) {
                if (!StringFormatUtil.isStringEmpty(msg))
                    showMessage(msg);
                return;
            }
            // The field is replaced before initData runs, because initData and the click handler
            // both read entity rather than result.
            entity = result;
            initData();
        }
    };

}
