/*
 * Implemented by the application so NetWorkUtilsImpl can cast to it and fetch the URL provider.
 */
package garneRio.EduYunClient.support.inf;

public interface onHostNetWorkInterface {
    public NetWorkUtilsInterface getHostNetWorkInterface();
}
