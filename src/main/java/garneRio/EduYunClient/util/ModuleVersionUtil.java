/*
 * Keeps an in-memory copy of every stored module row from the ModuleEntity table, both as a list
 * and as a map keyed by module id.
 */
package garneRio.EduYunClient.util;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.db.DBUtil;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.db.module.ModuleEntityDBImpl;

public class ModuleVersionUtil{
    public static List<ModuleEntity> moduleEntities;
    private static HashMap<Integer,ModuleEntity> moduleEntityMap;
    private static ModuleEntityDBImpl moduleEntityDB;
    /**
     * Swaps in an empty map at once, then fills it on DBUtil.DB_THREAD. Readers right after this
     * call may still see an empty map until the query finishes.
     */
    public static synchronized void queryModuleEntity(final Context c){
        moduleEntityDB=ModuleEntityDBImpl.getInstance(c);
        moduleEntityMap = new HashMap<>();
        DBUtil.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                moduleEntities = moduleEntityDB.rawQuery("select * from ModuleEntity", null);
                for (ModuleEntity me : moduleEntities) {
                    moduleEntityMap.put(me.module_id, me);
                }
            }
        });

    }

    /**
     * Returns an empty map, never null, when queryModuleEntity has not run.
     */
    public static HashMap<Integer,ModuleEntity> getModuleMap(){
        if (moduleEntityMap==null){
            moduleEntityMap=new HashMap<>();
        }
        return moduleEntityMap;
    }
}
