/*
 * Plain holder of two public long fields, res and failed_key, with no behavior.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

public class InviteClassResult {
    public long res;
    public long failed_key;
}
