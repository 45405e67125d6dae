/*
 * Declares no fields or methods, so its instances carry no data.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

public class ManualAttBean {
}
