/*
 * Edits three numeric values of one table row, held in table.m_e, c_e and n_e, through three
 * EditTexts limited to two decimals. While editable, text watchers copy each trimmed edit into the
 * bound table. Losing focus on a field uploads that field through CSUtils when its value changed,
 * with this holder as the result listener. When not editable, the fields are disabled and no
 * watchers exist. updateTableValue fills the fields from the table without letting those writes
 * pass back through the watchers.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSUtils;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.MTextUtil;

public class CSTableHolderItem extends CSTableHolderContent {
    private EditText mInput;
    private EditText cInput;
    private EditText nInput;
    private TextWatcher mWatcher;
    private TextWatcher cWatcher;
    private TextWatcher nWatcher;

    CSTableHolderItem(View itemView, boolean canEdit) {
        super(itemView, canEdit);
        mInput = itemView.findViewById(R.id.table_text_m);
        cInput = itemView.findViewById(R.id.table_text_c);
        nInput = itemView.findViewById(R.id.table_text_n);
        MTextUtil.setDecimalCount(mInput, INPUT_DECIMAL_COUNT);
        MTextUtil.setDecimalCount(cInput, INPUT_DECIMAL_COUNT);
        MTextUtil.setDecimalCount(nInput, INPUT_DECIMAL_COUNT);
        // initEdit is the only place watchers are created, so a read-only holder keeps them null;
        // updateTableValue checks for that.
        if (canEdit) {
            initEdit();
        } else {
            mInput.setEnabled(false);
            cInput.setEnabled(false);
            nInput.setEnabled(false);
        }
    }

    private void initEdit() {
        mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The upload code is (table.type - 1) * 3 + 1 for the m field: type 1 gives 1,
                // type 2 gives 4, type 3 gives 7. Any other table.type leaves -1 and nothing is
                // sent.
                if (!hasFocus && table != null) {//失去焦点
                    int type = -1;
                    switch (table.type) {
                        case 1:
                            type = 1;
                            break;
                        case 2:
                            type = 4;
                            break;
                        case 3:
                            type = 7;
                            break;
                    }
                    // Only a changed value is uploaded, as judged by CSUtils.isTableValueChange
                    // for the same code.
                    if (type > 0 && CSUtils.isTableValueChange(table, type)) {
                        CSUtils.csUpload(mContext, type, table, CSTableHolderItem.this);
                    }
                }
            }
        });
        cInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The c field uses the middle code of each group of three, so type 2 gives 5.
                if (!hasFocus && table != null) {//失去焦点
                    int type = -1;
                    switch (table.type) {
                        case 1:
                            type = 2;
                            break;
                        case 2:
                            type = 5;
                            break;
                        case 3:
                            type = 8;
                            break;
                    }
                    if (type > 0 && CSUtils.isTableValueChange(table, type)) {
                        CSUtils.csUpload(mContext, type, table, CSTableHolderItem.this);
                    }
                }
            }
        });
        nInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The n field uses the last code of each group of three, so type 3 gives 9.
                if (!hasFocus && table != null) {//失去焦点
                    int type = -1;
                    switch (table.type) {
                        case 1:
                            type = 3;
                            break;
                        case 2:
                            type = 6;
                            break;
                        case 3:
                            type = 9;
                            break;
                    }
                    if (type > 0 && CSUtils.isTableValueChange(table, type)) {
                        CSUtils.csUpload(mContext, type, table, CSTableHolderItem.this);
                    }
                }
            }
        });
        // Watchers read the holder's current table at edit time, so after a rebind they write into
        // the new row.
        mWatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are dropped before the value is stored.
                if (table != null)
                    table.m_e = s.toString().trim();
            }
        };
        cWatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (table != null)
                    table.c_e = s.toString().trim();
            }
        };
        nWatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (table != null)
                    table.n_e = s.toString().trim();
            }
        };
    }

    @Override
    public void updateTableValue() {
        // Watchers are detached around setText because setText fires afterTextChanged; without
        // this, loading a recycled holder would write the trimmed text back into the table as if
        // the user had typed it.
        if (mWatcher != null) {
            mInput.removeTextChangedListener(mWatcher);
        }
        mInput.setText(table.m_e);
        if (mWatcher != null) {
            mInput.addTextChangedListener(mWatcher);
        }
        if (cWatcher != null) {
            cInput.removeTextChangedListener(cWatcher);
        }
        cInput.setText(table.c_e);
        if (cWatcher != null) {
            cInput.addTextChangedListener(cWatcher);
        }
        if (nWatcher != null) {
            nInput.removeTextChangedListener(nWatcher);
        }
        nInput.setText(table.n_e);
        if (nWatcher != null) {
            nInput.addTextChangedListener(nWatcher);
        }
    }
}
