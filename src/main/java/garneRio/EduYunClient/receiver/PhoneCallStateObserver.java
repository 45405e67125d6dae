/*
 * Tracks the device's phone call state as a process-wide singleton. A caller feeds
 * TelephonyManager state strings into onCallStateChanged, which maps them to a PhoneCallStateEnum
 * and an integer code. It then notifies the local phone observers with that code and, for a
 * non-idle state, hangs up the current audio/video chat. The outcome of that hang-up goes to a
 * separate list of auto-hang-up observers.
 */
package garneRio.EduYunClient.receiver;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallStateObserver {
    private final String TAG = "PhoneCallStateObserver";
    /**
     * Integer code of the last raw state: 0 idle, 1 ringing, 2 off hook. Local phone observers
     * receive it, and it is kept between calls so an off-hook event can tell an answered call from
     * an outgoing one.
     */
    private int phoneState = 0;

    /**
     * 电话通话状态
     */
    public enum  PhoneCallStateEnum {
        IDLE,
        INCOMING_CALL, // 来电
        DIALING_OUT, // 拨出
        DIALING_IN // 拨入
    }

    private PhoneCallStateObserver() {
        this.stateEnum = PhoneCallStateEnum.IDLE;
        this.localPhoneObservers = new ArrayList<>(1);
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates the instance once even across threads.
     */
    private static class InstanceHolder {
        public final static PhoneCallStateObserver instance = new PhoneCallStateObserver();
    }

    public static PhoneCallStateObserver getInstance() {
        return InstanceHolder.instance;
    }

    private PhoneCallStateEnum stateEnum;
    /**
     * 本地来电时处理类型的observer
     */
    private List<Observer<Integer>> localPhoneObservers;

    /**
     * 自动挂断结果的observer
     */
    private List<Observer<Integer>> autoHangUpCallObservers = new ArrayList<>(1);

    /**
     * The argument is compared against the TelephonyManager.EXTRA_STATE_* strings; an unmatched
     * string leaves phoneState unchanged and reports IDLE.
     */
    public void onCallStateChanged(String incomingNumber){
        Log.i(TAG, "onCallStateChanged, now state =" + incomingNumber);
        // 根据状态，设置stateEnum
        stateEnum = PhoneCallStateEnum.IDLE;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(incomingNumber)) {
            phoneState = 0;
            stateEnum = PhoneCallStateEnum.IDLE;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(incomingNumber)) {
            phoneState = 1;
            stateEnum = PhoneCallStateEnum.INCOMING_CALL;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(incomingNumber)) {
            int oldPhoneState=phoneState;
             phoneState = 2;
            // offhook和incoming_number两个事件发生的顺序并没有办法保障，三者的具体状态无法明确。
            if (oldPhoneState==0) {
                stateEnum = PhoneCallStateEnum.DIALING_OUT;
                // 拨出电话不通知
                return;
            } else if (oldPhoneState==1) {
                stateEnum = PhoneCallStateEnum.DIALING_IN;
            }
        }
        //通知注册的PhoneStateObserver
        handleLocalCall();
    }

    /**
     * 当来电话时，分情况处理音视频电话
     */
    public void handleLocalCall(){
        Log.i(TAG, "notify phone state changed, state=" + stateEnum.name());

        // Observers get the integer code, not the enum, so an answered call and a repeated
        // off-hook both arrive as 2.
        ObserverUtils.notifyObservers(localPhoneObservers, phoneState);

        // 如果当前网络通话
        if(stateEnum != PhoneCallStateEnum.IDLE){
            // Reason 1 tags this hang-up, so auto-hang-up observers see 1 on success and -1 on
            // failure.
            AVChatManager.getInstance().hangUp2(AVChatManager.getInstance().getCurrentChatId(), new HandleLocalCallCallback(1));
        }
    }
    public PhoneCallStateEnum getPhoneCallState(){
        return stateEnum;
    }

    /**
     * 监听电话事件
     * @param observer
     * @param register
     */
    public void observeLocalPhoneObserver(Observer<Integer> observer, boolean register) {
        Log.i(TAG, "observeAutoHangUpForLocalPhone->" + observer + "#" + register);
        ObserverUtils.registerObservers(localPhoneObservers, observer, register);
    }

    /**
     * 监听本地来电
     * @param observer
     * @param register
     */
    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register){
        Log.i(TAG, "observeAutoHangUpForLocalPhone->" + observer + "#" + register);
        ObserverUtils.registerObservers(autoHangUpCallObservers, observer, register);
    }

    /**
     * Reports the hang-up result to the auto-hang-up observers. Success sends reason, failure sends
     * -reason, and an exception sends 0. These observers are kept apart from the phone-state
     * observers, so results are not mixed with raw phone states.
     */
    private class HandleLocalCallCallback implements AVChatCallback<Void> {
        private int reason;
        private String log;

        public HandleLocalCallCallback(int reason) {
            this.reason = reason;
            this.log = "handle local call";
        }

        @Override
        public void onSuccess(Void param) {
            ObserverUtils.notifyObservers(autoHangUpCallObservers, reason);
        }

        @Override
        public void onFailed(int code) {
            ObserverUtils.notifyObservers(autoHangUpCallObservers, -1 * reason);
        }

        @Override
        public void onException(Throwable exception) {
            ObserverUtils.notifyObservers(autoHangUpCallObservers, 0);
            if (!TextUtils.isEmpty(log)) {
                Log.i(TAG,log + " throws exception, e=" + exception.getMessage());
            }
        }
    }
}
