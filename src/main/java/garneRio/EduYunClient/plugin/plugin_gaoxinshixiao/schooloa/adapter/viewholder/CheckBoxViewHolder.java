/*
 * Shows a multiple-choice field as a title above a nested vertical list of every option, marking
 * the chosen ones. setCheckData copies the options into enums and splits the comma-separated value
 * into id_set. It then attaches a new LinearLayoutManager and CheckAdapter. The inner adapter
 * reads those two outer fields when it binds rows, so both must be filled before the inner list
 * lays out.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

public class CheckBoxViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView title;
    /**
     * Texts of the selected options, compared by exact string equality with entries of enums.
     */
    private List<String> id_set = new ArrayList<>();
    private RecyclerView check_recycler;
    /**
     * Option labels for the inner list. They are cleared and refilled on each bind, so a recycled
     * holder holds only the current form's options.
     */
    public final ArrayList<String> enums = new ArrayList<>();

    public CheckBoxViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        title = itemView.findViewById(R.id.title_checkbox);
        check_recycler = itemView.findViewById(R.id.check_recycler);
    }

    public void setCheckData(OAForm oaForm) {
        title.setText(String.format("%s:", oaForm.name));
        enums.clear();
        // oaForm.enums must be non-null, because addAll throws on a null collection.
        enums.addAll(oaForm.enums);
        // On an empty value, id_set is reset so a recycled holder does not show old selections.
        if (!TextUtils.isEmpty(oaForm.value)) {
            // For example, the value "a,c" gives id_set [a, c], so options a and c get check_yes
            // and the rest get check_cancel. Spaces are kept, so " c" would not match "c".
            id_set = Arrays.asList(oaForm.value.split(","));
        } else {
            id_set = new ArrayList<>();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        check_recycler.setLayoutManager(linearLayoutManager);
        // A fresh adapter on each bind makes the inner list redraw from the new enums and id_set.
        CheckAdapter checkAdapter = new CheckAdapter();
        check_recycler.setAdapter(checkAdapter);
    }

    class CheckViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView tv;

        public CheckViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.check_img);
            tv = itemView.findViewById(R.id.check_tv);
        }
    }

    class CheckAdapter extends RecyclerView.Adapter<CheckViewHolder> {

        @NonNull
        @Override
        public CheckViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new CheckViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check_viewholder_recycler, viewGroup, false));
        }


        @Override
        public void onBindViewHolder(@NonNull CheckViewHolder checkViewHolder, int i) {
            checkViewHolder.tv.setText(enums.get(i));
            if (id_set.contains(enums.get(i))) {
                checkViewHolder.img.setImageResource(R.drawable.check_yes_school_oa);
            } else {
                checkViewHolder.img.setImageResource(R.drawable.check_cancel_school_oa);
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows enums, not id_set, so a selected value that is not among the
            // options is not shown.
            return enums.size();
        }
    }
}
