/*
 * Shows a list of children as a single-choice row of avatars and names, keeping the chosen child
 * in a field that its holders read and write. A full bind loads the avatar and name and then
 * paints the selection state. A bind with the select payload only repaints the border and the
 * selected text. updateAdapter swaps in a new list and keeps the current choice valid, falling
 * back to the first child when needed. The listener hears of every change of choice, whether it
 * comes from a tap or from a list update.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.RecyclerUtil;

//孩子选择列表
public class ChildrenRadiobuttonAdapter<T extends ChildrenRadiobuttonChild> extends RecyclerView.Adapter<ChildrenHolder> {
    /**
     * Payload sent with notifyItemRangeChanged when the selection moves, so rows repaint their
     * border without reloading the avatar.
     */
    final static int ADAPTER_UPDATE_SELECT = 1;
    private Context mContext;
    /**
     * Never null, because the constructor throws an Error for a null list. getItemCount and
     * onBindViewHolder read this same object directly.
     */
    private final List<T> mChildrenList;

    private Drawable mDrawable;
    /**
     * Shared with ChildrenHolder. It is null when the last update had no children, and in that
     * case no row shows a border.
     */
    T mSelectChild;
    /**
     * One dp converted to pixels; it is the avatar border width on the selected row only.
     */
    int mBorderW;
    onChildrenRadiobuttonListener<T> mChildListener;

    public ChildrenRadiobuttonAdapter(Context context, List<T> list, onChildrenRadiobuttonListener<T> listener) {
        if(list == null){
            throw new Error("list can not null");
        }
        mContext = context;
        mChildrenList = list;
        mChildListener = listener;
        //图片
        Resources resources = context.getResources();
        mDrawable = resources.getDrawable(R.drawable.growth_default_head);
        //边框宽度
        mBorderW = resources.getDimensionPixelOffset(R.dimen.common_dp_1);
    }

    /**
     * After handing the list to RecyclerUtil, this keeps the current choice if an equal child is
     * still present. Otherwise it picks the first child and tells the listener. For example, with
     * uid 5 selected, the list [7, 5] keeps 5 and makes no callback, while [7, 8] selects 7 and
     * calls the listener. A null or empty list clears the selection without a callback.
     */
    public void updateAdapter(List<T> children){
        RecyclerUtil.updateRecycler(this, mChildrenList, children);
        //判断当前孩子是否还在列表中，如果不在列表中则设置第一个孩子为选中孩子
        boolean contain = false;
        if(children != null && !children.isEmpty()) {
            if (mSelectChild != null) {
                for (T child : children) {
                    if (child.equals(mSelectChild)) {
                        contain = true;
                        break;
                    }
                }
            }
            if (!contain) {
                mSelectChild = children.get(0);
                if(mChildListener != null) {
                    mChildListener.onChildrenRadiobutton(mSelectChild);
                }
            }
        }else{
            mSelectChild = null;
        }
    }

    @NonNull
    @Override
    public ChildrenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildrenHolder<>(this, LayoutInflater.from(mContext).inflate(R.layout.view_children_radiobutton_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChildrenHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind, so the two-argument overload does the work.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else{
            // Only an Integer equal to ADAPTER_UPDATE_SELECT has an effect; any other payload is
            // ignored.
            for (Object object : payloads) {
                if (object instanceof Integer) {
                    int integer = (int) object;
                    if (integer == ADAPTER_UPDATE_SELECT) {
                        holder.updateSelect();
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChildrenHolder holder, int position) {
        ChildrenRadiobuttonChild child = mChildrenList.get(position);
        // Unchecked cast; the list only holds T, so the holder's child has the adapter's type.
        holder.mChildItem = (T)child;

        String img_thum = child.getChildImg();
        // The avatar's tag holds the URL last requested for this view. Clearing it here makes a
        // later non-empty URL download again, even on a recycled view.
        if (TextUtils.isEmpty(img_thum)) {
            holder.head.setTag(null);
            holder.head.setImageDrawable(mDrawable);
        } else if (!img_thum.equals(holder.head.getTag())) {
            holder.head.setTag(img_thum);
            FileCacheForImage.DownloadImage(img_thum, holder.head, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
        }
        holder.name.setText(child.getChildName());
        // The selection state is repainted on every full bind, because a recycled holder may still
        // carry the previous row's border.
        holder.updateSelect();
    }

    @Override
    public int getItemCount() {
        return mChildrenList.size();
    }

}
