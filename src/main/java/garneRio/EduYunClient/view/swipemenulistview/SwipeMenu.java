package garneRio.EduYunClient.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed by swiping one row left, filled by the SwipeMenuCreator.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * The live list, in the order the items were added; the buttons appear left to right in this
     * order.
     */
    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
