/*
 * Turns a panel of horizontal rows into chip-style input. Typed entries become chips laid out left
 * to right, followed by the one shared EditText. Entries live in infoList. A space, more than 11
 * characters, or getInfoList(true) moves the typed text into a new entry after a length check, and
 * Show rebuilds every row and chip from infoList. A row wraps when the measured widths of its
 * children exceed the panel's measured width minus 10. A delete with the cursor at the start
 * selects the last chip, and a delete on a selected chip removes its entry and rebuilds.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

public class EditTextForSelectPerson {
    private Context context;
    private LinearLayout layoutPanel;
    private EditText editText;
    /**
     * Rows currently in the panel; Show empties and rebuilds this list.
     */
    private List<LinearLayout> layoutList;
    /**
     * Chips in infoList order; the last one is selected by a delete at cursor 0.
     */
    private List<ItemViewText> itemList;
    /**
     * Set when the edit text hands a delete to the last chip, so that chip's key listener swallows
     * the next delete instead of removing itself.
     */
    private boolean del_from_edit;
    /**
     * Selects the length rule: at least 11 characters when true, at least 5 otherwise.
     */
    private boolean forRegister;


    public EditTextForSelectPerson(Context context, LinearLayout layoutPanel) {
        this.layoutList = new ArrayList<>();
        this.itemList = new ArrayList<>();
        forRegister = false;
        this.context = context;
        this.layoutPanel = layoutPanel;
        // Until the first Show, the only row holds just the edit text.
        LinearLayout textLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout, layoutPanel, false);
        editText = (EditText) LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_edit_text, textLayout, false);
        textLayout.addView(editText);
        this.layoutPanel.addView(textLayout);
        this.layoutList.add(textLayout);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    EditText editText = (EditText) view;
                    int selections = editText.getSelectionStart();
                    // Consumes the key only when the cursor is at 0 and a chip exists; otherwise
                    // the edit text handles the delete normally.
                    if (selections == 0 && itemList.size() > 0) {
                        ItemViewText itemViewText = itemList.get(itemList.size() - 1);
                        itemViewText.setCheck();
                        del_from_edit = true;
                        return true;
                    }
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // A space ends an entry: spaces are stripped, and the rest is kept if it is long
                // enough for the current mode.
                if(s.lastIndexOf(' ')>=0){
                    String cs = s.replaceAll(" ","");
                    if(forRegister)
                    {
                        if (cs.length() >= 11){
                            TextContent t = new TextContent();
                            t.addBySelf = true;
                            t.showContent = cs;
                            t.realContent = cs;
                            infoList.add(t);
                            // setText re-enters this watcher with empty text, which runs Show once
                            // before the Show at the end of this method.
                            editText.setText("");
                        }
                        else if (cs.length()>1){
                            showMessage("请输入11位手机号");
                            editText.setText(cs);
                            editText.setSelection(cs.length());
                        }
                    }
                    else
                    {
                        if (cs.length() >= 5){
                            TextContent t = new TextContent();
                            t.addBySelf = true;
                            t.showContent = cs;
                            t.realContent = cs;
                            infoList.add(t);
                            editText.setText("");
                        }
                        else{
                            showMessage("请输入5-11位的数字");
                            editText.setText(cs);
                            editText.setSelection(cs.length());
                        }
                    }
                }else if(s.length()>11){
                    String cs = s.substring(0,11);
                    TextContent t = new TextContent();
                    t.addBySelf = true;
                    t.showContent = cs;
                    t.realContent = cs;
                    infoList.add(t);
                    editText.setText("");
                }
                Show();
            }
        });
    }

    public void setForRegister(boolean enable){
        forRegister = enable;
    }

    /**
     * 设置初始数据
     * @param list
     */
    public void setInfoList(List<TextContent> list){
        // Appends only entries whose realContent is not already present. Entries added earlier in
        // this loop count too, so duplicates inside list are also dropped.
        for(int i = 0;i<list.size();i++)
        {
            boolean isExist = false;
            for(int j = 0;j<infoList.size();j++)
            {
                if(list.get(i).realContent.equals(infoList.get(j).realContent))
                {
                    isExist = true;
                    break;
                }
            }
            if(!isExist)
            {
                infoList.add(list.get(i));
            }
        }
        Show();
    }

    private List<TextContent> infoList = new ArrayList<TextContent>();
    /**
     * With end true, flushes the pending text under the same length rules, though 0 or 1
     * characters stay silent in both modes. Returns infoList itself, so changes the caller makes
     * show up on the next Show.
     */
    public List<TextContent> getInfoList(boolean end){
        if(end)
        {
            String s = editText.getText().toString();
            s = s.replaceAll(" ","");
            if(forRegister)
               {
                   if (s.length() >= 11){
                       TextContent t = new TextContent();
                       t.addBySelf = true;
                       t.showContent = s;
                       t.realContent = s;
                       infoList.add(t);
                       editText.setText("");
                   }
                   else if (s.length()>1){
                       showMessage("请输入11位手机号");
                       editText.setText(s);
                       editText.setSelection(s.length());
                   }
               }
            else
               {
                   if (s.length() >= 5){
                       TextContent t = new TextContent();
                       t.addBySelf = true;
                       t.showContent = s;
                       t.realContent = s;
                       infoList.add(t);
                       editText.setText("");
                   }
                   else if (s.length()>1){
                       showMessage("请输入5-11位的数字");
                       editText.setText(s);
                       editText.setSelection(s.length());
                   }
               }
            Show();
        }
       return infoList;
    }

    private void Show(){
        // Saved before the rebuild and restored at the end.
        int iCursorEndIndex = editText.getSelectionStart();

        // Every row is emptied so the shared editText loses its old parent; addView throws for a
        // view that still has one.
        layoutPanel.removeAllViews();
        for(int i=0;i<layoutList.size();i++)
        {
            layoutList.get(i).removeAllViews();
        }
        layoutList.clear();
        itemList.clear();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout, layoutPanel, false);
        layoutPanel.addView(layout);
        layoutList.add(layout);

        for(int i=0;i<infoList.size();i++)
        {
            ItemViewText itemViewText = new ItemViewText(layout);
            itemViewText.setPosition(i);
            itemViewText.setText(infoList.get(i).showContent);
            // A chip that overflows a row already holding other chips is removed and the same index
            // is retried on a new row, via --i.
            if(itemViewText.isOutRange() && layout.getChildCount() > 1)
            {
                itemViewText.removeSelf();
                layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout, layoutPanel, false);
                layoutPanel.addView(layout);
                layoutList.add(layout);
                // A chip wider than an empty row stays alone on that row instead of moving again.
                --i;
            }
            else
            {
                itemList.add(itemViewText);
            }
        }

        // The edit text follows the last row of chips.
        layout.addView(editText);
        if(infoList.size()>0)
        {
            editText.setHint("");
        }
        else
        {
            editText.setHint(R.string.please_enter_target_phone_or_id);
        }
        // Measures the last row, edit text included, without constraints. If it is too wide, the
        // edit text moves to a row of its own.
        int childCount = layout.getChildCount();
        int widthSum=0;
        for(int i=0;i<childCount;i++)
        {
            int widthMeasureSpec= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            layout.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            widthSum += layout.getChildAt(i).getMeasuredWidth();
        }
        if(widthSum>layoutPanel.getMeasuredWidth()-10)
        {
            layout.removeView(editText);
            LinearLayout layout1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout, layoutPanel, false);
            layout1.addView(editText);
            layoutPanel.addView(layout1);
            layoutList.add(layout1);
        }
        editText.requestFocus();
        editText.setSelection(iCursorEndIndex);
    }

    private void showMessage(String msg){
        EduYunClientApp.getInstance(context).showMessage(msg);
    }


    /**
     * showContent is what the chip displays, and realContent is the value compared in setInfoList.
     * Typed entries set both to the same text with addBySelf true.
     */
    public static class TextContent{
        public String showContent;
        public String realContent;
        public boolean addBySelf;
    }

    /**
     * One removable chip view placed into a row; position is its index in infoList, reassigned on
     * every Show.
     */
    class ItemViewText {
        public LinearLayout parentLayout;
        public LinearLayout textShow;
        public TextView text;
        public TextView textChecked;
        public int position;

        /**
         * The chip joins the row immediately, which isOutRange relies on when it measures the row.
         */
        ItemViewText(LinearLayout parent) {
            parentLayout = parent;
            init();
            parentLayout.addView(textShow);
        }

        void init() {
            LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_show, parentLayout, false);
            textShow = view;
            textShow.setFocusable(true);
            textShow.setFocusableInTouchMode(true);
            // A click selects and focuses the chip; losing focus clears the selection.
            textShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(true);
                    view.requestFocus();
                    check();
                }
            });
            textShow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(!b)
                    {
                        view.setSelected(false);
                    }
                    check();
                }
            });
            textShow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Only a selected chip reacts to delete. It removes its own entry by index and
                    // rebuilds all rows.
                    if (view.isSelected() && i == KeyEvent.KEYCODE_DEL) {
                        if(del_from_edit)
                        {
                            del_from_edit = false;
                            return true;
                        }
                        removeSelf();
                        infoList.remove(position);
                        Show();
                        return true;
                    }
                    return false;
                }
            });
            textChecked = (TextView) textShow.findViewById(R.id.item_text_show_complete_but_not_checked);
            text = (TextView) textShow.findViewById(R.id.item_text_show_content);
        }

        void setText(String s) {
            // Shows an 11-character value in 3-4-4 groups, so 12345678901 becomes 123-4567-8901;
            // other lengths appear unchanged.
            if(s.length()!=11)
            {
                text.setText(s);
            }
            else {
                String firstGroup = s.substring(0, 3);
                String secondGroup = s.substring(3, 7);
                String thirdGroup= s.substring(7, 11);
                text.setText(firstGroup+"-"+secondGroup+"-"+thirdGroup);
            }
        }

        void setCheck() {
            textShow.requestFocus();
            textShow.setSelected(true);
            check();
        }

        void setPosition(int p) {
            position = p;
        }

        /**
         * A selected chip hides textChecked, and an unselected chip with text shows it; an
         * unselected chip with empty text keeps the previous visibility.
         */
        void check() {
            if (textShow.isSelected()) {
                textChecked.setVisibility(View.GONE);
            } else {
                if(text.getText()!=null&&text.getText().length()!=0)
                {
                    textChecked.setVisibility(View.VISIBLE);
                }
            }
        }

        void removeSelf() {
            parentLayout.removeView(textShow);
        }

        /**
         * Measures every child of this chip's row, the chip included, and compares the sum with
         * the panel's last measured width minus 10. For example, with a panel of 300 and children
         * of 120, 150 and 60, the sum 330 exceeds 290 and the chip counts as out of range.
         */
        boolean isOutRange()
        {
            boolean ret=false;
            int childCount = parentLayout.getChildCount();
            int widthSum=0;
            for(int i=0;i<childCount;i++)
            {
                int widthMeasureSpec= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                parentLayout.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
                widthSum += parentLayout.getChildAt(i).getMeasuredWidth();
            }
            if(widthSum>layoutPanel.getMeasuredWidth()-10)
            {
                ret=true;
            }
            return ret;
        }

    }
}
