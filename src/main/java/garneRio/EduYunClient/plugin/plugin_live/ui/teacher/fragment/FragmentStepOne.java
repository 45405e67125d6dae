/*
 * Drives the identity step of the certification form: real name, ID number and an ID-card photo,
 * each written into the shared Common.authEntity. When the view is built, teacher.status decides
 * the prefill: 1 fills the fields from authEntity, 2 also shows the failure reason and a red hint,
 * and 3 fills them with a grey first-audit hint. A picked photo comes back through
 * onActivityResult and is uploaded with OSSUtil, and the returned name with the picture prefix
 * goes into card_pic. The ID failure panel is hidden and id_audit_status set to 1 only after the
 * ID number has been edited and a new photo uploaded.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.NetUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class FragmentStepOne extends Fragment implements View.OnClickListener {
    PicSelect selectHeadPanel;
    private EditText et_id_card;
    private EditText et_real_name;
    private ImageView mIv_add;
    private ImageView mIv_delete;
    /**
     * Local file path of the picture to upload; onClick points it at a fresh camera path, and a
     * gallery result overwrites it with the chosen image's path.
     */
    String headTempPath;
    private PersonalAuthInfoActivity activity;
    private LinearLayout mLl_id_card_fail;
    private TextView tv_card_reason;
    private Drawable drawable;
    private TextView mTv_status_tip;
    private TeacherDetailEntity teacher;
    /**
     * The two flags together gate clearing the ID failure: the text watcher sets one and a
     * successful upload sets the other.
     */
    private boolean IsCardNumChange = false;
    private boolean IsCardPicChange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment1, container, false);
        teacher = (TeacherDetailEntity) getArguments().getSerializable("auth");
        initTitle(mView);
        return mView;
    }

    public void setActivity(PersonalAuthInfoActivity activity) {
        this.activity = activity;
    }

    private void UploadHead() {
        // Paired with dismissLoad in the upload callback; setActivity must have been called
        // beforehand.
        activity.showLoad();
        OSSUtil.getInstance(activity).upload_ex("live/",
                OSSUtil.getOSSPictureName(headTempPath,false), headTempPath, new OSSUtil.onUploadListener() {
                    @Override
                    public void progress(int currentSize, long total, long totalSize) {

                    }

                    @Override
                    public void result(String filename, String filepath, String etag1) {
                        activity.dismissLoad();
                        // An empty filename counts as a failed upload: card_pic keeps its previous
                        // value and a retry message is shown.
                        if (!StringFormatUtil.isStringEmpty(filename)) {
                            Common.authEntity.card_pic = NetUtil.getPicPrefix() + filename;
                            // The preview is decoded from the local file at the image view's
                            // current size instead of being fetched again.
                            Bitmap mBitmap = ImageUtils.decodeStream(headTempPath, mIv_add.getWidth(), mIv_add.getHeight());
                            mIv_add.setImageBitmap(mBitmap);
                            mIv_delete.setVisibility(View.VISIBLE);
                            IsCardPicChange = true;
                            // Clears the failure only if the number was also edited; for example,
                            // uploading a photo without touching the number leaves the panel
                            // visible and id_audit_status unchanged.
                            if (IsCardNumChange && IsCardPicChange) {
                                mLl_id_card_fail.setVisibility(View.GONE);
                                Common.authEntity.id_audit_status = 1;
                            }
                        } else {
                            EduYunClientApp.getInstance(getContext()).showMessage("身份证照上传失败，请重新上传!");
                        }
                    }
                });
    }


    public void initTitle(View view) {
        mIv_add = (ImageView) view.findViewById(R.id.iv_add);
        mIv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        mLl_id_card_fail = (LinearLayout) view.findViewById(R.id.ll_id_card_fail);
        et_id_card = (EditText) view.findViewById(R.id.et_id_card);
        et_real_name = (EditText) view.findViewById(R.id.et_real_name);
        tv_card_reason = (TextView) view.findViewById(R.id.card_reason);
        mTv_status_tip = (TextView) view.findViewById(R.id.tv_status_tip);
        mIv_add.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        drawable = getContext().getResources().getDrawable(R.drawable.growth_default_head);
        et_id_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change counts as a change. The setText calls made below when
                // prefilling also reach this watcher, so the flag is cleared after prefilling.
                Common.authEntity.card_num = s.toString().trim();
                IsCardNumChange = true;
                // The same gate as in the upload path: once a new photo has been uploaded, editing
                // the number here hides the panel and sets id_audit_status to 1.
                if (IsCardNumChange && IsCardPicChange) {
                    mLl_id_card_fail.setVisibility(View.GONE);
                    Common.authEntity.id_audit_status = 1;
                }
            }
        });
        et_real_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed name is stored on every edit and does not touch the audit flags.
                Common.authEntity.IDC_name = s.toString().trim();

            }
        });
        // Any other status value leaves the fields empty and the hint as the layout defines it.
        if (teacher.status == 1) {
            authSuccess();
        } else if (teacher.status == 2) {
            authFail();
        } else if (teacher.status == 3) {
            initDataLocal(Common.authEntity);
        }
        // This must stay after the status branch; placed before it, the prefill alone would count
        // as an edit of the number.
        IsCardNumChange = false;
    }

    private void authSuccess() {
        // Empty values are not written, so those fields keep the layout's text and do not fire
        // their watchers.
        if (!StringFormatUtil.isStringEmpty(Common.authEntity.IDC_name)) {
            et_real_name.setText(Common.authEntity.IDC_name);
        }
        if (!StringFormatUtil.isStringEmpty(Common.authEntity.card_num)) {
            et_id_card.setText(Common.authEntity.card_num);
        }
        showCardPic();
    }

    /** Shows the saved ID-card picture, when there is one, with its delete button. */
    private void showCardPic() {
        if (!StringFormatUtil.isStringEmpty(Common.authEntity.card_pic)) {
            // A value containing "/" is used as given, while a bare name gets the prefix first:
            // "a.jpg" becomes getPicPrefix() + "a.jpg".
            if (Common.authEntity.card_pic.contains("/")) {
                FileCacheForImage.DisplayImage(Common.authEntity.card_pic, mIv_add, new FileCacheForImage.Options(drawable));
            } else {
                FileCacheForImage.DisplayImage(NetUtil.getPicPrefix() + Common.authEntity.card_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }
            mIv_delete.setVisibility(View.VISIBLE);
        }
    }

    private void initDataLocal(TeacherDetailEntity entity) {
        mTv_status_tip.setText(getContext().getResources().getString(R.string.audit_first));
        mTv_status_tip.setTextColor(getContext().getResources().getColor(R.color.audit_grey));
        if (!StringFormatUtil.isStringEmpty(entity.IDC_name)) {
            et_real_name.setText(entity.IDC_name);
        }
        if (!StringFormatUtil.isStringEmpty(entity.card_num)) {
            et_id_card.setText(entity.card_num);
        }
        if (!StringFormatUtil.isStringEmpty(entity.card_pic)) {
            // Unlike showCardPic, card_pic is shown as stored, without adding the prefix.
            FileCacheForImage.DisplayImage(entity.card_pic, mIv_add, new FileCacheForImage.Options(drawable));
            mIv_delete.setVisibility(View.VISIBLE);
        }
    }

    private void authFail() {
        // The panel appears only when the ID part itself failed (id_audit_status 2), while the
        // reason text is set in every case.
        if (Common.authEntity.id_audit_status == 2) {
            mLl_id_card_fail.setVisibility(View.VISIBLE);
        }
        tv_card_reason.setText(Common.authEntity.id_failure_reason);
        mTv_status_tip.setText(getContext().getResources().getString(R.string.audit_failure_hint));
        mTv_status_tip.setTextColor(getContext().getResources().getColor(R.color.auth_red));
        // Unlike authSuccess, these are set even when empty; the IsCardNumChange raised this way
        // is reset at the end of initTitle.
        et_real_name.setText(Common.authEntity.IDC_name);
        et_id_card.setText(Common.authEntity.card_num);
        showCardPic();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two codes other than the gallery one upload headTempPath as onClick left it; only
        // the gallery result carries a URI to resolve.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 21666:
                    UploadHead();
                    break;
                case 21668:
                    UploadHead();
                    break;
                // picked from the gallery
                case 21667:
                    Uri selectedImage = data.getData();
                    // Turns the content URI into a file path because the upload and the preview
                    // decode both read headTempPath.
                    headTempPath = UriUtil.getImageAbsolutePath(getActivity(), selectedImage);
                    UploadHead();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                selectHeadPanel = new PicSelect(getActivity(), 6833);
                // The old path is handed to PicSelect before headTempPath is replaced by a new
                // camera path, which show then receives.
                selectHeadPanel.setTempPath(headTempPath);
                headTempPath = FilePathUtil.getCameraPath();
                selectHeadPanel.show(getActivity(), headTempPath);
                break;
            case R.id.iv_delete:
                // Clears the picture from the form data only; the change flags and id_audit_status
                // stay as they are.
                Common.authEntity.card_pic = "";
                mIv_add.setImageResource(R.drawable.addpicture);
                mIv_delete.setVisibility(View.GONE);
                break;

        }
    }
}
