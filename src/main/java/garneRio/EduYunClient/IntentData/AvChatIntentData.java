/*
 * Intent payload pairing an integer source with an audio/video chat data object.
 */
package garneRio.EduYunClient.IntentData;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class AvChatIntentData extends EduYunIntentData {

    public int source;

    public AVChatData data;
}
