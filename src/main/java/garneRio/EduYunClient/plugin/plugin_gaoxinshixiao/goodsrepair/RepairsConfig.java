/*
 * Repair status codes: 99 selects every request, while 1, 2 and 3 each select one stage.
 * RepairsListActivity passes one per tab to RepairsListFragment.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

public class RepairsConfig {
    /**
     * 全部
     */
    public final static int REPAIRS_ALL = 99;
    /**
     * 待审核
     */
    public final static int REPAIRS_CHECK_PENDING = 1;
    /**
     * 待处理
     */
    public final static int REPAIRS_DISPOSE = 2;
    /**
     * 待验收
     */
    public final static int REPAIRS_FOR_ACCEPTANCE = 3;
}
