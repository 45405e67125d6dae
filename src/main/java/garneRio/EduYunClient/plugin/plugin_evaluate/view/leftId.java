/*
 * Holds one static position and one static id with no instance state.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

public class leftId {
    public static int position;
    public static Long id;
}
