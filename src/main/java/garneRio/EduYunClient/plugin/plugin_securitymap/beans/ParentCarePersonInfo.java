/*
 * Holds one watched student's marker icon, avatar, terminal number and user id.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import com.baidu.mapapi.map.BitmapDescriptor;

public class ParentCarePersonInfo {
    public BitmapDescriptor icon; // 对应的marker点的图标
    public String           avatar; // 学生头像
    public String imei; // 学生终端号
    public long             uid_child; // 学生在用户表中的id
}
