/*
 * Shows the fields of an OA request form as a RecyclerView list that mixes several row kinds.
 * getItemViewType maps each OAForm's numeric ctl_type to an OADetailyType constant.
 * onCreateViewHolder turns that constant into a text, check-box, audio or picture holder, each
 * with its own layout. onBindViewHolder then chooses the setter by the holder's class and passes
 * it the OAForm at that position. The activity is passed to each holder as its context.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder.AudioViewHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder.CheckBoxViewHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder.PicViewHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder.TextViewHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetailyType;
import garneRio.EduYunClient.util.ListUtil;

public class SchoolOARequestDetailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OAForm> list;

    private SchoolOADatailyActivity context;

    public SchoolOARequestDetailyAdapter(SchoolOADatailyActivity context, List<OAForm> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every branch, default included, assigns a holder, so this null start value is never
        // returned.
        RecyclerView.ViewHolder viewHolder = null;
        switch (i) {
            case OADetailyType.ONE_LINE_TEXT:
                // Single-line fields use the view_text_more layout, while multi-line and file
                // fields share viewholder_text. The view type is passed to the holder because
                // TextViewHolder.setTextData switches on it to decide what to show.
                viewHolder = new TextViewHolder(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_text_more, viewGroup, false), i);
                break;
            case OADetailyType.MORE_LINE_TEXT:
            case OADetailyType.HAVE_FILE:
                viewHolder = new TextViewHolder(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_text, viewGroup, false), i);
                break;
            case OADetailyType.CHECK_BOX_TEXT:
                viewHolder = new CheckBoxViewHolder(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_check, viewGroup, false));
                break;
            case OADetailyType.PHONE_AUDIO:
                viewHolder = new AudioViewHolder(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_audio, viewGroup, false));
                break;
            case OADetailyType.PHONE_PICTURE:
                viewHolder = new PicViewHolder(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_picture, viewGroup, false));
                break;
            // Types not listed above still get a TextViewHolder that carries the type, and
            // setTextData decides what that holder shows.
            default:
                viewHolder = new TextViewHolder(context, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_text, viewGroup, false), i);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's class, not the view type, picks the binder. This works because
        // onCreateViewHolder builds exactly one of these four classes for each type.
        if (viewHolder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
            textViewHolder.setTextData(list.get(i));
        } else if (viewHolder instanceof CheckBoxViewHolder) {
            CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) viewHolder;
            checkBoxViewHolder.setCheckData(list.get(i));
        } else if (viewHolder instanceof PicViewHolder) {
            PicViewHolder picViewHolder = (PicViewHolder) viewHolder;
            picViewHolder.setPicData(list.get(i));
        } else if (viewHolder instanceof AudioViewHolder) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) viewHolder;
            audioViewHolder.setAudioDate(list.get(i));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever ListUtil.isEmpty reports the list empty, so list.size() is read only
        // when that check fails.
        return !ListUtil.isEmpty(list) ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // ctl_type codes map in groups: for example, 24 becomes MORE_LINE_TEXT and 8 becomes
        // ONE_LINE_TEXT. list.get throws if the position is out of range.
        switch (list.get(position).ctl_type) {
            case 6:
            case 22:
            case 24:
            case 25:
            case 26:
                type = OADetailyType.MORE_LINE_TEXT;
                break;
            case 5:
            case 7:
            case 8:
            case 9:
                type = OADetailyType.ONE_LINE_TEXT;
                break;
            case 10:
                type = OADetailyType.CHECK_BOX_TEXT;
                break;
            case 11:
                type = OADetailyType.PHONE_PICTURE;
                break;
            case 12:
                type = OADetailyType.PHONE_AUDIO;
                break;
            case 13:
                type = OADetailyType.HAVE_FILE;
                break;
            default:
                // An unknown ctl_type yields -1, and TextViewHolder.setTextData hides both the
                // label and the value for that type.
                type = -1;
        }
        return type;
    }
}
