package garneRio.EduYunClient.home;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.ui.login.LoginActivity;

/** Logging in for the home area's screens that are opened from the logged-in app without the home screen. */
final class HomeStandIn {
    private HomeStandIn() {
    }

    /** Logs in on LoginActivity as the user does and returns it once it has opened the home screen (not yet shown). */
    static LoginActivity loginOnly(String account) throws Exception {
        // Delegates to the shared login helper, so every test area logs in through the same steps.
        return StandIn.loginScreen(account);
    }
}
