/*
 * Plain holder for one class row: name, id and selection flag.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

public class ClassNoEnterSchoolEntity {
    public String className;
    public int classID;
    public boolean bChosed;
}
