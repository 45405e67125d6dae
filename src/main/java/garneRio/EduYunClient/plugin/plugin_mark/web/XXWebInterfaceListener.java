package garneRio.EduYunClient.plugin.plugin_mark.web;

import org.json.JSONObject;

/**
 * Callbacks run on the main thread, newest listener first. Returning true hides the message from
 * older listeners.
 */
public interface XXWebInterfaceListener {
    /**
     * 根据jsRedirect，tag决定相应的响应
     * @param webInterfaceData
     * @return true 消费掉，不再向下发送；false继续向下发送
     */
    boolean onPostMessage(XXWebInterfaceData webInterfaceData);

    /**
     * 根据不同的tag，将具体业务数据放在json中发送
     * @param json
     * @return true 消费掉，不再向下发送；false继续向下发送
     */
    boolean onPostMessage(JSONObject json);

    /**
     * 用户登录失效
     * @return true 消费掉，不再向下发送；false继续向下发送
     */
    boolean onLoginInvalid();
}
