package com.dalvano.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Turns objects into JSON for the logs. It never throws: an object that cannot be written (a
 * reference cycle, a type Jackson cannot handle) comes back as its toString().
 */
public class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    public static String toJSONString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception | StackOverflowError e) {
            return String.valueOf(value);
        }
    }

    public static String toPrettyJSONString(Object value) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value);
        } catch (Exception | StackOverflowError e) {
            return String.valueOf(value);
        }
    }
}
