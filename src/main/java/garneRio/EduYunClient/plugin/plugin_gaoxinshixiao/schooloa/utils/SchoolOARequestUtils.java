/*
 * Drives the submission of an OA application form. It collects the form's pictures and files to
 * upload, shows an upload dialog if there are any, then sends the filled form with the chosen
 * auditors to the server. finishRequest starts the flow. The upload dialog calls back
 * onUploadFilesResult or onUploadFilesFail, and SchoolOAUtils.addOAApply calls back
 * onRequestBooleanResult. toUploadList and uploadMap are shared with the dialog, and the upload
 * results looked up in uploadMap are written into the values that get sent.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAddApply;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditSend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean.FormFileUploadBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean.FormPictureUploadBean;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonUploadDialog;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 申请文件上传，申请提交
 */
public class SchoolOARequestUtils implements onRequestBooleanListener, CommonUploadDialog.onCommonUploadListener {

    private BaseActivity mActivity;

    private OAApplyDetailResult mFormDetail;

    private int mFormId;


    /**
     * Sent to the server as the audits array with each submission.
     */
    private final List<OAAuditSend> toSendAuditors;

    private IdentityBean mIdentity;

    private CommonUploadDialog<FormFileUploadBean> uploadDialog;

    private final List<FormFileUploadBean> toUploadList = new ArrayList<>();
    /**
     * Handed to the upload dialog and read after uploads finish. It is looked up by local path to
     * get the values sent for picture and file fields.
     */
    private final Map<String, String> uploadMap = new HashMap<>();

    /**
     * Checked by finishRequest and set back to false both on a server result and on an upload
     * failure.
     */
    private boolean mApply = false;

    public SchoolOARequestUtils(BaseActivity activity, OAApplyDetailResult formDetail, int formId, List<OAAuditSend> toSendAuditors) {
        this.mActivity = activity;
        this.mFormDetail = formDetail;
        this.mFormId = formId;
        this.toSendAuditors = toSendAuditors;
        this.mIdentity = BaseData.getInstance(activity).getIdentity();
    }

    public void finishRequest() {
        if (mApply) {
            showMessage("正在提交中，请勿重复操作");
            return;
        }
        // The upload list is rebuilt on each call, so fields changed since the last attempt are
        // picked up. With nothing to upload, the form is sent straight away.
        checkUploadForm();
        if (toUploadList.isEmpty()) {
            addApply(SchoolOAUtils.getOAAddApplys(mFormDetail, uploadMap));
        } else {
            checkUploadDialog();
            uploadDialog.show();
        }
    }

    private void checkUploadForm() {
        toUploadList.clear();
        // Type 11 adds one picture entry per string in enums. Types 12 and 13 add one file entry,
        // and only when value is non-empty. Other types need no upload.
        for (OAForm fd : mFormDetail.form) {
            switch (fd.ctl_type) {
                case 11:
                    for (String s : fd.enums) {
                        FormPictureUploadBean bean = new FormPictureUploadBean(fd, s);
                        toUploadList.add(bean);
                    }
                    break;
                case 12:
                case 13:
                    if (!TextUtils.isEmpty(fd.value)) {//已经有文件
                        FormFileUploadBean bean = new FormFileUploadBean(fd, fd.value);
                        toUploadList.add(bean);
                    }
                    break;
            }
        }
    }

    private void checkUploadDialog() {
        // The dialog is created once and reused. It is given the same list and map objects, and
        // checkUploadForm clears and refills that same list rather than making a new one.
        if (uploadDialog == null) {
            uploadDialog = new CommonUploadDialog<>(mActivity, toUploadList, uploadMap, this);
        }
    }

    private void addApply(List<OAAddApply> applies) {
        mActivity.showLoad();
        SchoolOAUtils.addOAApply(mActivity, mIdentity, mFormId, applies, toSendAuditors, this);
    }

    @Override
    public void onRequestBooleanResult(boolean successed, String reason) {
        mApply = false;
        mActivity.dismissLoad();
        if (successed) {
            // On success, when the current screen is not a SchoolOARequestActivity,
            // ActivityListUtil is asked to finish that activity as well, and then the current
            // screen finishes. The reason is shown whether the request succeeded or failed.
            if (!(mActivity instanceof SchoolOARequestActivity)) {
                ActivityListUtil.finishActivity(mActivity, SchoolOARequestActivity.class);
            }
            mActivity.finish();
        }
        showMessage(reason);
    }

    @Override
    public void onUploadFilesResult(List<String> successFiles) {
        // Picture values must be filled from uploadMap before the request is built, because
        // getOAAddApplys maps only types 12 and 13 through the map and sends type 11 values as
        // they are.
        checkFormPictureResult();
        addApply(SchoolOAUtils.getOAAddApplys(mFormDetail, uploadMap));
    }

    /**
     * For each type-11 field, joins the upload result of each local path in enums with commas into
     * value. For example, enums [a, b] whose results are x and y give "x,y". A field with no enums
     * gets null, which is later sent as an empty string.
     */
    private void checkFormPictureResult() {
        for (OAForm form : mFormDetail.form) {
            if (form.ctl_type == 11) {
                if (form.enums.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String s : form.enums) {
                        String fileInfo = uploadMap.get(s);
                        stringBuilder.append(fileInfo).append(',');
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    form.value = stringBuilder.toString();
                } else {
                    form.value = null;
                }
            }
        }
    }

    @Override
    public void onUploadFilesFail(int position, String reason) {
        mApply = false;
        // Debug builds always show the raw reason. Otherwise a non-negative position names the
        // failing local file from toUploadList, and a negative position falls back to the reason.
        if (EduYunClientApp.getInstance(mActivity).isDebug()) {
            showMessage(reason);
        } else if (position >= 0) {
            showMessage(String.format("文件%s上传失败", toUploadList.get(position).getLocalFilePath()));
        } else {
            showMessage(reason);
        }
    }

    public void showMessage(String message) {
        mActivity.showMessage(message);
    }
}
