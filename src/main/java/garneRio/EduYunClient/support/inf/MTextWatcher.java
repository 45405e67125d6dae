package garneRio.EduYunClient.support.inf;

import android.text.TextWatcher;

/**
 * TextWatcher with empty beforeTextChanged and onTextChanged, so that subclasses only implement
 * afterTextChanged.
 */
public abstract class MTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
