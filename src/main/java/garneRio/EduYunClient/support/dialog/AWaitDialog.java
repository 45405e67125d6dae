/*
 * Dialog subclass whose constructors only forward to Dialog, with an optional theme resource, plus
 * a nested interface for showing and dismissing a wait indicator.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

public class AWaitDialog extends Dialog {

    public interface AWaitImpl{
        void showAWait();
        void dismissAWait();
    }

    public AWaitDialog(@NonNull Context context) {
        super(context);
    }

    public AWaitDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
