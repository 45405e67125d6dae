// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). There is no Alipay app or server
// behind it: every payment ends unpaid, as when the user cancels - resultStatus "6001" with an
// empty result and memo (the keys support.util.alipay.PayResult reads).
// Test hook: setTestResult (tests only) makes payV2 answer another map.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String RESULT_STATUS_CANCELLED = "6001";
    private static volatile Map<String, String> testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the signed order string. Blocks like the SDK does, so callers run it off the main
     * thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // isShowPayLoading is ignored and no loading view is ever shown, unlike the SDK, which
        // shows one while paying when it is true.
        Map<String, String> result = new HashMap<>();
        Map<String, String> answer = testResult;
        if (answer != null) {
            result.putAll(answer);
        } else {
            result.put("resultStatus", RESULT_STATUS_CANCELLED);
            result.put("result", "");
            result.put("memo", "");
        }
        return result;
    }

    /**
     * For tests only: the map every later payV2 returns (keys "resultStatus", "result", "memo";
     * "9000" is a paid order). Null goes back to the unpaid answer.
     */
    public static void setTestResult(Map<String, String> result) {
        testResult = result == null ? null : new HashMap<>(result);
    }
}
