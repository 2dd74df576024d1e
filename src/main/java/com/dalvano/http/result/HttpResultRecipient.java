/*
 * Carries a list of recipient records, stored as given with no copy or check.
 */
package com.dalvano.http.result;

import com.dalvano.model.RecipientInfo;

import java.util.List;

public class HttpResultRecipient extends HttpResult {
    /**
     * This field is package-private, so classes in this package can read it without the getter.
     */
    List<RecipientInfo> addressList;

    public List<RecipientInfo> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<RecipientInfo> addressList) {
        this.addressList = addressList;
    }
}
