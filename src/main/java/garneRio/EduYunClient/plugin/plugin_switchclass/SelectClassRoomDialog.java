/*
 * Shows a bottom-anchored dialog listing strings in a RecyclerView. The entry equal to the current
 * text is drawn orange and the rest in the normal text colour. Tapping a row stores its text as
 * the new current value, passes the list entry at that position to the listener set through
 * setOnClassRoomClickListener, and redraws so the highlight moves. The dialog stays open until the
 * close icon is tapped. onCreate builds the views, so setTitle, setShowTitle and refreshList need
 * it to have run first.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class SelectClassRoomDialog extends Dialog implements View.OnClickListener {
    private TextView title;
    private View titleView;
    private ImageView close;
    private RecyclerView recyclerView;
    private DialogAdapter dialogAdapter;
    /**
     * Held by reference, not copied, so refreshList redraws after the caller changes it.
     */
    private List<String> list;
    private Context context;
    /**
     * The currently highlighted entry, compared with equals against each row; it starts as the
     * constructor argument and is replaced on each tap.
     */
    private String text;
    private onClassRoomClickListener onClassRoomClickListener;
    //点击选项的回调接口，在调用dialog的地方设置
    public interface onClassRoomClickListener {
        //用来回调选中的数据
        public void setClassRoomData(String data);
    }

    public SelectClassRoomDialog(@NonNull Context context, List<String> list, String text) {
        super(context, R.style.dialog_parent);
        this.list = list;
        this.context = context;
        this.text = text;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_classroom);
        title = (TextView) findViewById(R.id.select_classroom_dialog_title);
        close = (ImageView) findViewById(R.id.select_classroom_dialog_close);
        recyclerView = (RecyclerView) findViewById(R.id.select_classroom_dialog_recyclerview);
        titleView = findViewById(R.id.select_classroom_dialog_titleview);
        close.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        dialogAdapter = new DialogAdapter();
        recyclerView.setAdapter(dialogAdapter);
    }

    /**
     * Views are found in onCreate, which a Dialog runs on its first show(), so call this after
     * showing or title is still null.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    public void setShowTitle(boolean showTitle) {
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Needed after changing the list passed to the constructor, since the adapter reads that same
     * list on each bind.
     */
    public void refreshList() {
        dialogAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_classroom_dialog_close: {
                dismiss();
                break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show(), so each show re-applies bottom gravity and the size computed
        // from ScreenlUtil.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = (int) (0.8 * ScreenlUtil.getScreenWidth(context));
        layoutParams.width = (int) (0.95 * ScreenlUtil.getScreenHeight(context));
        dialogWindow.setAttributes(layoutParams);
    }

    class DialogAdapter extends RecyclerView.Adapter<DialogViewHolder> {

        @NonNull
        @Override
        public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new DialogViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_choseclass, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DialogViewHolder dialogViewHolder, int i) {
            dialogViewHolder.textView.setText(list.get(i));
            // Rows are recycled, so both branches must set a colour or a reused row keeps the old
            // highlight.
            if (list.get(i).equals(text)) {
                dialogViewHolder.textView.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                dialogViewHolder.textView.setTextColor(context.getResources().getColor(R.color.blacktext));
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


    class DialogViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;


        public DialogViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_chose_class);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating text before the notify makes the rebind draw this row orange and
                    // the previous one in the normal colour.
                    text = textView.getText().toString();
                    // Called without a null check, so a listener must be set before any row is
                    // tapped.
                    onClassRoomClickListener.setClassRoomData(list.get(getLayoutPosition()));
                    dialogAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnClassRoomClickListener(onClassRoomClickListener onClassRoomClickListener) {
        this.onClassRoomClickListener = onClassRoomClickListener;
    }
}
