/*
 * Parcelable handle that points at one show either by a numeric id or by a string key, and finds
 * the show later in ShowDBImpl's static showMap or showArray caches. The public constructors
 * reject a zero id or an empty key. getShowData uses the key when one is set and falls back to the
 * id otherwise. writeToParcel and the private Parcel constructor move the id and then the key, in
 * that order. equals treats two references as equal only when both the id and the key match.
 */
package garneRio.EduYunClient.support.bean.show;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ShowDataReference implements Parcelable {
    public long show_id = 0;
    public String show_key;

    /**
     * Throws java.lang.Error rather than an exception, so a caller's catch (Exception e) block
     * will not catch it.
     */
    public ShowDataReference(long show_id){
        if (show_id == 0){
            throw new Error("id can not 0");
        }
        this.show_id = show_id;
    }

    public ShowDataReference(String show_key){
        if (TextUtils.isEmpty(show_key)){
            throw new Error("key can not null");
        }
        this.show_key = show_key;
    }

    /**
     * A reference built from a key has show_id 0 and is looked up in showMap. One built from an id
     * has a null key and is looked up in showArray. Returns null when the matching cache has not
     * been loaded yet.
     */
    public ShowData getShowData(){
        if (!TextUtils.isEmpty(show_key)){
            return ShowDBImpl.showMap != null? ShowDBImpl.showMap.get(show_key) : null;
        }
        return ShowDBImpl.showArray != null? ShowDBImpl.showArray.get(show_id) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(show_id);
        dest.writeString(show_key);
    }

    /**
     * Must read the fields in the same order writeToParcel writes them, a long and then a string,
     * or the values are scrambled.
     */
    private ShowDataReference(Parcel source){
        show_id = source.readLong();
        show_key = source.readString();
    }

    public static final Creator<ShowDataReference> CREATOR = new Creator<ShowDataReference>() {
        @Override
        public ShowDataReference createFromParcel(Parcel source) {
            return new ShowDataReference(source);
        }

        @Override
        public ShowDataReference[] newArray(int size) {
            return new ShowDataReference[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ShowDataReference)){
            return false;
        }
        if (obj == this){
            return true;
        }
        ShowDataReference sdf = (ShowDataReference) obj;
        if (show_id != sdf.show_id){
            return false;
        }
        // A null key and an empty key count as equal here.
        if (TextUtils.isEmpty(show_key)){
            return TextUtils.isEmpty(sdf.show_key);
        }
        return show_key.equals(sdf.show_key);
    }
}
