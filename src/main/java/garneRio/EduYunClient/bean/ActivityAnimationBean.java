package garneRio.EduYunClient.bean;

import java.io.Serializable;

/**
 * 活动动画配置辅助类
 */
public class ActivityAnimationBean implements Serializable {
          //打开进入动画
          public int mOpenEnterAnim;
          //打开退出动画
          public int mOpenExitAnim;
          //关闭进入动画
          public int mCloseEnterAnim;
          //关闭退出动画
          public int mCloseExitAnim;
}
