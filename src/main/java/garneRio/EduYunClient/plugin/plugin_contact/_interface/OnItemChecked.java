package garneRio.EduYunClient.plugin.plugin_contact._interface;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * Told by a contact list adapter when a row's check state changes; null means the whole list
 * changed (for example after a search).
 */
public interface OnItemChecked {
    /**
     * Implementations must accept null and then refresh the whole list.
     */
    void onItemChecked(PersonData data);
}
