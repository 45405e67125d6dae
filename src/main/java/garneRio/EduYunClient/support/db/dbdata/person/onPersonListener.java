/*
 * Callback receiving one relation row and the user's detail info.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

public interface onPersonListener {
    void result(RelationData r, PersonEx personEx);
}
