package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The single-line key box of the contact search screens; the screens watch its text and search
 * on every change.
 */
public class ContactSearchEditText extends EditText {

    public ContactSearchEditText(Context context) {
        super(context);
        init();
    }

    public ContactSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors, so the box is single-line and shows a search action key
     * however it is created.
     */
    private void init() {
        // On a single line, Enter fires the search action instead of adding a newline.
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
