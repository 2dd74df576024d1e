/*
 * Carries one recipient record together with a separate address id. Both are stored as given, and
 * no link is kept between them.
 */
package com.dalvano.http.result;

import com.dalvano.model.RecipientInfo;

public class HttpResultPostRecipient extends HttpResult {
    private RecipientInfo recipientInfo;
    private int addressId;

    public RecipientInfo getRecipientInfo() {
        return recipientInfo;
    }

    public void setRecipientInfo(RecipientInfo recipientInfo) {
        this.recipientInfo = recipientInfo;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }
}
