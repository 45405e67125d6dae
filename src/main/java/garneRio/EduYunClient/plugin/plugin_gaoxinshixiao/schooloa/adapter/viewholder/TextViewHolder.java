/*
 * Shows a text-style form field: a label from the field name and a value laid out according to the
 * view type the adapter passed in. Single-line and multi-line types show show_value. The file type
 * shows the attachment's file name in orange, and a tap either opens the cached file or starts a
 * download. For a download, the holder registers itself as a FileCacheUtil listener. result() then
 * closes the loading dialog, reports the outcome, opens the file on success and unregisters, but
 * only for a URL equal to att_url.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetailyType;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;

public class TextViewHolder extends RecyclerView.ViewHolder implements FileCacheUtil.onDownloadListener {

    /**
     * View type given at creation. RecyclerView reuses a holder only for rows of the same type, so
     * this value stays correct for each bind.
     */
    private int type;
    private TextView number;
    private TextView content;
    private SchoolOADatailyActivity context;
    /**
     * URL of the attachment last bound. result() uses it to ignore downloads that belong to other
     * URLs.
     */
    private String att_url;

    public TextViewHolder(SchoolOADatailyActivity context, View itemView, int viewType) {
        super(itemView);
        this.context = context;
        type = viewType;
        number = itemView.findViewById(R.id.text_number);
        content = itemView.findViewById(R.id.text_content);
    }

    public void setTextData(final OAForm oaForm) {
        number.setText(String.format("%s:", oaForm.name));
        // Views for types 18 and -1 set visibility every time; type 22 with an empty value
        // clears the text and click handler so a recycled holder keeps no earlier content.
        switch (type) {
            case -1:
                content.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
                break;
            case OADetailyType.ONE_LINE_TEXT:
                content.setVisibility(View.VISIBLE);
                number.setVisibility(View.VISIBLE);
                // Holders are reused only within one type, so this one-line limit never reaches
                // multi-line holders.
                content.setMaxLines(1);
                content.setText(oaForm.show_value);
                break;
            case OADetailyType.MORE_LINE_TEXT:
                content.setText(oaForm.show_value);
                content.setVisibility(View.VISIBLE);
                number.setVisibility(View.VISIBLE);
                break;
            case OADetailyType.HAVE_FILE:
                // Stored before the empty check, so result() compares against the current value.
                // An empty value makes result() ignore every download.
                att_url = oaForm.value;
                if (!TextUtils.isEmpty(oaForm.value)) {
                    // Keeps the text after the last slash: "a/b/plan.doc" gives "plan.doc". With
                    // no slash, lastIndexOf returns -1 and the whole value is kept.
                    String fileName = oaForm.value.substring(oaForm.value.lastIndexOf("/") + 1, oaForm.value.length());
                    SpannableString spannableString = new SpannableString(fileName);
                    spannableString.setSpan(new UnderlineSpan(), 0, fileName.length(), 0);
                    content.setVisibility(View.VISIBLE);
                    number.setVisibility(View.VISIBLE);
                    content.setText(String.format("附件%s", spannableString));
                    content.setMaxLines(1);
                    content.setTextColor(context.getResources().getColor(R.color.orange));
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener is registered only when a download starts and removed
                            // in result when the URL matches.
                            if (FileCacheUtil.FileHasDownload(context, oaForm.value)) {
                                openFile(FileCacheUtil.getDownloadFilePath(context, oaForm.value), FileTypeUtil.getFileDotSuffix(oaForm.value));
                            } else {
                                FileCacheUtil.removeDownloadListener(TextViewHolder.this);
                                FileCacheUtil.addDownloadListener(TextViewHolder.this);
                                context.showLoad();
                                // showLoad runs before DownloadFile, and result() dismisses the
                                // loader when this URL's download reports back.
                                FileCacheUtil.DownloadFile(context, oaForm.value);
                            }
                        }
                    });
                } else {
                    content.setText("");
                    content.setOnClickListener(null);
                }
                break;
        }
    }

    private void openFile(String path, String fileDotSuffix) {
        // An empty path opens nothing and shows no toast.
        if (TextUtils.isEmpty(path))
            return;
        // A toast appears only when FileTypeUtil.openFile reports that no app could open the file.
        if (!FileTypeUtil.openFile(context, path, fileDotSuffix))
            Toast.makeText(context, "找不到打开此文件的应用！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void result(String mediaUrl, String filePath) {
        if (!TextUtils.isEmpty(att_url) && att_url.equals(mediaUrl)) {
            // An empty filePath counts as a failed download: the loader closes and a failure
            // message shows. Otherwise a success message shows and the file opens with the suffix
            // taken from the URL.
            if (TextUtils.isEmpty(filePath)) {
                context.dismissLoad();
                context.showMessage("下载失败或图片已失效");
            } else {
                context.dismissLoad();
                context.showMessage("下载成功");
                openFile(filePath, FileTypeUtil.getFileDotSuffix(mediaUrl));
            }
            // Unregistering happens only for a matching URL, so results for other URLs leave this
            // holder listening.
            FileCacheUtil.removeDownloadListener(this);
        }
    }

    @Override
    public void progress(String url, float progress, long uploadSize, long totalSize) {

    }
}
