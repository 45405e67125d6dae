/*
 * A popup offering four fixed radii: 50, 100, 200 and 500. show(parent, radiu) opens it and ticks
 * the box matching the current radius. Tapping a box reports its value through radiuListerner and
 * closes the popup, and the cancel button only closes it. The checkbox fields are assigned in
 * onCreate, so init must run after the content is created.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

class FenceRadiuPop extends FencePop implements View.OnClickListener {
    private CheckBox button_50,button_100,button_200,button_500;
    private radiuListerner listerner;

    interface radiuListerner{
        void radiu(int radiu);
    }
    /**
     * The listener may be null; selections then only close the popup.
     */
    FenceRadiuPop(Activity context, radiuListerner listerner) {
        super(context);
        this.listerner=listerner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_fence_radiu);
        RoundFrameLayout layout=(RoundFrameLayout)findViewById(R.id.pop_layout);
        layout.setRoundRadius(ResourcesUtil.getInstance(getContext()).get_dimen_dp(5));
        button_50=(CheckBox)findViewById(R.id.button_50);
        button_100=(CheckBox)findViewById(R.id.button_100);
        button_200=(CheckBox)findViewById(R.id.button_200);
        button_500=(CheckBox)findViewById(R.id.button_500);
        button_50.setOnClickListener(this);
        button_100.setOnClickListener(this);
        button_200.setOnClickListener(this);
        button_500.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }
    public void show(Activity parent,int radiu){
        show(parent);
        // init uses the checkbox fields assigned in onCreate, so it runs after show(parent) rather
        // than before.
        init(radiu);
    }
    /**
     * All boxes are cleared first so a reused popup never shows two ticks; a radius not in the
     * list, such as 150, leaves every box unticked.
     */
    private void init(int radiu){
        button_50.setChecked(false);
        button_100.setChecked(false);
        button_200.setChecked(false);
        button_500.setChecked(false);
        if(radiu==50) button_50.setChecked(true);
        else if(radiu==100) button_100.setChecked(true);
        else if(radiu==200) button_200.setChecked(true);
        else if(radiu==500) button_500.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        if(listerner!=null){
            switch (v.getId()){
                case R.id.button_50:listerner.radiu(50);break;
                case R.id.button_100:listerner.radiu(100);break;
                case R.id.button_200:listerner.radiu(200);break;
                case R.id.button_500:listerner.radiu(500);break;
            }
        }
        // Reached on every click, including cancel and a null listener, so any tap closes the
        // popup.
        dismiss();
    }
}
