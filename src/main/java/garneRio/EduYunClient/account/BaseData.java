/*
 * Holds the signed-in user's profile and school identities in memory and persists them to one
 * Android AccountManager account of the configured type. The constructor reloads the uid, the
 * current identity index and the profile JSON from that account's user data. It also hands a read
 * of cached IdentityBean rows to IdentityBeanDB.IDENTITY_SEXEC and applies the result on the main
 * looper. Login code fills the account, uid, identities and profile, then calls SaveAccount to
 * write them back, and needLogin or hasData decide whether the stored state is enough. Identity
 * switches are broadcast to registered listeners, skipping any identity that equals the last one
 * broadcast.
 */
package garneRio.EduYunClient.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient._enum.Gender;

public class BaseData {
    /**
     * Keys under which the profile JSON, the uid string and the identity index string are stored
     * as AccountManager user data.
     */
    private final static String USER_BASE_DATA = "user_base_data";// 用户基本数据
    private final static String USER_BASE_DATA_ID = "user_base_data_id";// 用户ID
    private final static String USER_BASE_DATA_IDENTITY = "user_base_data_identity";// 用户身份信息

    public final static long NOTICE_SENDER_ID = 1000;//通知消息
    public final static long SYSTEM_SENDER_ID = 10000;//系统消息
    public final static long COACH_SENDER_ID = 9999;//教练消息，自学辅导


    private Account account = null;
    private String accountType = null;
    private AccountManager accountManager;

    /**
     * Returns the instance held by EduYunClientApp; the application context must be an
     * EduYunClientApp, otherwise the cast throws ClassCastException.
     */
    public static BaseData getInstance(Context context) {
        return ((EduYunClientApp) context.getApplicationContext()).baseData;
    }

    /**
     * Field initializers run before this body even though they are declared further down, so uid
     * starts at 0 and the identity and listener lists already exist here.
     */
    public BaseData(Context context, String accountType) {
        accountManager = AccountManager.get(context);
        this.accountType = accountType;
        // Only the first account of this type is used; with none, every field keeps its default
        // and hasData stays false.
        Account[] aAccounts = accountManager.getAccountsByType(accountType);
        if (aAccounts.length > 0) {
            account = aAccounts[0];
            String userIdString = accountManager.getUserData(account, USER_BASE_DATA_ID);// 获取uid
            try {
                // A missing or non-numeric stored uid becomes 0, which counts as logged out and
                // skips loading the identity and the profile.
                uid = Long.parseLong(userIdString);
            } catch (Exception e) {
                uid = 0;
            }
            if (uid != 0) {//读取出身份信息
                String identityIndex = accountManager.getUserData(account, USER_BASE_DATA_IDENTITY);
                try {
                    // The saved index is restored without a range check; setIdentity(beans) later
                    // resets it to 0 if the list is shorter.
                    identity_index = Integer.parseInt(identityIndex);
                } catch (Exception e) {
                    identity_index = 0;
                }
                // Copied into a final local so the later callback can compare it with the
                // then-current uid.
                final long userId = uid;
                //读取本地身份信息
                IdentityBeanDB.IDENTITY_SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<IdentityBean> beans = new IdentityBeanDB(context, userId).find();
                        if (beans != null && beans.size() > 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cached list is applied only if the same user is still
                                    // active and no identity list was set meanwhile, so a list set
                                    // while the cache was loading is not replaced by the cached
                                    // rows.
                                    if (userId == uid && identititBeans.size() == 0) {
                                        setIdentity(beans);
                                    }
                                }
                            });
                        }
                    }
                });
            }
            if (uid != 0) {
                // Restores the profile fields from the stored JSON; an empty string or the literal
                // "null" leaves the defaults.
                parseData(accountManager.getUserData(account, USER_BASE_DATA));
            }
        }
    }

    /**
     * 添加消息监听，用于切换身份回调
     */
    public void addOnIdentityChangeListener(IdentityBean.onIdentityChangeListener listener) {
        // Null and already registered listeners are ignored, so each listener gets one callback
        // per change.
        if (listener != null && !identityChangeListeners.contains(listener)) {
            identityChangeListeners.add(listener);
        }
    }

    /**
     * 取消添加的消息监听
     */
    public void removeOnIdentityChangeListener(IdentityBean.onIdentityChangeListener listener) {
        if (listener != null) {
            identityChangeListeners.remove(listener);
        }
    }

    /**
     * 通知身份改变
     */
    private void onIdentityChange(IdentityBean bean) {
        // Listeners run synchronously on the caller's thread, in registration order.
        for (IdentityBean.onIdentityChangeListener listener : identityChangeListeners) {
            listener.onIdentityChange(bean);
        }
    }

    /**
     * @return true表示nick_name有值，数据完整; false表示数据未完善
     */
    public boolean isDataPerfected() {
        // Only nick_name is checked; other profile fields may still be empty.
        return !TextUtils.isEmpty(nick_name);
    }

    /**
     * @return true表示已保存用户数据且有身份信息;否则需要登录操作
     */
    public boolean hasData() {
        // Requires a bound account, a nonzero uid, a stored profile string that is neither empty
        // nor the literal "null", and at least one identity in memory; the identity list is not
        // read from storage here.
        if (account == null) return false;
        if (uid == 0) return false;
        String data = accountManager.getUserData(account, USER_BASE_DATA);
        return !(TextUtils.isEmpty(data) || data.equals("null")) && hasIdentity();
    }

    public void setAccount(String account) {
        if (TextUtils.isEmpty(account)) return;
        // Only builds the in-memory Account; nothing is written to AccountManager until
        // SaveAccount runs.
        this.account = new Account(account, accountType);
    }

    /**
     * Does nothing until setAccount has supplied an account. Afterwards this.account is the only
     * stored account of this type: a stored match gets the new password, every other account is
     * removed, and the account is added explicitly if none matched. The uid, identity index and
     * profile are then written to it, in that order.
     */
    public void SaveAccount(String password) {
        if (this.account == null) return;
        Account[] aAccounts = accountManager.getAccountsByType(accountType);
        if (aAccounts.length > 0) {
            boolean notexist = true;
            for (Account account : aAccounts) {
                // Account equality compares name and type, so logging in again under the same name
                // keeps the existing account and only updates its password.
                if (account.equals(this.account)) {
                    notexist = false;
                    accountManager.setPassword(this.account, password);
                } else {
                    accountManager.removeAccount(account, null, null);
                }
            }
            if (notexist) {
                accountManager.addAccountExplicitly(this.account, password, null);
            }
        } else {
            accountManager.addAccountExplicitly(this.account, password, null);
        }
        Saveuid();
        saveIdentity();//保存身份信息
        SaveData();
    }

    public String getAccount() {
        if (account == null) return null;
        return account.name;
    }

    public String getPassword() {
        if (account == null) return null;
        return accountManager.getPassword(account);
    }

    public void clearPwd() {
        if (account == null) return;
        accountManager.clearPassword(account);
    }

    /**
     * Updates memory only; Saveuid must be called to persist the new value.
     */
    public void setUid(long uid) {
        if (this.uid != uid) this.uid = uid;
    }

    public void Saveuid() {
        if (account == null) return;
        // A zero uid is never written, so the previously stored uid stays in place.
        if (uid != 0) accountManager.setUserData(account, USER_BASE_DATA_ID, uid + "");
    }

    public int getIdentityIndex() {
        return identity_index;
    }

    /**
     * Returns the live internal list, so changes made through it affect getIdentity and
     * hasIdentity.
     */
    public List<IdentityBean> getIdentityList() {
        return identititBeans;
    }

    /**
     * 设置身份信息
     *
     * @param beans 身份信息
     *              如果身份发生变化，回调通知改变
     */
    public void setIdentity(List<IdentityBean> beans) {
        setIdentity(beans, false);
    }

    /**
     * 设置身份信息
     *
     * @param beans 身份信息
     * @param force 是否重置为第一个身份
     *              如果身份发生变化，回调通知改变
     */
    public void setIdentity(List<IdentityBean> beans, boolean force) {
        // A null or empty list leaves the current identities, index and listeners untouched.
        if (beans == null || beans.size() == 0) return;
        boolean checkIdentity = true;
        // The list is replaced in place, so references already obtained from getIdentityList see
        // the new contents.
        identititBeans.clear();
        identititBeans.addAll(beans);
        // Example: with index 2 and a new list of 2 identities the index is out of range, so
        // setIdentity(0) switches, saves, notifies and returns true, which turns off the check
        // below. With force set and the index already 0 it returns false, and the comparison below
        // still runs.
        if (force || identity_index >= beans.size()) {
            // 索引改变时setIdentity(0)已通知
            checkIdentity = !setIdentity(0);
        }
        if (checkIdentity) {
            IdentityBean identityBean = getIdentity();
            // Notifies only when school, class or user type differ from the last identity
            // broadcast; mCurrentIdentity is null on the first call, so the first call always
            // notifies.
            if (!identityBean.equals(mCurrentIdentity)) {
                checkIdentityUid(identityBean);
                onIdentityChange(identityBean);
            }
            // Updated even when nothing changed, so the reference points into the new list.
            mCurrentIdentity = identityBean;
        }
    }

    /**
     * 获取当前的身份信息
     *
     * @return 当前的身份信息
     */
    public IdentityBean getIdentity() {
        // With an empty list or an out-of-range index, a fresh TYPE_OTHER bean is returned on each
        // call; it is not added to the list.
        if (identititBeans.size() > 0 && identity_index < identititBeans.size()) {
            IdentityBean identityBean = identititBeans.get(identity_index);
            // Stamps the current uid on beans that arrived without one, such as beans parsed from
            // JSON.
            checkIdentityUid(identityBean);
            return identityBean;
        }
        return new IdentityBean();
    }

    /**
     * 标记当前身份和用户ID绑定
     *
     * @param identityBean 当前身份信息
     */
    private void checkIdentityUid(IdentityBean identityBean) {
        // A nonzero uid already on the bean is kept, so a bean belonging to another account is not
        // relabelled.
        if (identityBean != null && identityBean.uid == 0) {
            identityBean.uid = uid;
        }
    }

    public boolean hasIdentity() {
        return identititBeans.size() > 0;
    }

    /**
     * 设置当前身份索引
     *
     * @param identity_index 身份索引
     *                       如果身份改变，通知回调
     * @see IdentityBean
     */
    public boolean setIdentity(int identity_index) {
        // Setting the index it already has does nothing and returns false, which tells
        // setIdentity(beans, force) whether it still has to notify.
        if (this.identity_index != identity_index) {
            // The index is not range checked; an out-of-range value makes getIdentity return a
            // TYPE_OTHER placeholder, and that placeholder is what gets broadcast.
            this.identity_index = identity_index;
            saveIdentity();
            mCurrentIdentity = getIdentity();
            checkIdentityUid(mCurrentIdentity);
            onIdentityChange(mCurrentIdentity);
            return true;
        }
        return false;
    }

    /**
     * 缓存身份信息到本地
     */
    public void saveIdentity() {
        if (account == null) return;
        // Stored as a decimal string, which the constructor reads back with Integer.parseInt.
        accountManager.setUserData(account, USER_BASE_DATA_IDENTITY, String.valueOf(identity_index));
    }

    public void SaveData(String data) {
        // Fields are parsed before storing, but the raw string is stored even when parsing fails
        // or finds nothing.
        parseData(data);
        if (account != null) accountManager.setUserData(account, USER_BASE_DATA, data);
    }

    /**
     * Rebuilds the stored JSON from the current fields, using the same keys that parseData reads,
     * including the id_ fields under server names such as firs_login.
     */
    public void SaveData() {
        if (account == null) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("real_name", realName);
            jsonObject.put("nick_name", nick_name);
            jsonObject.put("tel", tel);
            jsonObject.put("gender", gender);
            // A null birth is written as 0, which parseData turns back into null.
            if (birth == null) jsonObject.put("birth", 0);
            else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                int birth_i = 0;
                try {
                    // Example: 5 March 2010 formats as "20100305" and is stored as the int
                    // 20100305; a parse failure stores 0.
                    birth_i = Integer.parseInt(dateFormat.format(birth));
                } catch (Exception e1) {
                }
                jsonObject.put("birth", birth_i);
            }
            jsonObject.put("weixin", weixin);
            jsonObject.put("remark", remark);
            jsonObject.put("qr_code", qr_code);
            jsonObject.put("img", img);
            jsonObject.put("img_thumbnail", img_thumbnail);
            jsonObject.put("full_address", full_address);
            // Written as 1 or 0, because parseData treats any nonzero int as true.
            jsonObject.put("is_validated", is_validated ? 1 : 0);
            jsonObject.put("integral", integral);
            jsonObject.put("care_coin", care_coin);
            jsonObject.put("gift_number", gift_number);
            jsonObject.put("today_task", today_task);
            jsonObject.put("is_tel_published", is_tel_published);
            jsonObject.put("is_receive_stranger", is_receive_stranger);
            jsonObject.put("is_home_tutor", is_home_tutor);
            jsonObject.put("train_center_id", train_center_id);
            jsonObject.put("train_center_status", train_center_status);
            jsonObject.put("firs_login", id_firstLogin);
            jsonObject.put("school_id", id_schoolId);
            jsonObject.put("class_id", id_classId);
            jsonObject.put("grade_id", id_gradeId);
            jsonObject.put("uid_child", id_uidChild);
            jsonObject.put("has_class", id_hasClass);
            jsonObject.put("user_type", id_userType);
            jsonObject.put("has_course_test", id_hasCoursetest);
            jsonObject.put("login_type", login_type);
            jsonObject.put("teacher_id", teacher_id);
            jsonObject.put("child_count", care_num);
            jsonObject.put("terminal_count", device_num);
            // A JSON error skips this write, so the previously stored profile remains.
            accountManager.setUserData(account, USER_BASE_DATA, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接重新解析保存的个人信息
     */
    public void parseData() {
        if (account != null) parseData(accountManager.getUserData(account, USER_BASE_DATA));
    }

    /**
     * 解析返回的身份相关信息
     */
    public void setUserIdentity(JSONObject dataObject) {
        if (dataObject == null) return;
        try {
            // isNull is true both for a missing key and for a JSON null, so absent strings become
            // null rather than empty.
            if (dataObject.isNull("url")) id_url = null;
            else id_url = dataObject.optString("url");
            if (dataObject.isNull("message")) id_message = null;
            else id_message = dataObject.optString("message");
            if (dataObject.isNull("school_name")) id_schollName = null;
            else id_schollName = dataObject.optString("school_name");
            if (dataObject.isNull("class_remark")) id_classRemark = null;
            else id_classRemark = dataObject.optString("class_remark");
            if (dataObject.isNull("class_name")) id_className = null;
            else id_className = dataObject.optString("class_name");
            if (dataObject.isNull("no_modules")) id_noModules = null;
            else id_noModules = dataObject.optString("no_modules");
            // Missing numeric and boolean keys fall back to 0 or false and overwrite the earlier
            // values.
            id_firstLogin = dataObject.optBoolean("firs_login");
            id_schoolId = dataObject.optInt("school_id");
            id_classId = dataObject.optInt("class_id");
            id_gradeId = dataObject.optInt("grade_id");
            id_uidChild = dataObject.optLong("uid_child");
            id_hasClass = dataObject.optInt("has_class");
            id_userType = dataObject.optInt("user_type");
            id_hasCoursetest = dataObject.optInt("has_course_test");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析返回的信息
     *
     * @param data
     */
    private void parseData(String data) {
        // Empty input or the literal "null" leaves every field as it was.
        if (TextUtils.isEmpty(data) || data.equals("null")) return;
        try {
            JSONObject dataObject = new JSONObject(data);
            if (dataObject.isNull("real_name")) realName = null;
            else realName = dataObject.optString("real_name");
            if (dataObject.isNull("nick_name")) nick_name = null;
            else nick_name = dataObject.optString("nick_name");
            if (dataObject.isNull("tel")) tel = null;
            else tel = dataObject.optString("tel");
            if (dataObject.isNull("weixin")) weixin = null;
            else weixin = dataObject.optString("weixin");
            // A missing gender defaults to 2, which is Gender.GENDER_SECRET.
            gender = dataObject.optInt("gender", 2);
            int birth_i = dataObject.optInt("birth");
            if (birth_i == 0) birth = null;
            else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                try {
                    // Example: 20100305 parses to 5 March 2010; a value the pattern cannot parse
                    // clears birth.
                    birth = dateFormat.parse("" + birth_i);
                } catch (Exception e1) {
                    birth = null;
                }
            }
            if (dataObject.isNull("remark")) remark = null;
            else remark = dataObject.optString("remark");
            if (dataObject.isNull("qr_code")) qr_code = null;
            else qr_code = dataObject.optString("qr_code");
            if (dataObject.isNull("img")) img = null;
            else img = dataObject.optString("img");
            if (dataObject.isNull("img_thumbnail")) img_thumbnail = null;
            else img_thumbnail = dataObject.optString("img_thumbnail");
            if (dataObject.isNull("full_address")) full_address = null;
            else full_address = dataObject.optString("full_address");
            // Any nonzero value, not only 1, counts as validated.
            is_validated = dataObject.optInt("is_validated") != 0;
            integral = dataObject.optInt("integral");
            care_coin = dataObject.optDouble("care_coin", 0);
            gift_number = dataObject.optInt("gift_number");
            today_task = dataObject.optInt("today_task");
            is_tel_published = dataObject.optInt("is_tel_published");
            is_receive_stranger = dataObject.optInt("is_receive_stranger");
            is_home_tutor = dataObject.optInt("is_home_tutor", 0);
            train_center_id = dataObject.optInt("train_center_id", 0);
            train_center_status = dataObject.optInt("train_center_status", 0);
            // login_type and teacher_id keep their previous values when the key is absent or null,
            // while the fields above are reset to defaults.
            if (!dataObject.isNull("login_type"))
                login_type = dataObject.optLong("login_type");
            if (!dataObject.isNull("teacher_id"))
                teacher_id = dataObject.optInt("teacher_id");
            care_num = dataObject.optInt("child_count", 0);
            device_num = dataObject.optInt("terminal_count", 0);

            // The id_ fields are read only when firs_login is present. JSON written by SaveData
            // therefore restores them, while a profile without that key leaves them as
            // setUserIdentity set them.
            if (!dataObject.isNull("firs_login")) {
                id_firstLogin = dataObject.optBoolean("firs_login");
                id_schoolId = dataObject.optInt("school_id");
                id_classId = dataObject.optInt("class_id");
                id_gradeId = dataObject.optInt("grade_id");
                id_uidChild = dataObject.optLong("uid_child");
                id_hasClass = dataObject.optInt("has_class");
                id_userType = dataObject.optInt("user_type");
                id_hasCoursetest = dataObject.optInt("has_course_test");
            }
        } catch (Exception jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * 更新账号
     *
     * @param account
     */
    public void UpdateAccount(String account) {
        if (TextUtils.isEmpty(account)) return;
        // The password is read before setAccount switches to the new name, since afterwards
        // getPassword would query the new account; SaveAccount then stores it under the new name
        // and removes the old account.
        String password = getPassword();
        setAccount(account);
        SaveAccount(password);
    }

    public boolean needLogin() {// 是否必须登录
        // Login is needed when there is no account name, no stored password, or hasData returns
        // false.
        return TextUtils.isEmpty(getAccount()) || TextUtils.isEmpty(getPassword()) || !hasData();
    }

    /**
     * @return true 需要登录，不检查密码
     */
    public boolean needLoginIsWX() {
        // Same as needLogin but without the password check.
        return TextUtils.isEmpty(getAccount()) || !hasData();
    }

    /**
     * 用户登录类型
     */
    public long login_type = 3;
    /**
     * 用户ID
     */
    public long uid = 0;
    /**
     * 用户真实姓名
     */
    public String realName = null;
    /**
     * 用户昵称
     */
    public String nick_name = null;
    /**
     * 手机号
     */
    public String tel = null;
    /**
     * 微信号
     */
    public String weixin;
    /**
     * 性别，见{@link Gender}
     */
    public int gender = Gender.GENDER_SECRET;
    /**
     * 出生日期
     */
    public Date birth = null;
    /**
     * 个性签名
     */
    public String remark = null;
    /**
     * 二维码路径
     */
    public String qr_code = null;
    /**
     * 头像路径
     */
    public String img = null;
    /**
     * 缩略头像
     */
    public String img_thumbnail = null;
    /**
     * 通讯地址
     */
    public String full_address = null;
    /**
     * 手机号是否验证
     */
    public boolean is_validated = false;
    /**
     * 用户积分
     */
    public int integral = 0;
    public double care_coin = 0;
    /**
     * 收到的礼物数
     */
    public int gift_number = 0;
    /**
     * 今日任务数
     */
    public int today_task = 0;
    /**
     * 手机号是否可以显示(0表示不可以显示，1表示可以显示)
     */
    public int is_tel_published = 0;
    /**
     * 是否接收陌生人请求(0表示不可以接收，1表示可以接收)
     */
    public int is_receive_stranger = 0;
    /**
     * 是否为家教，是(1)，否(0)
     */
    public int is_home_tutor = 0;
    /**
     * 家教的学习中心ID
     */
    public int train_center_id = 0;
    /**
     * 培训中心申请状态
     */
    public int train_center_status = 0;
    /**
     * 照看的用户数
     */
    public int care_num = 0;
    /**
     * 关注的设备数
     */
    public int device_num = 0;

    /**
     * 身份相关信息
     */
    public String id_url = null;
    /**
     * These string fields and id_url are set only by setUserIdentity and are never persisted;
     * SaveData and parseData carry only the numeric id_ fields and id_firstLogin.
     */
    public String id_message = null;
    public String id_noModules = null;
    public String id_schollName = null;
    public String id_className;
    public String id_classRemark;
    public boolean id_firstLogin=false;
    public int id_gradeId=0;
    public int id_schoolId=0;
    public int id_classId=0;
    public long id_uidChild=0;
    public int id_hasClass=0;
    public int id_userType=0;
    public int id_hasCoursetest=0;

    public int teacher_id=0;
    public String login_key_mark=null;
    
    /**
     * Index into identititBeans of the active identity, persisted by saveIdentity.
     */
    private int identity_index = 0;// 当前身份索引值
    private final List<IdentityBean> identititBeans = new ArrayList<>();
    /**
     * The identity last broadcast; setIdentity(beans, force) compares against it to skip duplicate
     * notifications.
     */
    private IdentityBean mCurrentIdentity = null;//当前的身份信息，可为null

    private final List<IdentityBean.onIdentityChangeListener> identityChangeListeners = new ArrayList<>();
}
