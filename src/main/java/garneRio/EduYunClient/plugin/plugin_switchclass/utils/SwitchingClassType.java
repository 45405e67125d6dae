/*
 * Defines three integer codes, 1 to 3, naming kinds of class switching.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.utils;

public class SwitchingClassType {
    public final static int TIPSAY_CLASS=0x1;
    public final static int RULE_CLASS=0x2;
    public final static int WALKING_CLASS=0x3;
}
