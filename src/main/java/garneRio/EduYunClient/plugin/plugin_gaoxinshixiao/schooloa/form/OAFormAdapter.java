/*
 * Renders a list of OAForm fields as RecyclerView rows, with one holder class per control type.
 * getItemViewType returns each form's ctl_type, onCreateViewHolder inflates the matching layout
 * and builds the holder around this adapter, and a full bind hands the form at that position to
 * the holder. Holders report user actions back through the OAFormOperateListener methods here,
 * which pass them on to the hosting activity when it implements that interface. A bind with
 * payloads only refreshes the holder's current data through updateFormData instead of rebinding
 * the form.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf.OAFormOperateListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

public class OAFormAdapter extends RecyclerView.Adapter<OAFormHolder> implements OAFormOperateListener {
    /**
     * Held as passed in, not copied; after changing it the caller must notify the adapter, since
     * the item count, the view type and the bound form all read it directly.
     */
    private final List<OAForm> oaForms;
    private Activity mActivity;
    /**
     * Set only when the constructor's activity implements OAFormOperateListener; otherwise it
     * stays null, every forwarded callback is dropped, and onOAFormIsAudioPlay answers false.
     */
    private OAFormOperateListener mListener;

    public OAFormAdapter(Activity activity, List<OAForm> oaForms) {
        this.mActivity = activity;
        this.oaForms = oaForms;
        if (activity instanceof OAFormOperateListener) {
            mListener = (OAFormOperateListener) activity;
        }
    }

    /**
     * Holders read this in their constructor and keep it as their own activity.
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The viewType is a form's ctl_type from getItemViewType. Several types share one layout and
     * differ only in their holder class: types 3, 4, 5 and 10 to 13 all inflate the type-3 layout,
     * and types 6 and 7 share the type-6 layout. Each holder gets this adapter, so it can reach
     * the activity and the callbacks below.
     */
    @NonNull
    @Override
    public OAFormHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case FormTypeConfig.FORM_CTL_TYPE_1:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_1, viewGroup, false);
                return new OAFormHolder1(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_2:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_2, viewGroup, false);
                return new OAFormHolder2(view, viewType, this);


            case FormTypeConfig.FORM_CTL_TYPE_3:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, viewGroup, false);
                return new OAFormHolder3(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_4:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, viewGroup, false);
                return new OAFormHolder4(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_5:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, viewGroup, false);
                return new OAFormHolder5(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_6:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6, viewGroup, false);
                return new OAFormHolder6(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_7:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6, viewGroup, false);
                return new OAFormHolder7(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_8:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_8, viewGroup, false);
                return new OAFormHolder8(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_9:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_9, viewGroup, false);
                return new OAFormHolder9(view, viewType, this);
            case FormTypeConfig.FORM_CTL_TYPE_10:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, viewGroup, false);
                return new OAFormHolder10(view, viewType, this);

            case FormTypeConfig.FORM_CTL_TYPE_11:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, viewGroup, false);
                return new OAFormHolder11(view, viewType, this);

            case FormTypeConfig.FORM_CTL_TYPE_12:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, viewGroup, false);
                return new OAFormHolder12(view, viewType, this);

            case FormTypeConfig.FORM_CTL_TYPE_13:
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, viewGroup, false);
                return new OAFormHolder13(view, viewType, this);
            default:
                // A ctl_type with no case gets a zero-size bare View and the base holder, so the
                // row takes no space; the base holder's label lookups find nothing in this view
                // and its null checks skip them.
                view = new View(mActivity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                view.setLayoutParams(params);
                return new OAFormHolder(view, viewType, this);
        }
    }

    /**
     * Payloads come from a notifyItemChanged call that carries a payload. In that case only
     * updateFormData runs, on the holder already showing that form, which keeps its bound form and
     * any helper state. With no payload the full bind below runs.
     */
    @Override
    public void onBindViewHolder(@NonNull OAFormHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.updateFormData();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OAFormHolder holder, int position) {
        // Full bind: the holder takes this form as mForm and redraws from it.
        holder.updateForm(oaForms.get(position));
    }

    @Override
    public int getItemCount() {
        return oaForms.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Unknown codes are not filtered here; onCreateViewHolder handles them in its default
        // case.
        return oaForms.get(position).ctl_type;
    }

    /**
     * Each callback from here down is called by a holder and passes its arguments unchanged to the
     * activity listener when one exists; positions are whatever the holder supplies.
     */
    @Override
    public void onOAFormSelectDate(OAForm form, int position, boolean isDate) {
        if (mListener != null) {
            mListener.onOAFormSelectDate(form, position, isDate);
        }
    }

    @Override
    public void onOAFormSelectDateTime(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectDateTime(form, position);
        }

    }

    @Override
    public void onOAFormSelectParam(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectParam(form, position);
        }
    }

    @Override
    public void onOAFormSelectPicture(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectPicture(form, position);
        }
    }

    @Override
    public void onOAFormClickPicture(OAForm form, int index, int picIndex) {
        if (mListener != null) {
            mListener.onOAFormClickPicture(form, index, picIndex);
        }
    }

    @Override
    public void onOAFormClickRecording(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormClickRecording(form, position);
        }
    }

    @Override
    public void onOAFormPlayAudio(String audioUrl, int adapterPosition) {
        if (mListener != null) {
            mListener.onOAFormPlayAudio(audioUrl, adapterPosition);
        }
    }

    @Override
    public boolean onOAFormIsAudioPlay(String audioUrl) {
        if (mListener != null) {
            return mListener.onOAFormIsAudioPlay(audioUrl);
        }
        // Without a listener, no audio is reported as playing.
        return false;
    }

    @Override
    public void onOAFormSelectFujian(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectFujian(form, position);
        }
    }

    @Override
    public void onOAFormSelectClass(OAForm form, int position,OASelectSDEnumUtils utils) {
        if (mListener != null) {
            mListener.onOAFormSelectClass(form, position,utils);
        }
    }

    @Override
    public void onOAFormSelectTeacher(OAForm form, int position,OASelectSDEnumUtils utils) {
        if (mListener != null) {
            mListener.onOAFormSelectTeacher(form, position,utils);
        }
    }

    @Override
    public void onOAFormSelectSubject(OAForm form, int position,OASelectSDEnumUtils utils) {
        if (mListener != null) {
            mListener.onOAFormSelectSubject(form, position,utils);
        }
    }

}
