package garneRio.EduYunClient.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a title on a background, width in pixels, title size in
 * pixels.
 */
public class SwipeMenuItem {

    private String title;
    private int titleColor;
    private float titleSize;
    private Drawable background;
    private int width;

    /**
     * The context is not needed; the menu views are built with the list's own context.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    /**
     * Default 0 is a fully transparent colour.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    int getTitleColor() {
        return titleColor;
    }

    /**
     * In pixels. A value of 0 or less keeps the TextView's default size.
     */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    float getTitleSize() {
        return titleSize;
    }

    /**
     * If null, the button has no background.
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    Drawable getBackground() {
        return background;
    }

    /**
     * In pixels. The sum of all widths is the width the row slides by to open.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    int getWidth() {
        return width;
    }
}
