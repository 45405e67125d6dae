package garneRio.EduYunClient.bean;

/**
 * 本地有路径的数据Bean
 */
public interface LocalPathInterface {
          /**
           * @return 获取文件的本地路径
           */
          String getLocalPath();
}
