/*
 * Holds one saved search term as a table row keyed jointly by the term, the user id and the
 * activity class name, plus the time it was last used.
 */
package garneRio.EduYunClient.ui.searchsample;

import android.app.Activity;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "SearchKeyBean")
public class SearchKeyBean {
    @db_primarykey
    @db_column(name = "key")
    public String key;
    @db_primarykey
    @db_column(name = "uid")
    public long uid;
    @db_primarykey
    @db_column(name = "activity")
    public String activity;
    @db_column(name = "timemillis")
    public long timemillis;

    public SearchKeyBean(){
    }
    /**
     * Fills uid from the account data and activity from SearchKeyDao.getActivityDBName, so the
     * bean matches the rows that a SearchKeyDao built for the same activity reads and clears.
     */
    public SearchKeyBean(Activity activity, String key){
        this.key = key;
        uid = BaseData.getInstance(activity).uid;
        this.activity = SearchKeyDao.getActivityDBName(activity);
        timemillis = System.currentTimeMillis();
    }
    /**
     * Copies the three key columns but stamps the current time, giving the same row a newer
     * timestamp.
     */
    public SearchKeyBean(SearchKeyBean keyBean){
        this.key = keyBean.key;
        this.activity = keyBean.activity;
        this.uid = keyBean.uid;
        timemillis = System.currentTimeMillis();
    }
}
