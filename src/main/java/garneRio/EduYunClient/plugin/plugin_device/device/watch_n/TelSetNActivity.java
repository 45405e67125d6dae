/*
 * Loads three phone-number groups (family, exigent and care) for the device passed in the "device"
 * extra over a TCP request. Each group is shown as a list of recycled row views, and all three
 * groups are sent back together in one save request. Every row carries a packed type_index, with
 * the group bits in 0xf00 and the row position in 0xff; this value travels to TelSetNAddActivity
 * and back through the "index" extra to pick which list and which entry a result updates. Edits,
 * deletes and remark changes only touch the in-memory lists and set bChanged, which makes leaving
 * the screen ask whether to save. Each group's count header is placed by hand on every layout pass
 * and scroll so that it sticks to the top of the scroll view while its list is on screen.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The activity listens for global layout, scroll changes and popup dismissal itself. The first two
 * keep the count headers pinned; the third clears the highlight of the row the menu was opened on.
 */
public class TelSetNActivity extends BaseTitleActivity implements ViewTreeObserver.OnGlobalLayoutListener , MScrollView.onScrollChangeListener, PopupWindow.OnDismissListener{
    /**
     * 请求码
     */
    private final int REQUEST_CODE_TEL = 100;
    /**
     * onActivityResult branches on these two codes: REQUEST_CODE_TEL results carry a "tel" entity,
     * and REQUEST_CODE_IDENTITY results carry an "identity" string that becomes the row's remark.
     */
    private final int REQUEST_CODE_IDENTITY = 200;
    /**
     * 最多设置亲情号码数
     */
    private final int FAMILY_TEL_NUM = 20;
    /**
     * 最多设置紧急号码数
     */
    private final int EXIGENT_TEL_NUM = 5;
    /**
     * 最多设置监护号码数
     */
    private final int CARE_TEL_NUM = 5;

    /**
     * 设备数据对象
     */
    DeviceData deviceData;

    /**
     * Its scrollY is subtracted from each list's top to find where that list currently sits in the
     * visible area.
     */
    MScrollView scrollView;
    //编号布局跟列表布局的坐标相同
    RelativeLayout familyNumLayout;
    LinearLayout familyListLayout;
    TextView familyNum;
    RelativeLayout exigentNumLayout;
    LinearLayout exigentListLayout;
    TextView exigentNum;
    RelativeLayout careNumLayout;
    LinearLayout careListLayout;
    TextView careNum;

    /**
     * Created on the first long press and then reused for every row in all three groups.
     */
    TextPopupWindow growthTextPopOne;
    /**
     * Background colour of the row whose menu is open, loaded once in init.
     */
    int operateColro;
    /**
     * The row highlighted by showTextPop; onDismiss uses it to restore the transparent background.
     */
    View operateView;

    /**
     * Must run after setContentView. It calls the three update methods while the lists are still
     * empty, so the counters read 0/20, 0/5 and 0/5 until getData returns.
     */
    private void init(){
        operateColro = getResources().getColor(R.color.device_watch_n_item_selected);
        scrollView = findViewById(R.id.tel_scrollview);
        // The headers are moved with layout() directly, so any normal layout pass puts them back;
        // re-running checkNumLayoutPos after every pass restores the pinned positions.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scrollView.setOnScrollChangeListener(this);
        familyNum = findViewById(R.id.family_tel_num);
        exigentNum = findViewById(R.id.exigent_tel_num);
        careNum = findViewById(R.id.care_tel_num);
        familyListLayout =  findViewById(R.id.family_tel_list_layout);
        familyNumLayout =  findViewById(R.id.family_tel_num_layout);
        exigentListLayout =  findViewById(R.id.exigent_tel_list_layout);
        exigentNumLayout =  findViewById(R.id.exigent_tel_num_layout);
        careListLayout =  findViewById(R.id.care_tel_list_layout);
        careNumLayout =  findViewById(R.id.care_tel_num_layout);

        findViewById(R.id.family_tel_add_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exigent_tel_add_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.care_tel_add_text).setOnClickListener(mUnDoubleClickListener);

        updateFamily();
        updateExigent();
        updateCare();
    }

    /**
     * Fires after each layout pass, including the first one, once real sizes exist.
     */
    @Override
    public void onGlobalLayout() {
        checkNumLayoutPos();
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        checkNumLayoutPos();
    }

    /**
     * Group bits are 0x100 for family, 0x200 for exigent and 0x300 (both bits) for care. Masking a
     * type_index with 0xf00 yields one of these, and masking with 0xff yields the position. The
     * limits of 20, 5 and 5 keep positions far below 0xff.
     */
    public final static int FAMILY_INDEX_TYPE = 0x1 << 8;
    private void updateFamily(){
        update(FAMILY_INDEX_TYPE,familyListLayout,familyTels);
        familyNum.setText(familyTels.size()+ "/" + FAMILY_TEL_NUM);
    }

    public final static int EXIGENT_INDEX_TYPE = 0x1 << 9;
    private void updateExigent(){
        update(EXIGENT_INDEX_TYPE,exigentListLayout,exigentTels);
        exigentNum.setText(exigentTels.size()+ "/" + EXIGENT_TEL_NUM);
    }

    /**
     * CARE_INDEX_TYPE is 0x300. Its bits overlap the other two types, so the type must be compared
     * with ==, not tested bit by bit.
     */
    public final static int CARE_INDEX_TYPE = 0x1 << 8 | 0x1 << 9;
    private void updateCare(){
        update(CARE_INDEX_TYPE,careListLayout,careTels);
        careNum.setText(careTels.size()+ "/" + CARE_TEL_NUM);
    }

    /**
     * Sentinel position meaning "new entry". For example, FAMILY_INDEX_TYPE | 255 is 0x1FF;
     * onActivityResult splits it into 0x100 and 255. Since 255 is never below a list size, the
     * entity is appended rather than overwriting a row.
     */
    public final static int INDEX_CODE = 255;

    /**
     * Reconciles the row views with the list: it rebinds existing children in order, then either
     * strips surplus children into the cache or adds rows taken from the cache or newly inflated.
     * After this call, child i always shows entry i with type_index = indexType | i.
     */
    private void update(int indexType,LinearLayout listLayout,List<TelEntity> telEntityList){
        int viewCount = listLayout.getChildCount();
        int countTemp = telEntityList.size();
        int index = 0;
        // Rebinding every kept row is what renumbers rows after a delete, so both the shown number
        // and the type_index follow the new positions.
        for(;index < countTemp && index < viewCount;index++){
            ViewHolder holder = (ViewHolder) listLayout.getChildAt(index).getTag();
            if(holder!=null){
                holder.setData(indexType,index,telEntityList.get(index));
            }
        }
        if(viewCount > countTemp){//多余的view
            // index is not advanced here, because removeView shifts the next child into the same
            // slot; the loop ends once the child count drops to index.
            for(;index < listLayout.getChildCount();){//删除多余的view
                View view = listLayout.getChildAt(index);
                // Removed views keep their ViewHolder tag and can later be reused by any of the
                // three groups.
                cacehView(view);
                listLayout.removeView(view);
            }
        }else if(countTemp > viewCount){//少于的view
            for(;index < countTemp;index++){//增加view
                View view = getView();
                ViewHolder holder = (ViewHolder) view.getTag();
                if(holder!=null){
                    holder.setData(indexType,index,telEntityList.get(index));
                }
                listLayout.addView(view);
            }
        }
    }

    /**
     * Decodes the group and position from the row, removes the entry and its view, then rebuilds
     * that group. For example, deleting position 1 of three family rows leaves the old third entry
     * at index 1, and it is rebound to show "2".
     */
    private void deleteTel(final ViewHolder holder){
        if(!bChanged)
            bChanged = true;
        int indexType = holder.type_index & 0xf00;
        int index = holder.type_index & 0xff;
        switch (indexType){
            case FAMILY_INDEX_TYPE:
                delete(index,familyListLayout,familyTels);
                updateFamily();
                break;
            case EXIGENT_INDEX_TYPE:
                delete(index,exigentListLayout,exigentTels);
                updateExigent();
                break;
            case CARE_INDEX_TYPE:
                delete(index,careListLayout,careTels);
                updateCare();
                break;
        }
    }

    /**
     * The bounds check makes an out-of-range position a no-op. Removing child index alongside list
     * entry index relies on update keeping children in list order.
     */
    private void delete(int index,LinearLayout listLayout,List<TelEntity> telEntityList){
        int count = telEntityList.size();
        if(index >= 0 && index < count){
            View view = listLayout.getChildAt(index);
            if(view!=null){
                cacehView(view);
                listLayout.removeView(view);
            }
            telEntityList.remove(index);
        }
    }

    /**
     * Cached view sizes. Zero means not measured yet, and each value is read from the view once it
     * becomes nonzero.
     */
    private int layoutWidth = 0;
    private int familyHeight = 0;
    private int exigentHeight = 0;
    private int careHeight = 0;
    /**
     * Makes each count header follow its list's top edge, pin to the top of the visible area while
     * the list is scrolled past it, and get pushed up when the list's bottom arrives. Example: a
     * list with top 300 and bottom 900, a 60px header and scrollY 500 gives top -200 and bottom
     * 340, so the header sits at 0. At scrollY 870, bottom becomes -30, so the header slides up to
     * -30.
     */
    private void checkNumLayoutPos(){
        // Width stays 0 before the first layout; laying headers out with zero width would be
        // pointless, so nothing is moved until it is known.
        if(layoutWidth==0){
            layoutWidth = careNumLayout.getWidth();
            if(layoutWidth==0){
                return;
            }
        }
        if(familyHeight==0){
            familyHeight = familyNumLayout.getHeight();
        }
        // List top relative to the visible area: it goes negative once the list has scrolled above
        // the viewport.
        int top = familyListLayout.getTop() - scrollView.getScrollY();
        if(top < 0){
            int bottom = familyListLayout.getBottom() - scrollView.getScrollY() - familyHeight;
            top = Math.min(0,bottom);
        }
        // The header is placed directly in parent coordinates at x 0 with the measured width; this
        // is undone by the next layout pass and reapplied by onGlobalLayout.
        familyNumLayout.layout(0,top,layoutWidth,top+familyHeight);

        if(exigentHeight==0){
            exigentHeight = exigentNumLayout.getHeight();
        }
        top = exigentListLayout.getTop()-scrollView.getScrollY();
        if(top < 0){
            int bottom = exigentListLayout.getBottom() - scrollView.getScrollY() - exigentHeight;
            top = Math.min(0,bottom);
        }
        exigentNumLayout.layout(0,top,layoutWidth,top+exigentHeight);

        //监护号码是最后一组，只固定在顶部，不受列表底部限制
        if(careHeight==0){
            careHeight = careNumLayout.getHeight();
        }
        top = careListLayout.getTop() - scrollView.getScrollY();
        if(top < 0)
            top = 0;
        careNumLayout.layout(0,top,layoutWidth,top+careHeight);
    }

    /**
     * deviceData is read after init, so a missing extra still shows the empty screen briefly
     * before finishing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_n);
        init();
        deviceData = getIntent().getParcelableExtra("device");
        if(deviceData == null){
            showMessage("设备数据空");
            finish();
        }else{
            getData();
        }
    }

    /**
     * Sends command 7/0x48 with the device imei. On success it rebuilds each group from
     * "mt_family", "mt_exigent" and "mt_stmonitor"; a missing array leaves that group empty.
     */
    private void getData(){
        try{
            JSONObject object = new JSONObject();
            object.put("imei",deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 0x48, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context,TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try{
                            JSONObject res = new JSONObject(result.getContent());
                            // Clearing before refilling keeps a repeated load from duplicating
                            // entries.
                            familyTels.clear();
                            JSONArray array = res.optJSONArray("mt_family");
                            if(array!=null){
                                int count = array.length();
                                for(int index = 0;index < count;index++){
                                    familyTels.add(new TelEntity(array.getJSONObject(index)));
                                }
                            }
                            updateFamily();
                            exigentTels.clear();
                            array = res.optJSONArray("mt_exigent");
                            if(array!=null){
                                int count = array.length();
                                for(int index = 0;index < count;index++){
                                    exigentTels.add(new TelEntity(array.getJSONObject(index)));
                                }
                            }
                            updateExigent();
                            careTels.clear();
                            array = res.optJSONArray("mt_stmonitor");
                            if(array!=null){
                                int count = array.length();
                                for(int index = 0;index < count;index++){
                                    careTels.add(new TelEntity(array.getJSONObject(index)));
                                }
                            }
                            updateCare();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("电话设置");
        setDefaultBack();
        setTitleRight("完成");
    }

    /**
     * Both the back key and the title's back button come here, so unsaved edits always trigger the
     * save prompt.
     */
    @Override
    public void onClickLeft() {
        if(bChanged)
            showDialog();
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    /**
     * "保存" runs save, which finishes the screen only when the server confirms. "不保存" finishes at
     * once and drops the in-memory edits.
     */
    private void showDialog(){
        CommonDialog.Build(this)
                .setMessage("电话号码已改变，是否保存设置？")
                .setConfirm("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                }).setCancel("不保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showconfirm();
    }

    @Override
    public void onClickRight() {
        save();
    }

    /**
     * Results without RESULT_OK or data are ignored. A missing "index" defaults to 0, whose type
     * bits match no case, so nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!= Activity.RESULT_OK || data == null)
            return;
        if(requestCode == REQUEST_CODE_TEL){
            TelEntity telEntity = data.getParcelableExtra("tel");
            if(telEntity == null)
                return;
            if(!bChanged)
                bChanged = true;
            // Example: 0x202 decodes to the exigent group, position 2. The sentinel 255 from an
            // add button always lands in the append branch.
            int index = data.getIntExtra("index",0);
            int indexType = index & 0xf00;
            index = index & 0xff;

            switch (indexType){
                case FAMILY_INDEX_TYPE:
                    // copyData keeps the existing id, so an edited entry still refers to the same
                    // server record when saved.
                    if(index < familyTels.size())
                        familyTels.get(index).copyData(telEntity);
                    else
                        familyTels.add(telEntity);
                    updateFamily();
                    break;
                case EXIGENT_INDEX_TYPE:
                    if(index < exigentTels.size())
                        exigentTels.get(index).copyData(telEntity);
                    else
                        exigentTels.add(telEntity);
                    updateExigent();
                    break;
                case CARE_INDEX_TYPE:
                    if(index < careTels.size())
                        careTels.get(index).copyData(telEntity);
                    else
                        careTels.add(telEntity);
                    updateCare();
                    break;
            }
        }else if(requestCode == REQUEST_CODE_IDENTITY){
            String identity = data.getStringExtra("identity");
            if(!bChanged)
                bChanged = true;
            int index = data.getIntExtra("index",0);
            int indexType = index & 0xf00;
            index = index & 0xff;
            switch (indexType){
                case FAMILY_INDEX_TYPE:
                    if(index < familyTels.size()){
                        familyTels.get(index).remark = identity;
                        updateFamily();
                    }
                    break;
                case EXIGENT_INDEX_TYPE:
                    if(index < exigentTels.size()){
                        exigentTels.get(index).remark = identity;
                        updateExigent();
                    }
                    break;
                case CARE_INDEX_TYPE:
                    if(index < careTels.size()){
                        careTels.get(index).remark = identity;
                        updateCare();
                    }
                    break;
            }
        }
    }

    /**
     * Builds one request holding all three groups. Each entry gets a 1-based "sort" taken from its
     * list order, and new entries go out with id 0.
     */
    private void save(){
        try{
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);

            JSONArray dataArray = new JSONArray();
            int index = 1;
            for(TelEntity telEntity : familyTels){
                JSONObject telObject = new JSONObject();
                telObject.put("id",telEntity.id);
                telObject.put("imei",deviceData.imei);
                telObject.put("tel",telEntity.tel);
                telObject.put("sort",index++);
                telObject.put("remark",telEntity.remark);
                telObject.put("short_number",telEntity.short_number);
                dataArray.put(telObject);
            }
            object.put("mt_family",dataArray);

            dataArray = new JSONArray();
            index = 1;
            for(TelEntity telEntity : exigentTels){
                JSONObject telObject = new JSONObject();
                telObject.put("id",telEntity.id);
                telObject.put("imei",deviceData.imei);
                telObject.put("tel",telEntity.tel);
                telObject.put("sort",index++);
                telObject.put("remark",telEntity.remark);
                telObject.put("short_number",telEntity.short_number);
                dataArray.put(telObject);
            }
            object.put("mt_exigent",dataArray);

            dataArray = new JSONArray();
            index = 1;
            for(TelEntity telEntity : careTels){
                JSONObject telObject = new JSONObject();
                telObject.put("id",telEntity.id);
                telObject.put("imei",deviceData.imei);
                telObject.put("tel",telEntity.tel);
                telObject.put("sort",index++);
                telObject.put("remark",telEntity.remark);
                telObject.put("short_number",telEntity.short_number);
                dataArray.put(telObject);
            }
            object.put("mt_stmonitor",dataArray);
            showLoad();
            // Command 7/0x49. The screen closes only when the reply's "res" is 1; otherwise the
            // edits stay in memory so the user can retry.
            mHostInterface.startTcp(this, 7, 0x49, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context,TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try{
                            JSONObject res = new JSONObject(result.getContent());
                            // A reply without "res" gives 0 from optInt and counts as a failure.
                            if(res.optInt("res")==1){
                                showMessage("保存成功");
                                finish();
                            }else {
                                showMessage("保存失败");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the three add buttons. Each checks its group limit and then opens the editor with
     * the group bits plus INDEX_CODE and no "tel" extra, which marks the result as a new entry.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.family_tel_add_text:
                        if(familyTels.size() >= FAMILY_TEL_NUM){
                            showMessage("最多只能设置" + FAMILY_TEL_NUM +"个亲情号码");
                            return;
                        }
                        Intent intent = new Intent(TelSetNActivity.this,TelSetNAddActivity.class);
                        intent.putExtra("device",deviceData);
                        intent.putExtra("index",FAMILY_INDEX_TYPE | INDEX_CODE);
                        startActivityForResult(intent,REQUEST_CODE_TEL);
                        break;
                    case R.id.exigent_tel_add_text:
                        if(exigentTels.size() >= EXIGENT_TEL_NUM){
                            showMessage("最多只能设置" + EXIGENT_TEL_NUM +"个紧急号码");
                            return;
                        }
                        intent = new Intent(TelSetNActivity.this,TelSetNAddActivity.class);
                        intent.putExtra("device",deviceData);
                        intent.putExtra("index",EXIGENT_INDEX_TYPE | INDEX_CODE);
                        startActivityForResult(intent,REQUEST_CODE_TEL);
                        break;
                    case R.id.care_tel_add_text:
                        if(careTels.size() >= CARE_TEL_NUM){
                            showMessage("最多只能设置" + CARE_TEL_NUM +"个监护号码");
                            return;
                        }
                        intent = new Intent(TelSetNActivity.this,TelSetNAddActivity.class);
                        intent.putExtra("device",deviceData);
                        intent.putExtra("index",CARE_INDEX_TYPE | INDEX_CODE);
                        startActivityForResult(intent,REQUEST_CODE_TEL);
                        break;
                }
            }
        };
    }

    /**
     * These lists are the source of truth; row views only mirror them, and save reads from them.
     */
    final List<TelEntity> familyTels = new ArrayList<>();
    final List<TelEntity> exigentTels = new ArrayList<>();
    final List<TelEntity> careTels = new ArrayList<>();
    /**
     * Set by any edit, delete or remark result and never cleared, since a successful save finishes
     * the activity.
     */
    boolean bChanged = false;
    public static class TelEntity implements Parcelable {
        /**
         * An id of 0 marks an entry not yet stored on the server; copyData never overwrites it.
         */
        public int id;//新建则为0
        public String tel;
        public String remark;
        public long short_number;

        public TelEntity(){

        }

        /**
         * Copies every field except id, so the target keeps its identity.
         */
        public void copyData(TelEntity telEntity){
            tel = telEntity.tel;
            remark = telEntity.remark;
            short_number = telEntity.short_number;
        }

        /**
         * The isNull checks keep a JSON null out of optString, so the field stays null. A missing
         * short_number becomes 0, which rows show as blank.
         */
        public TelEntity(JSONObject object){
            id = object.optInt("id");
            if(!object.isNull("tel"))
                tel = object.optString("tel");
            if(!object.isNull("remark"))
                remark = object.optString("remark");
            short_number = object.optLong("short_number");
        }

        /**
         * Must read fields in the same order writeToParcel writes them: int, string, string, long.
         */
        public TelEntity(Parcel in){
            id = in.readInt();
            tel = in.readString();
            remark = in.readString();
            short_number = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(tel);
            dest.writeString(remark);
            dest.writeLong(short_number);
        }

        public static final Parcelable.Creator<TelEntity> CREATOR = new Parcelable.Creator<TelEntity>() {
            @Override
            public TelEntity createFromParcel(Parcel in) {
                return new TelEntity(in);
            }

            @Override
            public TelEntity[] newArray(int size) {
                return new TelEntity[size];
            }
        };
    }

    /**
     * 缓存view
     */
    final List<View> cacheView = new ArrayList<>();
    /**
     * Reuses a cached row when one exists; otherwise it inflates a new row and tags it with its
     * ViewHolder. The tag stays with the view for its whole life, so update and onDismiss can
     * recover the holder through getTag.
     */
    private View getView(){
        View view;
        if(cacheView.size() > 0){
            view = cacheView.get(0);
            cacheView.remove(0);
        }else {
            view = LayoutInflater.from(this).inflate(R.layout.view_device_phone_watch_n_item,null);
            view.setTag(new ViewHolder(view));
        }
        return view;
    }

    /**
     * Views are only collected here after removal from their list, and getView hands them out
     * again first.
     */
    private void cacehView(View view){
        cacheView.add(view);
    }

    /**
     * The listeners are created once per view and read type_index and telEntity at click time, so
     * rebinding through setData retargets them without adding new listeners.
     */
    class ViewHolder{
        int type_index;//类型和位置
        TelEntity telEntity;
        IdentityTextView identity;
        TextView index;
        TextView tel;
        TextView short_tel;
        ViewHolder(View view){
            identity = view.findViewById(R.id.phone_item_identity);
            index = view.findViewById(R.id.phone_item_index);
            tel = view.findViewById(R.id.phone_item_number);
            short_tel = view.findViewById(R.id.phone_item_short_number);
            // Opens the editor with this row's entity and packed index, so the result overwrites
            // this entry in place.
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if(telEntity!=null){
                        Intent intent = new Intent(TelSetNActivity.this,TelSetNAddActivity.class);
                        intent.putExtra("device",deviceData);
                        intent.putExtra("index",type_index);
                        intent.putExtra("tel",telEntity);
                        startActivityForResult(intent,REQUEST_CODE_TEL);
                    }
                }
            });
            // If the row is partly hidden under its pinned header, the view is scrolled first and
            // the popup is posted so it anchors at the row's new position. Returning true consumes
            // the press so the tap handler does not also fire.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    boolean bFind = checkPosForMenu(v,ViewHolder.this);
                    if(bFind) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                showTextPop(v,ViewHolder.this);
                            }
                        });
                    }else{
                        showTextPop(v,ViewHolder.this);
                    }
                    return true;
                }
            });
        }

        /**
         * Example: EXIGENT_INDEX_TYPE with position 2 gives type_index 0x202, and the row shows
         * "3". A short_number of 0 leaves the short-number text empty.
         */
        void setData(int indexType,int position,TelEntity telEntity){
            type_index = indexType | position;
            this.telEntity = telEntity;
            index.setText(String.valueOf(position+1));
            if(TextUtils.isEmpty(telEntity.remark))
                identity.clearIdentity();
            else
                identity.setIdentity(telEntity.remark);
            tel.setText(telEntity.tel);
            if(telEntity.short_number == 0){
                short_tel.setText(null);
            }else {
                short_tel.setText(String.valueOf(telEntity.short_number));
            }
        }
    }

    /**
     * Compares the header's screen bottom with the row's screen top. Example: a header at screen y
     * 200 with height 60 ends at 260; a row starting at 230 needs 30px, so the view scrolls up by
     * 30 and the method returns true.
     */
    private boolean checkPosForMenu(View view,ViewHolder holder){
        int[] outLocation = new int[2];
        int bottom = 0;
        switch ((holder.type_index & 0xf00)){
            case FAMILY_INDEX_TYPE:
                familyNumLayout.getLocationOnScreen(outLocation);
                bottom = outLocation[1] + familyHeight;
                break;
            case EXIGENT_INDEX_TYPE:
                exigentNumLayout.getLocationOnScreen(outLocation);
                bottom = outLocation[1] + exigentHeight;
                break;
            case CARE_INDEX_TYPE:
                careNumLayout.getLocationOnScreen(outLocation);
                bottom = outLocation[1] + careHeight;
                break;
            default://不可能
                return false;
        }
        view.getLocationOnScreen(outLocation);
        int needScroll = bottom - outLocation[1];
        if(needScroll > 0){
            // Lowering scrollY moves content down, so the row ends up just below the header.
            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() - needScroll);
            return true;
        }
        return false;
    }

    /**
     * 显示操作菜单
     */
    private void showTextPop(View view,ViewHolder holder){
        // The popup is built once; whatever holder is passed to show() comes back as the click
        // object, so one popup serves every row in every group.
        operateView = view;
        if(growthTextPopOne == null){
            growthTextPopOne = new TextPopupWindow(this, new String[]{"删除", "编辑"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int which,Object object) {
                    switch (which){
                        case 0://删除
                            deleteTel((ViewHolder)object);
                            break;
                        case 1://编辑
                            ViewHolder holder = (ViewHolder) object;
                            if(holder.telEntity!=null){
                                Intent intent = new Intent(TelSetNActivity.this,TelSetNAddActivity.class);
                                intent.putExtra("device",deviceData);
                                intent.putExtra("index",holder.type_index);
                                intent.putExtra("tel",holder.telEntity);
                                startActivityForResult(intent,REQUEST_CODE_TEL);
                            }
                            break;
                    }
                }
            });
            growthTextPopOne.setOnDismissListener(this);
        }
        // The highlight and the checked identity background stay until onDismiss clears them.
        view.setBackgroundColor(operateColro);
        if(holder!=null)
            holder.identity.setBackgroundResource(R.drawable.shape_tel_identity_text_bg_clean_checked);
        growthTextPopOne.show(view,holder);
    }

    /**
     * Undoes the highlight from showTextPop on operateView, finding its holder through the view
     * tag.
     */
    @Override
    public void onDismiss() {
        if(operateView!=null){
            ViewHolder holder = (ViewHolder) operateView.getTag();
            if(holder!=null)
                holder.identity.setBackgroundResource(R.drawable.shape_tel_identity_text_bg_clean);
            operateView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
