/*
 * One child of the signed-in user, parsed from JSON and shown in the child picker. A string field
 * stays null when its key is missing or JSON null. Equality rests on student_uid alone, which lets
 * the picker keep its selection across list updates even when the name or image changes.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter.ChildrenRadiobuttonChild;

public class MoveChild implements ChildrenRadiobuttonChild, Serializable {

    public long student_uid;
    public String name;
    public String img;
    public String img_thumbnail;

    public MoveChild(JSONObject object){
        student_uid = object.optLong("student_uid");
        if(!object.isNull("name")){
            name = object.optString("name");
        }
        if(!object.isNull("img")){
            img = object.optString("img");
        }
        if(!object.isNull("img_thumbnail")){
            img_thumbnail = object.optString("img_thumbnail");
        }
    }


    //==孩子选项布局==//
    @Override
    public String getChildImg() {
        // The picker shows the thumbnail, not the full image. When this is null or empty, the
        // adapter shows its default avatar.
        return img_thumbnail;
    }

    @Override
    public String getChildName() {
        return name;
    }


    /**
     * Only student_uid is compared. There is no hashCode override here, so this equality is meant
     * for the list scans in the adapter rather than for hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null)return false;
        if(o == this){
            return true;
        }
        if(o instanceof MoveChild){
            MoveChild move = (MoveChild) o;
            return student_uid == move.student_uid;
        }else{
            return false;
        }
    }
}
