/*
 * Turns the bottom dialog into a single red delete row plus a black cancel row for a photo
 * comment. show stores the target comment, and the click callback passes it to OnDelListener.del
 * only for key 0, the delete row. The cancel row's -1 is ignored.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow;

import android.app.Activity;
import android.content.res.Resources;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;

public class Album_popupWindow_commentDeletePanel extends AlbumBottomOperateDialog {
    Album_entity_photoDetailComment mCommentData;
    OnDelListener listener;

    public Album_popupWindow_commentDeletePanel(Activity context, OnDelListener listener) {
        // No title, a single operate, and the cancel row enabled.
        super(context, null, new String[]{"删除"}, true);
        this.listener = listener;
        Resources res = context.getResources();
        // Set in the constructor so the colours are in place before onCreate resolves its
        // defaults.
        setTextColor(res.getColor(R.color.red));
        setCancelTextColor(res.getColor(R.color.common_text_black_color));
        setOnClickListener(new OnClickLis() {
            @Override
            public void OnClick(int key) {
                if (key == 0) {
                    if (Album_popupWindow_commentDeletePanel.this.listener != null)
                        Album_popupWindow_commentDeletePanel.this.listener.del(mCommentData);
                }
            }
        });
    }

    public interface OnDelListener {
        void del(Album_entity_photoDetailComment entity);
    }

    public void show(Activity context, Album_entity_photoDetailComment entity) {
        // Set before showing because the callback reads this field at click time, so it deletes
        // the comment for the current showing.
        mCommentData = entity;
        show(context);
    }
}
