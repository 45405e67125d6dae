/*
 * Describes one video entry (path, bucket id, names, thumbnail, added time, duration and a
 * selection flag) and can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBean implements Parcelable {
	
	private String bucketId;
	private String mPath;
    private String mName;
    private String fileName;
    private String img_thumbnail;
    private long dateAdded;
    private long duration;
    
	private int mSelectFlag;

	public String getImg_thumbnail() {
		return img_thumbnail;
	}

	public void setImg_thumbnail(String img_thumbnail) {
		this.img_thumbnail = img_thumbnail;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public VideoBean() {}
	
	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}
	
	public int getSelectFlag() {
		return mSelectFlag;
	}

	public String getName() {
		return mName;
	}

	public void setName(String fName) {
		this.mName = fName;
	}

	public void setSelectFlag(int selectFlag) {
		this.mSelectFlag = selectFlag;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seven fields in a fixed order. img_thumbnail is not written, so a copy rebuilt from a
	 * Parcel has it null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPath);
		dest.writeString(bucketId);
		dest.writeString(mName);
		dest.writeLong(dateAdded);
		dest.writeInt(mSelectFlag);
        dest.writeLong(duration);
        dest.writeString(fileName);
	}

	/**
	 * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
	 * when reading a Parcel.
	 */
	public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {

		@Override
		public VideoBean[] newArray(int size) {
			return new VideoBean[size];
		}

		@Override
		public VideoBean createFromParcel(Parcel source) {
			return new VideoBean(source);
		}
		
	};
	
	/**
	 * Reads in exactly the order writeToParcel wrote. A new field must go at the same position in
	 * both methods, or the later values shift into the wrong fields.
	 */
	public VideoBean(Parcel source) {
		mPath = source.readString();
		bucketId = source.readString();
		mName = source.readString();
		dateAdded = source.readLong();
		mSelectFlag = source.readInt();
        duration = source.readLong();
        fileName = source.readString();
    }

	@Override
	public String toString() {
		return "VideoBean{" +
				"bucketId='" + bucketId + '\'' +
				", mPath='" + mPath + '\'' +
				", mName='" + mName + '\'' +
				", fileName='" + fileName + '\'' +
				", img_thumbnail='" + img_thumbnail + '\'' +
				", dateAdded=" + dateAdded +
				", duration=" + duration +
				", mSelectFlag=" + mSelectFlag +
				'}';
	}
}
