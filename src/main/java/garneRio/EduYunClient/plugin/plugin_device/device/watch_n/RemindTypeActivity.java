package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.ModelActivity;

/**
 * Reminder (ring) mode of the type 2 watch: bell, vibration, both or neither. The n watch takes
 * the same ring-mode requests as the c watch, so the screen is ModelActivity under the label of
 * the settings row that opens it.
 */
public class RemindTypeActivity extends ModelActivity {

    /**
     * Only the title bar differs; the settings and requests are those of ModelActivity.
     */
    @Override
    public void initTitle() {
        setTitleMiddle("提醒方式");
        setDefaultBack();
        setTitleRight("完成");
    }
}
