/*
 * Base for contact fragments that must react when a person is checked in their list.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.support.v4.app.Fragment;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

public abstract class ContactBaseFragment extends Fragment {

    public abstract void onItemChecked(PersonData data);
}
