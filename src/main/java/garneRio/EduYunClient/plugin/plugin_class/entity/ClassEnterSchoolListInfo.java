/*
 * Plain holder for one school entry: id, name, address and contact strings.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

import java.util.List;

public class ClassEnterSchoolListInfo {
    public int schoolId;
    public String schoolName;
    public String schoolAddress;
    public List<String> contacts;
}
