package garneRio.EduYunClient;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 基于微博分享
 */

public class WBShareActivity extends WBShareCallBackActivity {
}
