/*
 * Turns a detail response into four row lists and a status, then flattens them for display. The
 * constructor fills table1, table2 and table3 from the arrays of the same names, tagging their
 * rows with type 1, 2 and 3. It fills others from the "others" array as type 4 rows of the
 * subclass with extra fields. updateTableList later writes every non-empty group into one
 * caller-owned list, each group led by a header row.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSDetailResult {

    public final List<CSDetailTable> table1=new ArrayList<>();
    public final List<CSDetailTable> table2=new ArrayList<>();
    public final List<CSDetailTable> table3=new ArrayList<>();
    public final List<CSDetailTable> others=new ArrayList<>();
    /**
     * Status of the statistics sheet; optInt leaves it 0 when the key is missing.
     */
    public int status;

    public CSDetailResult(JSONObject object,int id){
        praiseJSONArray(id,object,table1,"table1",1);
        praiseJSONArray(id,object,table2,"table2",2);
        praiseJSONArray(id,object,table3,"table3",3);
        praiseOthersJSONArray(id,object,others);
        this.status=object.optInt("status");
    }

    private static void praiseJSONArray(int id,JSONObject object, List<CSDetailTable> list,String array_name,int type){
        JSONArray array=object.optJSONArray(array_name);
        // A missing key or an empty array leaves the list untouched, so that group later produces
        // no header and no rows.
        if (array==null){
            return;
        }
        int length=array.length();
        if (length<=0){
            return;
        }
        for (int i=0;i<length;i++){
            JSONObject table=array.optJSONObject(i);
            // Every row gets the same sheet id and its group's type, and the upload sends that id
            // back.
            CSDetailTable detail=new CSDetailTable(table,id,type);
            list.add(detail);
        }
    }
    private static void praiseOthersJSONArray(int id,JSONObject object, List<CSDetailTable> list){
        String array_name="others";
        JSONArray array=object.optJSONArray(array_name);
        if (array==null){
            return;
        }
        int length=array.length();
        if (length<=0){
            return;
        }
        for (int i=0;i<length;i++){
            JSONObject table=array.optJSONObject(i);
            CSDetailTable detail=new CSDetailOtherTable(table,id,4);
            list.add(detail);
        }
    }

    /**
     * Clears the target and appends groups in the fixed order 1, 2, 3, others, skipping empty
     * ones, each as a header row followed by that group's rows. A header is a no-arg table that
     * carries only its type. Example: two table1 rows and one table3 row give five entries: header
     * 1, the two rows, header 3, the one row.
     */
    public void updateTableList(@NonNull List<CSDetailTable> tables){
        tables.clear();
        if (table1.size()>0){
            CSDetailTable table=new CSDetailTable();
            table.type=1;
            tables.add(table);
            tables.addAll(table1);
        }
        if (table2.size()>0){
            CSDetailTable table=new CSDetailTable();
            table.type=2;
            tables.add(table);
            tables.addAll(table2);
        }
        if (table3.size()>0){
            CSDetailTable table=new CSDetailTable();
            table.type=3;
            tables.add(table);
            tables.addAll(table3);
        }
        if (others.size()>0){
            CSDetailTable table=new CSDetailTable();
            table.type=CSDetailTable.TABLE_TYPE_O;
            tables.add(table);
            tables.addAll(others);
        }
    }

}
