/*
 * Loads a three-level region tree (provinces, their cities, each city's districts) from the asset
 * districts.min.json and answers lookups against it. The parsed list sits behind a soft reference,
 * so the garbage collector may drop it under memory pressure. Every public method therefore
 * reaches loadAddress first, which parses the asset again once that has happened. Level 0 nodes
 * count as provinces, and getAddressStr searches exactly two subList levels below them.
 */
package com.dalvano.utils;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

public class AddressUtils {
    /**
     * Static cache shared by all callers; null until the first successful parse.
     */
    static SoftReference<List<Address>> addrReference;

    public static void loadAddress(Context context) {
        if (addrReference == null || addrReference.get() == null) {
            try (InputStream is = context.getAssets().open("districts.min.json")) {
                ObjectMapper mapper = new ObjectMapper();
                // Unquoted keys are accepted, and JSON fields with no matching public field in
                // Address are skipped instead of failing the parse.
                mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                List<Address> addresses = mapper.readValue(new InputStreamReader(is, "UTF-8"),
                        new TypeReference<List<Address>>() {
                        });
                addrReference = new SoftReference<List<Address>>(addresses);
            } catch (IOException e) {
                // A read or parse failure is logged and nothing is stored, so the next call tries
                // the asset again.
                Log.d("AddressUtils", "", e);
            }

        }
    }

    public static List<Address> getProvinces(Context context) {
        loadAddress(context);
        List<Address> provinces = new LinkedList<>();
        for (Address addr : addrReference.get()) {
            if (addr.level == 0) {
                provinces.add(addr);
            }
        }
        return provinces;
    }

    public static Address getProvince(Context context, int provinceId) {
        loadAddress(context);
        for (Address address : addrReference.get()) {
            if (address.id == provinceId) {
                return address;
            }
        }
        // An id with no match among the top-level entries falls back to the first entry rather
        // than null.
        return addrReference.get().get(0);
    }

    public static String getAddressStr(Context context, int id) {
        List<Address> addresses = getProvinces(context);
        for (Address addr : addresses) {
            for (Address city : addr.getSubAddresses()) {
                Address district = city.getSubAddress(id);
                if (district != null) {
                    // A city named 市辖区 is printed as empty: province P, city 市辖区, district D gives
                    // "P  D" with two spaces.
                    return addr.name + " " + ("市辖区".equals(city.name) ? "" : city.name) + " " + district.name;
                }
            }
        }
        // Returned when no district under any province has the id; a province or city id also ends
        // here.
        return "";
    }

    public static class Address {
        public int id;
        public String name;
        public int level;
        public int parentId;
        public List<Address> subList;

        public List<Address> getSubAddresses() {
            return subList;
        }

        public Address getSubAddress(int subId) {
            // Scans only the direct children, in list order; returns null when none has the id.
            for (Address address : subList) {
                if (address.id == subId) {
                    return address;
                }
            }
            return null;
        }
    }
}
