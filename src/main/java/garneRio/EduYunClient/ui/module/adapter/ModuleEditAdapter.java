/*
 * Turns the display adapter into an editing adapter, where each item's extra image becomes an add
 * or a remove button. The adapter copies its mMine flag into each holder before the base bind
 * runs. The holder reads that flag in two places: in updateMsg to pick the icon, and at click time
 * to choose the listener callback. Clicks report the item's bean and its current layout position.
 * An item being dragged is made fully transparent.
 */
package garneRio.EduYunClient.ui.module.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseHolder;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleEditAdapter extends ModuleShowAdapter {
    private onModuleAddAndDeleteListener mModuleListener;

    public ModuleEditAdapter(Activity activity, boolean mMine, onModuleAddAndDeleteListener listener) {
        super(activity, mMine);
        mModuleListener = listener;
    }

    @NonNull
    @Override
    public ModuleBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This class's own holder is created here, not the parent's, so the add/delete listener is
        // attached; the layout still comes from the inherited getItemLayoutId.
        return new ModuleEditAdapter.ModuleHolder(LayoutInflater.from(mActivity).inflate(getItemLayoutId(viewType), parent, false), mActivity, mModuleListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleBaseHolder holder, int position) {
        ((ModuleHolder) holder).mMine = mMine;
        // The flag is copied before the base bind so any holder code that bind runs sees the
        // current value; the cast relies on every holder coming from onCreateViewHolder above.
        super.onBindViewHolder(holder, position);
    }

    private static class ModuleHolder extends ModuleBaseHolder {
        /**
         * Remembers the last applied drag state so setDragState only touches the alpha when the
         * state really changes.
         */
        private boolean mDrag = false;
        private onModuleAddAndDeleteListener mListener;
        private ImageView addIcon;
        /**
         * True when the item belongs to the user's own list, which makes the icon a remove button;
         * false makes it an add button.
         */
        private boolean mMine;

        private ModuleHolder(View itemView, Activity activity, onModuleAddAndDeleteListener listener) {
            super(itemView, activity);
            mListener = listener;
            // When getExtendImage returns null, no click is wired and updateMsg returns at once.
            addIcon = getExtendImage();
            if (addIcon != null) {
                addIcon.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        if (mListener != null) {
                            // 点击事件
                            ModuleBean bean = getModuleBean();
                            if (bean != null) {
                                // Read at click time, so it reflects where the holder sits in the
                                // current layout rather than where it was bound.
                                int position = getLayoutPosition();
                                if (mMine) {
                                    mListener.onModuleDeleteResult(bean, position);
                                } else {
                                    mListener.onModuleAddResult(bean, position);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void updateMsg(int type, boolean isPlay) {
            if (addIcon == null) {
                return;
            }
            // The icon image follows mMine whatever the item, but visibility below depends on the
            // bean: a null bean or can_be_edit of 0 hides it, and any non-zero value such as 1
            // shows it.
            if (mMine) {
                addIcon.setImageResource(R.drawable.remove);
            } else {
                addIcon.setImageResource(R.drawable.add);
            }
            ModuleBean info = getModuleBean();
            if (info == null) {
                addIcon.setVisibility(View.GONE);
            } else if (info.can_be_edit != 0) {
                addIcon.setVisibility(View.VISIBLE);
            } else {
                addIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void setDragState(boolean drag) {
            if (mDrag != drag) {
                mDrag = drag;
                if (mDrag) {
                    // Alpha 0 hides the item's own view while it is dragged; alpha 1 restores it
                    // when the drag ends.
                    itemView.setAlpha(0.0f);
                } else {
                    itemView.setAlpha(1.0f);
                }
            }
        }
    }
}
