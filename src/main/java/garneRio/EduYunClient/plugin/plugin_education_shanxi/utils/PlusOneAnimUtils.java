package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

/**
 * States of the "+1" label shown after a vote.
 */
public class PlusOneAnimUtils {

    /**
     * Chooses which branch of TopLLAnimUtils.showAndHiddenAnimation runs.
     */
    public enum AnimationState {
        STATE_SHOW,//出现
        STATE_HIDDEN//消失
    }
}
