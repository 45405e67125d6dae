/*
 * Maps one row of the RelationData table, describing the stored relationship between the current
 * user and another uid. For friends, display naming prefers the relationship's own remark;
 * otherwise it uses the cached PersonData through PersonDataReference. getChar reduces that name
 * to one uppercase index letter.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import java.util.Date;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "RelationData")
public class RelationData extends PersonDataReference {
    @db_column(name = "uid")@db_primarykey
    public long uid;
    @db_column(name = "friend")
    public int friend;
    @db_column(name = "relation_time_db")
    public long relation_time_db;
    @db_column(name = "status")
    public int status;
    @db_column(name = "remark")
    public String remark;
    @db_column(name = "message_allowed")
    public int message_allowed;
    @db_column(name = "view_allowed")
    public int view_allowed;
    @db_column(name = "mode_type")
    public int mode_type;
    @db_column(name = "version")
    public long version;

    /**
     * This field is neither a table column nor copied by the copy constructor or copy, and getChar
     * overwrites it on every call.
     */
    public char firstChar='1';

    public RelationData(){}
    public RelationData(RelationData src){
        uid=src.uid	;
        friend				=	src.friend								;
        relation_time_db		=	src.relation_time_db							;
        status				=	src.status								;
        remark				=	src.remark								;
        message_allowed		=	src.message_allowed							;
        view_allowed			=	src.view_allowed								;
        mode_type			=	src.mode_type	;
        version				=	src.version						;

    }

    /**
     * Overwrites every column field from src in place, leaving firstChar as it was.
     */
    public void copy(RelationData src){
        uid	=	src.uid	;
        friend					=	src.friend								;
        relation_time_db			=	src.relation_time_db							;
        status					=	src.status								;
        remark					=	src.remark								;
        message_allowed			=	src.message_allowed							;
        view_allowed			=	src.view_allowed								;
        mode_type				=	src.mode_type	;
        version				=	src.version						;
    }


    public Date getRelation_time(){
        // A relation_time_db of 0 means no time is set, matching setRelation_time, which stores 0
        // for null.
        if(relation_time_db==0) return null;
        return new Date(relation_time_db);
    }
    public void setRelation_time(Date v){
        if(v==null) relation_time_db=0;
        else relation_time_db=v.getTime();
    }


    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public String getShowName() {
        // A remark is used only when friend is nonzero. E.g. friend 0 with remark "Mom" still
        // falls through to the PersonData name, or to the uid text when no PersonData is cached.
        if (friend != 0 && !TextUtils.isEmpty(remark)) return remark;
        PersonData personData = getPersonData();
        return personData == null ? String.valueOf(uid) : personData.getShowName();
    }

    /**
     * Recomputes on every call instead of caching. Since getShowName never returns empty, the
     * result is the pinyin initial for U+4E00–U+9FA5 characters, the uppercased letter for A–Z, or
     * '#' for anything else such as digits.
     */
    public char getChar(){
        String name = getShowName();
        if(TextUtils.isEmpty(name)){
            firstChar='#';
        }
        HanyuPinyinOutputFormat format=new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);// 大写
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);// 得用v的utf-8形式才能比较大小
        if (name.charAt(0)>= 0x4E00 && name.charAt(0)<=0x9FA5){// 是汉字
            try {
                firstChar=PinyinHelper.toHanyuPinyinStringArray(name.charAt(0),format)[0].charAt(0);
            } catch (Exception e) {
                firstChar='#';
                e.printStackTrace();
            }
        } else {
            if (name.toUpperCase(Locale.getDefault()).charAt(0) >= 'A' && name.toUpperCase(Locale.getDefault()).charAt(0) <= 'Z'){
                firstChar=name.toUpperCase(Locale.getDefault()).charAt(0);
            } else {
                firstChar ='#';
            }
        }
        return firstChar;
    }
}
