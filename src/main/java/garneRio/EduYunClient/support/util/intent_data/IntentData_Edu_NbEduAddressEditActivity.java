/*
 * Carries an address string with latitude and longitude doubles, which are zero until assigned.
 */
package garneRio.EduYunClient.support.util.intent_data;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class IntentData_Edu_NbEduAddressEditActivity extends EduYunIntentData {
    public String address;
    public double lat, lng;
}
