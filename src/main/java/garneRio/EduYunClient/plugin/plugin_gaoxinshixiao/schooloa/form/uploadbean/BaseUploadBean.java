/*
 * Base class for OA form uploads; every subclass stores its files under the "oa/" OSS directory.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean;

import garneRio.EduYunClient.ui.common.CommonUploadBean;

public abstract class BaseUploadBean implements CommonUploadBean {
    @Override
    public String getOSSDirDirectory() {
        return "oa/";
    }
}
