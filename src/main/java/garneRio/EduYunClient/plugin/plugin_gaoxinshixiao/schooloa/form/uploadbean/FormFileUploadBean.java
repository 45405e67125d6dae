/*
 * Upload descriptor for a file attached to an OAForm; it pairs the form entry with a local path
 * and reports itself as not a picture.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/*
 * 文件上传bean
 */
public class FormFileUploadBean extends BaseUploadBean{
    /**
     * Protected so that the picture subclass returns the same path through getLocalFilePath.
     */
    protected String mPath;
    public OAForm mForm;
    public FormFileUploadBean(OAForm form, String path) {
        this.mForm = form;
        this.mPath = path;
    }
    @Override
    public String getLocalFilePath() {
        return mPath;
    }

    @Override
    public boolean isPicture() {
        return false;
    }
}
