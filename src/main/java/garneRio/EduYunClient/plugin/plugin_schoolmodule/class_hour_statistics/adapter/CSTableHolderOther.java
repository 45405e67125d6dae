/*
 * Binds one row of the "other" class-hour table to six input fields and keeps the row's edited
 * values in step with typing. setTable caches the row when it is a CSDetailOtherTable.
 * updateTableValue copies the row's stored values into the fields. Each field's TextWatcher writes
 * the trimmed text back into the matching *_e value of that row. Watchers and focus listeners
 * exist only when canEdit is true.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailOtherTable;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.MTextUtil;

public class CSTableHolderOther extends CSTableHolderContent {
    /**
     * Each input is paired with two values of oTable: a stored value that updateTableValue shows,
     * and an *_e value that its watcher fills.
     */
    private EditText jiankao,erke,jiaban,daike,qingjia,beizhu;
    CSTableHolderOther(View v, boolean canEdit) {
        super(v, canEdit);
        jiankao=v.findViewById(R.id.edit_jiankaoshijian);
        erke=v.findViewById(R.id.edit_erke);
        jiaban=v.findViewById(R.id.edit_jiaban);
        daike=v.findViewById(R.id.edit_daikeqingkuang);
        qingjia=v.findViewById(R.id.edit_youwuqingjia);
        beizhu=v.findViewById(R.id.edit_beizhu);
//设置小数点
        MTextUtil.setDecimalCount(jiankao,2);
        MTextUtil.setDecimalCount(erke,2);
        MTextUtil.setDecimalCount(daike,2);
        MTextUtil.setDecimalCount(qingjia,2);
        //过虑回车符
        MTextUtil.wipe_NewlineSign(jiaban);
        MTextUtil.wipe_NewlineSign(beizhu);
        // In read-only mode no watchers or focus listeners are created, so the watcher fields stay
        // null and updateTableValue only sets text.
        if(canEdit){
            initEdit();
        }else{
            //不可编辑的时候禁止输入
            jiankao.setEnabled(false);
            erke.setEnabled(false);
            jiaban.setEnabled(false);
            daike.setEnabled(false);
            qingjia.setEnabled(false);
            beizhu.setEnabled(false);
        }

    }

    /**
     * Only initEdit assigns these; they stay null for a read-only holder, which is why
     * updateTableValue checks each one before detaching or reattaching it.
     */
    private TextWatcher jiankao_t, erke_t, jiaban_t, daike_t, qingjia_t, beizhu_t;

    private void initEdit() {
        // Codes 10 to 15 tell the focus listener which field lost focus. CSUtils receives the same
        // code both to detect a change and to upload, so each code must stay tied to its field.
        jiankao.setOnFocusChangeListener(new CSTableOnFocusChangeListener(10,this));
        erke.setOnFocusChangeListener(new CSTableOnFocusChangeListener(11,this));
        jiaban.setOnFocusChangeListener(new CSTableOnFocusChangeListener(12,this));
        daike.setOnFocusChangeListener(new CSTableOnFocusChangeListener(13,this));
        qingjia.setOnFocusChangeListener(new CSTableOnFocusChangeListener(14,this));
        beizhu.setOnFocusChangeListener(new CSTableOnFocusChangeListener(15,this));

        // Each watcher reads oTable when the text changes, so after setTable switches rows the
        // same watcher writes into the new row. With a non-matching table, oTable is null and the
        // edit is dropped.
        jiankao_t=new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(oTable!=null){
                    oTable.test_time_e=s.toString().trim();
                }
            }
        };
        erke_t=new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(oTable!=null){
                    oTable.second_course_e=s.toString().trim();
                }
            }
        };
        jiaban_t=new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(oTable!=null){
                    oTable.overtimer_e=s.toString().trim();
                }

            }
        };
        daike_t=new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(oTable!=null){
                    oTable.substitute_e=s.toString().trim();
                }
            }
        };
        qingjia_t=new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(oTable!=null){
                    oTable.leave_e=s.toString().trim();
                }
            }
        };
        beizhu_t=new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(oTable!=null){
                    oTable.remark_e=s.toString().trim();
                }
            }
        };
    }
    /**
     * Null whenever the bound table is not a CSDetailOtherTable.
     */
    private CSDetailOtherTable oTable;
    @Override
    public void setTable(CSDetailTable table,boolean update) {
        // oTable is assigned before super.setTable, so if that call refreshes the fields,
        // updateTableValue already reads the new row.
        if(table instanceof CSDetailOtherTable){
            oTable=(CSDetailOtherTable) table;
        }else{
            oTable=null;
        }
        super.setTable(table,update);
    }

    /**
     * Does nothing when oTable is null, so reused views keep whatever text they last showed.
     */
    @Override
    public void updateTableValue() {
        if(oTable!=null){
            // The watcher is detached around setText so that loading test_time does not fire
            // afterTextChanged and copy the value into test_time_e as if the user had typed it.
            // Each field below repeats this pattern.
            if(jiankao_t!=null){jiankao.removeTextChangedListener(jiankao_t);}
            jiankao.setText(oTable.test_time);
            if(jiankao_t!=null){jiankao.addTextChangedListener(jiankao_t);}

            if(erke_t!=null){erke.removeTextChangedListener(erke_t);}
            erke.setText(oTable.second_course);
            if(erke_t!=null){erke.addTextChangedListener(erke_t);}

            if(jiaban_t!=null){jiaban.removeTextChangedListener(jiaban_t);}
            jiaban.setText(oTable.overtimer);
            if(jiaban_t!=null){jiaban.addTextChangedListener(jiaban_t);}

            if(daike_t!=null){daike.removeTextChangedListener(daike_t);}
            daike.setText(oTable.substitute);
            if(daike_t!=null){daike.addTextChangedListener(daike_t);}

            if(qingjia_t!=null){qingjia.removeTextChangedListener(qingjia_t);}
            qingjia.setText(oTable.leave);
            if(qingjia_t!=null){qingjia.addTextChangedListener(qingjia_t);}

            if(beizhu_t!=null){beizhu.removeTextChangedListener(beizhu_t);}
            beizhu.setText(oTable.remark);
            if(beizhu_t!=null){beizhu.addTextChangedListener(beizhu_t);}
        }
    }
}
