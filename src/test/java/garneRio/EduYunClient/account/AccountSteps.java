package garneRio.EduYunClient.account;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;

import static org.junit.Assert.fail;

/** Steps the account tests share: typing, tapping a row of the latest dialog, waiting for a message. */
final class AccountSteps {
    /**
     * Only static steps, so there are no instances.
     */
    private AccountSteps() {
    }

    static void type(android.app.Activity activity, int id, String text) {
        StandIn.type((EditText) activity.findViewById(id), text);
    }

    /** Whether the field id hides what is typed, as a password field does. */
    static boolean hidden(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    /** Clicks a view, then waits out the double-click guard. */
    static void click(android.app.Activity activity, int id) throws InterruptedException {
        StandIn.tap(activity.findViewById(id));
        Thread.sleep(250);
    }

    /** Taps the row showing text in the dialog shown last, as a finger does. */
    static void tapInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = find(dialog.getWindow().getDecorView(), text);
        if (row == null) {
            fail("no row " + text + " in the dialog");
        }
        StandIn.tap(row);
    }

    /** Taps the home screen's tab "我的", as the user does to reach the user centre. */
    static void openUserCenter(garneRio.EduYunClient.ui.home.HomeFragmentActivity home) throws InterruptedException {
        // Unlike find, the label does not need its own click listener.
        View tab = shown(home.getWindow().getDecorView(), "我的");
        if (tab == null) {
            fail("no tab 我的 on the home screen");
        }
        StandIn.tap(tab);
        Thread.sleep(250);
    }

    /** The first TextView under view whose text is text, or null. */
    private static View shown(View view, String text) {
        // String.valueOf turns a null text into "null" rather than throwing. The match is exact,
        // with no trimming, and the first hit in depth-first order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // A TextView with the same text but no click listener is passed over, so the search goes
        // on to the tappable row.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in as account and walks home → 我的 → settings → account security → pay password. */
    static garneRio.EduYunClient.ui.password.PayPasswordActivity openPayPassword(String account) throws Exception {
        garneRio.EduYunClient.ui.home.HomeFragmentActivity home = StandIn.login(account);
        openUserCenter(home);
        // Lets the user centre settle before its settings button is clicked.
        StandIn.advance(100);
        click(home, garneRio.EduYunClient.R.id.setting);
        android.app.Activity setting = StandIn.follow(home);
        click(setting, garneRio.EduYunClient.R.id.setting_safe_layout);
        android.app.Activity safe = StandIn.follow(setting);
        click(safe, garneRio.EduYunClient.R.id.modify_pwd_pay);
        return StandIn.follow(safe);
    }

    /** Waits until the latest toast reads text. */
    static void waitForToast(final String text) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a toast with the same text from an earlier
                // step already satisfies the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }

            @Override
            public String toString() {
                // Names both the awaited text and the latest toast actually seen.
                return "toast " + text + " (latest: " + ShadowToast.getTextOfLatestToast() + ")";
            }
        });
    }
}
