/*
 * Holds one picked photo's path and URI string, plus int flags for original size, selection and
 * its number in the preview. These travel between screens as a Parcelable, and the field order is
 * fixed by writeToParcel and mirrored by the Parcel constructor.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoBean implements Parcelable {

    private String mPath;
    private String mUriString;
    private int mSetOrinigal; // 设置原图 1设置  0 不设置
    private int mSelectFlag; // 1标识选择
    private int mPreviewPosition; //1-n用于在预览中刷新数字
    public void setPath(String path){
        mPath=path;
    }
    public String getPath(){
        return mPath;
    }

    public String getUriString() {
        return mUriString;
    }

    public void setUriString(String uriString) {
        this.mUriString = uriString;
    }

    public void setPreviewPosition(int pos){
        this.mPreviewPosition=pos;
    }
    public int getPreviewPosition(){
        return mPreviewPosition;
    }

    /**
     * Stores whatever int it is given; the field comment names 1 and 0 as the meaningful values.
     */
    public void setIsOrinigal(int is) {
        mSetOrinigal=is;
    }
    public int getSetOrinigal(){
        return mSetOrinigal;
    }
    public void setIsSelect(int is){
        mSelectFlag=is;
    }
    public int getIsSelect(){
        return mSelectFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is path, original flag, URI, select flag, preview position. Because strings
        // and ints are interleaved, a read out of this order would misalign every later value.
        dest.writeString(mPath);
        dest.writeInt(mSetOrinigal);
        dest.writeString(mUriString);
        dest.writeInt(mSelectFlag);
        dest.writeInt(mPreviewPosition);
    }

    public static final Parcelable.Creator<PhotoBean> CREATOR = new Parcelable.Creator<PhotoBean>() {
        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }

        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }
    };

    /**
     * Reads the values in writeToParcel's order. A missing or reordered read shifts every
     * following field.
     */
    public PhotoBean(Parcel source) {
        mPath=source.readString();
        mSetOrinigal = source.readInt();
        mUriString = source.readString();
        mSelectFlag = source.readInt();
        mPreviewPosition = source.readInt();
    }
    /**
     * Leaves both strings null and all three flags 0, which counts as not original, not selected
     * and no preview number.
     */
    public PhotoBean (){

    }

}
