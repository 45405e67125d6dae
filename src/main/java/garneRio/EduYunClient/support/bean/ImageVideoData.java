/*
 * Carries image, video, preview and local-path strings plus a self flag for one media item, and
 * passes them between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same field order: video, preview, image, path, then the flag.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 展示图片和视频的bean
 */

public class ImageVideoData implements Parcelable {
    private String url_img;
    private String url_video;
    private String url_preview;
    private String local_path;
    /**
     * getSelf counts only the value 1 as true; 0 or any other value gives false.
     */
    private int isSelf;//是否是本人操作

    public ImageVideoData() {
    }

    public void setVideo(String url) {
        this.url_video = url;
    }

    public String getVideo() {
        return url_video;
    }

    public void setPreview(String url) {
        this.url_preview = url;
    }

    public String getPreview() {
        return url_preview;
    }

    public void setImage(String url) {
        this.url_img = url;
    }

    public String getImage() {
        return url_img;
    }

    public void setPath(String path) {
        local_path = path;
    }

    public String getPath() {
        return local_path;
    }

    public void setSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public boolean getSelf() {
        return isSelf == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the field declaration order. The Parcel constructor depends
        // on this exact sequence.
        dest.writeString(url_video);
        dest.writeString(url_preview);
        dest.writeString(url_img);
        dest.writeString(local_path);
        dest.writeInt(isSelf);
    }

    public static final Creator<ImageVideoData> CREATOR = new Creator<ImageVideoData>() {
        @Override
        public ImageVideoData createFromParcel(Parcel in) {
            return new ImageVideoData(in);
        }

        @Override
        public ImageVideoData[] newArray(int size) {
            return new ImageVideoData[size];
        }
    };

    /**
     * All four strings are read the same way, so a swapped pair of readString calls would not fail
     * but would silently exchange the URLs.
     */
    public ImageVideoData(Parcel in) {
        url_video = in.readString();
        url_preview = in.readString();
        url_img = in.readString();
        local_path = in.readString();
        isSelf = in.readInt();
    }
}
