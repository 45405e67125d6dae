/*
 * Shows a form's enum options as a non-scrolling list of rows with a selection icon, and lets the
 * user pick one or several. Option strings from form.enums fill ctl_type_6_recycler_data, while
 * ctl_type_6_utils keeps the current selection. That selection is parsed from form.value and
 * written back into it after each accepted click. The adapter and layout manager come from two
 * overridable factory methods called in the constructor, so a subclass can replace the whole list
 * while keeping the same RecyclerView.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectParamUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 参数多选类型的表单
 */

public class OAFormHolder6 extends OAFormHolder {

    public RecyclerView ctl_type_6_recycler_view;
    /**
     * Backing list of the default adapter; each entry is both the displayed text and the value
     * passed to the selection utility.
     */
    private final List<String> ctl_type_6_recycler_data = new ArrayList<>();
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> ctl_type_6_recyclerAdapter;
    private final OASelectParamUtils ctl_type_6_utils = new OASelectParamUtils();

    public OAFormHolder6(View itemView, int oaStyle, OAFormAdapter adapter) {
        super(itemView, oaStyle, adapter);

        ctl_type_6_recycler_view = itemView.findViewById(R.id.ctl_type_6_recycler);
        ctl_type_6_recycler_view.setLayoutManager(getRecyclerLayoutManager());
        ctl_type_6_recyclerAdapter = getRecyclerAdapter();
        ctl_type_6_recycler_view.setAdapter(ctl_type_6_recyclerAdapter);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);

        // Parsed before the list refresh so that rows bound afterwards take their icon state from
        // this form's value.
        ctl_type_6_utils.parseParam(form.value);

        // Only the default adapter reads ctl_type_6_recycler_data; a subclass that supplies its
        // own adapter skips this step and refreshes its own data.
        if(ctl_type_6_recyclerAdapter instanceof OAForm6ItemAdapter) {
            RecyclerUtil.updateRecycler(ctl_type_6_recyclerAdapter, ctl_type_6_recycler_data, form.enums);
        }
    }

    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerAdapter() {
        return new OAForm6ItemAdapter();
    }

    public RecyclerView.LayoutManager getRecyclerLayoutManager() {
        // Vertical scrolling is turned off so the option list does not scroll on its own inside
        // the form row.
        return new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    private class OAForm6ItemAdapter extends RecyclerView.Adapter<OAForm6ItemHolder> {

        @NonNull
        @Override
        public OAForm6ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OAForm6ItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6_emum_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OAForm6ItemHolder holder, int position) {
            String param = ctl_type_6_recycler_data.get(position);
            // The holder keeps its option string so the click handler and updateSelect can look it
            // up later.
            holder.param = param;
            holder.name.setText(param);
            holder.updateSelect();
        }

        @Override
        public int getItemCount() {
            return ctl_type_6_recycler_data.size();
        }
    }

    private class OAForm6ItemHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private String param;

        private OAForm6ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.school_oa_form_item_ctl_type_6_emum_item_icon);
            name = itemView.findViewById(R.id.school_oa_form_item_ctl_type_6_emum_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mForm == null) {
                        return;
                    }
                    // The icon and mForm.value change only when clickParam returns true; a
                    // non-zero muti_chose is passed as the multi-choice flag.
                    if (ctl_type_6_utils.clickParam(mActivity, param, mForm.muti_chose != 0)) {
                        updateSelect();
                        mForm.value = ctl_type_6_utils.getStringParam();
                    }
                }
            });
        }

        private void updateSelect() {
            icon.setSelected(ctl_type_6_utils.isSelect(param));
        }
    }
}
