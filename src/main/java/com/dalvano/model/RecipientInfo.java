/*
 * Keeps a user's delivery addresses as ActiveAndroid rows. Server data enters through update(),
 * which finds the stored row by addressId and copies every field except addressId and the user
 * link onto it. It then links the owning User by uid when no owner is linked yet, and saves.
 * getDefault() reads the address marked default, and isDefault() tests the same column on one row.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A delivery address. addressId is the server's id, 0 until the server has answered. isDefault is
 * 1 for the default address.
 */
@Table(name = "Recipients")
public class RecipientInfo extends Model {
    public static final String COLUMN_ADDRESS_ID = "addressId";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PROVINCE_ID = "provinceId";
    public static final String COLUMN_CITY_ID = "cityId";
    public static final String COLUMN_REGION_ID = "regionId";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_PHONE_NUMBER = "phoneNumber";
    public static final String COLUMN_POSTAL_CODE = "postalCode";
    public static final String COLUMN_IS_DEFAULT = "isDefault";
    public static final String COLUMN_USER = "user";

    /**
     * Carries no unique constraint, so update() relies on executeSingle taking one row. While
     * addressId is still 0, an update() with 0 matches whichever stored row with 0 comes first.
     */
    @Column(name = COLUMN_ADDRESS_ID)
    private int addressId;
    /**
     * Read only in update(), to look up the owning User.
     */
    @Column(name = COLUMN_UID)
    private int uid;
    @Column(name = COLUMN_NAME)
    private String name;
    @Column(name = COLUMN_PROVINCE_ID)
    private int provinceId;
    @Column(name = COLUMN_CITY_ID)
    private int cityId;
    @Column(name = COLUMN_REGION_ID)
    private int regionId;
    @Column(name = COLUMN_ADDRESS)
    private String address;
    @Column(name = COLUMN_PHONE_NUMBER)
    private String phoneNumber;
    @Column(name = COLUMN_POSTAL_CODE)
    private String postalCode;
    /**
     * isDefault() compares with exactly 1, so a value such as 2 counts as not default;
     * getDefault() likewise queries for 1.
     */
    @Column(name = COLUMN_IS_DEFAULT)
    private int isDefault;
    /**
     * The stored owner, found by uid in update(). Not sent by the server.
     */
    @Column(name = COLUMN_USER)
    private User user;

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault == 1;
    }

    /**
     * The default address, the latest stored one when several are marked; null when none is.
     */
    public static RecipientInfo getDefault() {
        // Id is the row key ActiveAndroid assigns on insert, so sorting it descending puts the
        // latest stored row first: with rows 3 and 7 both marked, row 7 is returned.
        return new Select().from(RecipientInfo.class).where(COLUMN_IS_DEFAULT + "=?", 1)
                .orderBy("Id DESC").executeSingle();
    }

    /**
     * Stores a server address or refreshes the stored one matched by addressId; returns the stored
     * address.
     */
    public static RecipientInfo update(RecipientInfo recipient) {
        RecipientInfo origin = new Select().from(RecipientInfo.class).where(COLUMN_ADDRESS_ID + "=?", recipient.getAddressId()).executeSingle();
        if (origin != null) {
            origin.uid = recipient.uid;
            origin.name = recipient.name;
            origin.provinceId = recipient.provinceId;
            origin.cityId = recipient.cityId;
            origin.regionId = recipient.regionId;
            origin.address = recipient.address;
            origin.phoneNumber = recipient.phoneNumber;
            origin.postalCode = recipient.postalCode;
            // The argument itself is not saved on this path; only its values move onto the stored
            // row, which is what gets returned.
            origin.isDefault = recipient.isDefault;
        } else {
            origin = recipient;
        }
        // An existing owner link is kept even when the new uid differs, so after an update the uid
        // column and user can point at different users.
        if (origin.user == null) {
            origin.user = User.getUser(origin.uid);
        }
        // A row read from the table is updated in place; a new argument is inserted and becomes
        // the returned object.
        origin.save();
        return origin;
    }
}
