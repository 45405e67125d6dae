/*
 * Maps a module id to another id: 53 becomes 1 and every other id becomes 0.
 */
package garneRio.EduYunClient.ui.edunews.utils;

/**
 * Class Introduction : 换算模块id的类
 */
public class EduNewsUtils {


    //用于换算模块id
    public static int getTransformModuleId(int moduleId) {
        switch (moduleId) {
            case 53:
                return 1;
        }
        return 0;
    }

}
