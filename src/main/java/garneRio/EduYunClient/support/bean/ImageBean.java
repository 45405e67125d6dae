/*
 * Wraps an image path with a random UUID and a published flag that starts false.
 */
package garneRio.EduYunClient.support.bean;

import java.util.UUID;

public class ImageBean {
    public String mPath;
    public UUID mUUID;
    public boolean isPublished;//图片是否已经发布

    public ImageBean(String path) {
        mPath = path;
        // Each instance gets its own id, so two beans for the same path stay distinct.
        mUUID = UUID.randomUUID();
        isPublished = false;
    }
}
