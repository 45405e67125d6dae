package garneRio.EduYunClient.contacts;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.ChangeClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassReplaceDetailActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J-social-18 (review a lesson-change application) and J-social-19 (apply for a substitute). */
@RunWith(RobolectricTestRunner.class)
public class ClassAndSwitchTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        ContactData.put(backend);
    }

    private static final String APPLY = "{\"res\":1,\"list\":[{\"order_id\":1,\"request_id\":77,\"request_type\":1,"
            + "\"request_uid\":20005,\"real_name\":\"赵老师\",\"request_time\":\"2026-12-01\",\"reason\":\"出差\",\"status\":1,"
            + "\"status_name\":\"待处理\",\"request_type_name\":\"代课\"}]}";

    private SwitchClassReplaceDetailActivity openApplication() throws Exception {
        backend.put(21, 92, new JSONObject(APPLY));
        backend.put(21, 93, new JSONObject("{\"res\":1,\"request_id\":77,\"sep_week\":0,\"now_study_id\":5,\"now_teacher_uid\":20006}"));
        HomeFragmentActivity home = ContactData.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.SWITCH_CLASS);
        SwitchClassHomeActivity switchHome = StandIn.follow(home);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = switchHome.findViewById(R.id.sml_check);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        ListView list = switchHome.findViewById(R.id.sml_check);
        assertEquals(0, backend.requests(21, 92).get(0).context().getInt("type"));
        list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);
        final SwitchClassReplaceDetailActivity detail = StandIn.follow(switchHome);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests(21, 93).isEmpty();
            }
        });
        StandIn.advance(500);
        return detail;
    }

    @Test
    public void reviewApplication_agreeWithRemark_sendsCheckAndCloses() throws Exception {
        backend.put(21, 97, new JSONObject("{\"res\":1,\"reason\":\"审核成功\"}"));
        final SwitchClassReplaceDetailActivity detail = openApplication();
        ((EditText) detail.findViewById(R.id.eidt_switchingclass_examine)).setText("同意");
        detail.findViewById(R.id.switchclass_detail_agree).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        JSONObject sent = backend.requests(21, 97).get(0).context();
        assertEquals(77, sent.getInt("request_id"));
        assertEquals(1, sent.getInt("audit_status"));
        assertEquals("同意", sent.getString("audit_remark"));
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewApplication_emptyRemarkCaught_refusalShownScreenStays() throws Exception {
        backend.put(21, 97, new JSONObject("{\"res\":0,\"reason\":\"无权审核\"}"));
        final SwitchClassReplaceDetailActivity detail = openApplication();
        detail.findViewById(R.id.switchclass_detail_disagree).performClick();
        assertEquals("请输入审核备注", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(21, 97).isEmpty());
        Thread.sleep(250);
        ((EditText) detail.findViewById(R.id.eidt_switchingclass_examine)).setText("不同意");
        detail.findViewById(R.id.switchclass_detail_disagree).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "无权审核".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(2, backend.requests(21, 97).get(0).context().getInt("audit_status"));
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void applySubstitute_fromPlus_emptyFormCaughtBeforeAnyRequest() throws Exception {
        backend.put(21, 92, new JSONObject("{\"res\":1,\"list\":[]}"));
        HomeFragmentActivity home = ContactData.login("13800000001");
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.SWITCH_CLASS);
        SwitchClassHomeActivity switchHome = StandIn.follow(home);
        switchHome.onClickRight();
        ChangeClassHomeActivity change = StandIn.follow(switchHome);
        change.findViewById(R.id.layout_teacher_change_class).performClick();
        TipsaySwitchingClassActivity apply = StandIn.follow(change);
        assertEquals(1, apply.getIntent().getIntExtra("IntentData", 0));
        apply.onClickRight();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(21, 95).isEmpty());
    }
}
