/*
 * Same form-and-path upload descriptor as the file bean; it only overrides isPicture to return
 * true, so the upload is flagged as an image.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 图片上传bean
 */
public class FormPictureUploadBean extends FormFileUploadBean {
    public FormPictureUploadBean(OAForm form, String path) {
        super(form, path);
    }
    @Override
    public boolean isPicture() {
        return true;
    }
}
