package garneRio.EduYunClient.view.swipemenulistview;

/**
 * Fills the swipe menu of each new row.
 */
public interface SwipeMenuCreator {
    /**
     * Called once per row view, not per position; recycled rows keep the menu they were given.
     */
    void create(SwipeMenu menu);
}
