package com.sdk.managers.volley;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The SDK's one Jackson mapper; keys it does not know are skipped.
 */
public class Mapper {
    private static final ObjectMapper sMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T objectOrThrow(String json, Class<T> type) throws IOException {
        return sMapper.readValue(json, type);
    }

    // Returns null when the object can't be written as JSON.
    public static String string(Object object) {
        try {
            return sMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
