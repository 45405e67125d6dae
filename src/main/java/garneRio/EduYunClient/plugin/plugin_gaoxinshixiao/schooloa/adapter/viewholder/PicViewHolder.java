/*
 * Shows a picture field as a title above a three-column grid of images that does not scroll.
 * setPicData installs the grid and a PicAdapter, then splits the comma-separated value into url.
 * The inner adapter and its holders read that outer url field directly. Each image is loaded from
 * url by position, and a tap opens the host's image viewer on the whole list, starting at the
 * tapped index.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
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
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.ListUtil;

public class PicViewHolder extends RecyclerView.ViewHolder {

    SchoolOADatailyActivity context;
    TextView title;
    RecyclerView recyclerView;
    private List<String> url = new ArrayList<>();

    public PicViewHolder(SchoolOADatailyActivity context, View itemView) {
        super(itemView);
        this.context = context;
        title = itemView.findViewById(R.id.text_name_three);
        recyclerView = itemView.findViewById(R.id.picture_recycler);
    }

    public void setPicData(OAForm oaForm) {
        title.setText(String.format("%s:", oaForm.name));
        // Vertical scrolling is turned off, so the grid does not scroll on its own inside the
        // outer list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        // PicAdapter keeps no copy of the URLs and reads url on every call, so the url assigned
        // below is what it uses.
        recyclerView.setAdapter(new PicAdapter());
        // On an empty value, url is reset so a recycled holder does not show old images.
        if (!TextUtils.isEmpty(oaForm.value)) {
            // For example, "a.jpg,b.jpg,c.jpg,d.jpg" gives four URLs, laid out as one row of three
            // and a second row of one.
            url = Arrays.asList(oaForm.value.split(","));
        } else {
            url = new ArrayList<>();
        }
    }

    class PicHoder extends RecyclerView.ViewHolder {

        ImageView imageView;

        PicHoder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.view_holder_pic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the tapped image's current index, so the viewer
                    // opens on that image within the full url list.
                    HostImpl.getHostInterface(context).imageDetail(context, url, getAdapterPosition(), true);
                }
            });
        }
    }

    class PicAdapter extends RecyclerView.Adapter<PicHoder> {

        @NonNull
        @Override
        public PicHoder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new PicHoder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pic_viewholder, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PicHoder picHoder, int i) {
            FileCacheForImage.DisplayImage(url.get(i), picHoder.imageView, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.defaultimg)));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(url) ? 0 : url.size();
        }
    }
}
