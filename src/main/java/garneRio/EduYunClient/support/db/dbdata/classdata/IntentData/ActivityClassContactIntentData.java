/*
 * Holds the values handed to a contact screen as public fields with no logic; callers set each
 * field directly before passing the object along.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.util.ArrayList;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * ContactView界面的intent传递参数
 */
public class ActivityClassContactIntentData extends EduYunIntentData {
    private static final long serialVersionUID = -1448911885723872658L;

    public ArrayList<String> selectedId;
    public long class_id;
    public long friend_id;
    public boolean forGrowth;
    public boolean forMall;
}
