/*
 * Parses one form field from JSON, splitting the comma-separated enums text into choice strings.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class OAForm implements Serializable {

    public final ArrayList<String> enums = new ArrayList<>();
    public int fd_id;
    public String name;
    public String value;
    public String show_value;
    public int ctl_type;
    public int is_ness;
    /**
     * lenght is read under that exact key spelling.
     */
    public int lenght;
    public int can_edit;
    public int muti_chose;

    public OAForm(JSONObject forms) {
        this.fd_id = forms.optInt("fd_id");
        this.name = forms.optString("name");
        this.value = forms.optString("value");
        this.ctl_type = forms.optInt("ctl_type");
        this.is_ness = forms.optInt("is_ness");
        this.lenght = forms.optInt("lenght");
        // isNull covers both a missing key and a JSON null, leaving enums empty in either case.
        if (!forms.isNull("enums")) {
            String ens = forms.optString("enums");
            if (!TextUtils.isEmpty(ens)) {
                // Empty pieces are dropped, so a,,b yields [a, b] and a trailing comma adds
                // nothing.
                String[] ens_ = ens.split(",");
                for (String s : ens_) {
                    if (!TextUtils.isEmpty(s)) {
                        enums.add(s);
                    }
                }
            }
        }

        this.can_edit = forms.optInt("can_edit");
        this.muti_chose = forms.optInt("muti_chose");
        // show_value stays null when absent, unlike value, which becomes an empty string.
        if (!forms.isNull("show_value")) {
            this.show_value = forms.optString("show_value");
        }


    }
}
