/*
 * Lists the two bank account kinds. Each pairs a lowercase type string, which
 * RequestSaveBillingInfo matches when reading account types, with an Android string resource id
 * for its label.
 */
package com.renvitor.model;

import com.renvitor.R;

import java.io.Serializable;

/**
 * This enum describe the type of account
 */
public enum AccountType implements Serializable {
    CHECKING("checking", R.string.account_type_checking),
    SAVING("saving", R.string.account_type_saving);

    private String type;
    private int stringId;

    AccountType(final String type, final int stringId) {
        this.type = type;
        this.stringId = stringId;
    }

    public String getType() {
        return type;
    }

    public int getStringId() {
        return stringId;
    }
}
