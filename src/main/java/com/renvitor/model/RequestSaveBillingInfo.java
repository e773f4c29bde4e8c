/*
 * Carries bank payment details sent to or read from the server under payment_ JSON keys. The
 * account type is kept as a raw string. setAccountType writes an AccountType's type string,
 * getAccountType maps the string back to the enum, and getAccountTypeString returns it unchanged.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class to send/retrieve all information about payments
 */
public class RequestSaveBillingInfo {

    @SerializedName("payment_account")
    @Expose
    private String paymentAccount;

    @SerializedName("payment_bank")
    @Expose
    private String paymentBank;

    @SerializedName("payment_account_type")
    @Expose
    private String paymentAccountType;

    @SerializedName("payment_owner")
    @Expose
    private String paymentOwner;

    /**
     * The field name differs from its JSON key, and its getter and setter follow the field name.
     */
    @SerializedName("payment_bank_route_number")
    @Expose
    private String paymentRouteNumber;

    public String getPaymentOwner() {
        return paymentOwner;
    }

    public void setPaymentOwner(String paymentOwner) {
        this.paymentOwner = paymentOwner;
    }

    public String getPaymentAccount() {
        return paymentAccount;
    }

    public void setPaymentAccount(String paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public String getPaymentBank() {
        return paymentBank;
    }

    public void setPaymentBank(String paymentBank) {
        this.paymentBank = paymentBank;
    }

    public String getPaymentAccountType() {
        return paymentAccountType;
    }

    public String getPaymentRouteNumber() {
        return paymentRouteNumber;
    }

    /**
     * A null accountType throws NullPointerException.
     */
    public void setAccountType(final AccountType accountType) {
        this.paymentAccountType = accountType.getType();
    }

    /**
     * Get account status
     *
     * @return {@link AccountType}
     */
    public AccountType getAccountType() {
        // Matches each AccountType type string, ignoring case. A null, empty or unknown string
        // such as "business" yields SAVING, while getAccountTypeString still returns "business".
        if (paymentAccountType != null && !paymentAccountType.isEmpty()) {
            for (final AccountType value : AccountType.values()) {
                if (value.getType().equalsIgnoreCase(paymentAccountType)) {
                    return value;
                }
            }
        }

        return AccountType.SAVING; // always return valid value
    }

    public String getAccountTypeString() {
        return paymentAccountType;
    }

    public void setPaymentRouteNumber(String paymentRouteNumber) {
        this.paymentRouteNumber = paymentRouteNumber;
    }
}
