/*
 * Holds one local path, set at construction and replaceable through setLocalPath, and returns it
 * unchanged as the LocalPathInterface path.
 */
package garneRio.EduYunClient.bean;

/**
 * 简单的含有路径的Bean
 */
public class SamplePathBean implements LocalPathInterface {
          public SamplePathBean(String localPath) {
                    mLocalPath = localPath;
          }

          private String mLocalPath;

          public void setLocalPath(String localPath) {
                    mLocalPath = localPath;
          }

          @Override
          public String getLocalPath() {
                    return mLocalPath;
          }
}
