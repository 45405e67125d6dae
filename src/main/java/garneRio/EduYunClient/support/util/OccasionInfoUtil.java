package garneRio.EduYunClient.support.util;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.PhotoBean;

/**
 * Holds lists too big for an Intent while one screen hands them to the next, e.g. the chat
 * messages for the image/video viewer.
 */
public class OccasionInfoUtil {

    private static OccasionInfoUtil instance;

    private List<ChatMsgInfo> messageList;
    private final ArrayList<PhotoBean> photoList = new ArrayList<>();

    private OccasionInfoUtil() {
    }

    /**
     * synchronized makes two threads calling at once get the same instance.
     */
    public static synchronized OccasionInfoUtil getInstance() {
        if (instance == null) {
            instance = new OccasionInfoUtil();
        }
        return instance;
    }

    public List<ChatMsgInfo> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<ChatMsgInfo> messageList) {
        // The reference itself is kept, so the caller's later changes to that list show here.
        this.messageList = messageList;
    }

    /**
     * @return the shared photo list of the picture picker (never null)
     */
    public ArrayList<PhotoBean> getPhotoList() {
        // The same list object is returned every time, so a change made through one caller is seen
        // by all.
        return photoList;
    }
}
