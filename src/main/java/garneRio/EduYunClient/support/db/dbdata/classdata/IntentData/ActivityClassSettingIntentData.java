/*
 * Groups what a class settings screen needs: identity and group type codes, the class id, and a
 * code for how the user arrived.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * ClassSetting参数
 */
public class ActivityClassSettingIntentData extends EduYunIntentData {

    private static final long serialVersionUID = -800087742244305714L;

    public int identityType;//身份类型
    public int classID;
    public int groupType;
    public int pageIdentity;//从哪里进群的
}
