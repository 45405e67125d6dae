/*
 * Shows the signed-in user's repair profile. It shows an avatar loaded through FileCacheForImage,
 * a display name, counts of received evaluations and completed repairs, and a two-tab pager titled
 * 待处理 and 已完成. Tapping the evaluation count opens GoodsRepairValuationActivity through the shared
 * no-double-click listener. The counts start at zero from initView.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GoodsRepairMineActivity extends BaseTitleActivity {

    private IdentityBean mIdentity;

    private TextView mPingjia;
    private TextView mDan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_mine);
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        XTabLayout tabLayout = (XTabLayout)findViewById(R.id.goods_repair_mine_tab);
        ViewPager viewPager = findViewById(R.id.goods_repair_mine_mainPager);
        MyRepairAdapter adapter = new MyRepairAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // With only two pages, a limit of 2 keeps both pages created once they have been built.
        viewPager.setOffscreenPageLimit(2);
        BaseData baseData = BaseData.getInstance(this);
        ImageView head = (ImageView) findViewById(R.id.goods_repair_mine_head);
        // Avatar and name both come from the BaseData singleton instead of from mIdentity.
        FileCacheForImage.DisplayImage(baseData.img_thumbnail,head, null);
        TextView name = (TextView) findViewById(R.id.goods_repair_mine_name);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing real name falls back to
        // nick_name.
        if (TextUtils.isEmpty(baseData.realName)) {
            name.setText(baseData.nick_name);
        } else {
            name.setText(baseData.realName);
        }
        mPingjia = (TextView) findViewById(R.id.goods_repair_mine_pingjia);
        mPingjia.setOnClickListener(mUnDoubleClickListener);
        mDan = (TextView) findViewById(R.id.goods_repair_mine_count);
        // Both labels must exist before this call; for example (0,0) gives "已收到0条评价" and "共维修0单".
        updateCount(0,0);
    }
    
    private void updateCount(int pingjia,int dan){
        // The default locale is used only to format the %d number inside the fixed text.
        mPingjia.setText(String.format(Locale.getDefault(),"已收到%d条评价",pingjia));
        mDan.setText(String.format(Locale.getDefault(),"共维修%d单",dan));
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("我的维修");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.goods_repair_mine_pingjia:
                        // The evaluation list opens on top of this screen, and back returns here.
                        startActivity(new Intent(GoodsRepairMineActivity.this,GoodsRepairValuationActivity.class));
                        break;
                }
            }
        };
    }

    /**
     * Both tabs get pages from this adapter, and XTabLayout takes its tab text from getPageTitle.
     */
    private class MyRepairAdapter extends FragmentStatePagerAdapter {
        MyRepairAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // A new empty Fragment is returned for each position; FragmentStatePagerAdapter calls
            // this only when a page has no live or saved instance.
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is 待处理 and every other position is 已完成; because getCount is 2, only
            // position 1 reaches default.
            switch (position) {
                case 0:
                    return "待处理";
                default:
                    return "已完成";
            }
        }
    }
}
