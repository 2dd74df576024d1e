/*
 * Configures the Jackson mapper that reads and writes HTTP bodies. On input it ignores unknown
 * properties, reads "" as null, accepts single values as arrays, and reads numbers as BigDecimal
 * and BigInteger. On output it writes nulls as empty strings and uses a fixed date pattern.
 */
package com.dalvano.http;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class CustomObjectMapper extends ObjectMapper {
    private static final long serialVersionUID = 1L;

    public CustomObjectMapper() {
        super();
        // 空集合不输出
        this.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);
        // 单个元素的集合仍按数组输出
        this.configure(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED,
                false);

        // 不输出Map中Null的值
        this.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);

        // 遇到未配置的JSON属性忽略
        this.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // “”的解析为null
        this.configure(
                DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        // 如果只有一个值，接收array的值，也就是不用写[]
        this.configure(
                DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);


        // Dates are read and written as text in this pattern rather than as numeric timestamps.
        this.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        // JSON numbers bound to untyped targets such as Object or Map arrive as BigDecimal and
        // BigInteger, so 0.1 is not rounded to a double.
        this.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        this.enable(DeserializationFeature.USE_BIG_INTEGER_FOR_INTS);
        // null值输出为空字符串
        this.getSerializerProvider().setNullValueSerializer(
                new NullSerializer());
    }

    private class NullSerializer extends JsonSerializer<Object> {
        @Override
        public void serialize(Object value, JsonGenerator jgen,
                              SerializerProvider provider) throws IOException,
                JsonProcessingException {
            // Each null that reaches this serializer becomes "", so a null property is sent as
            // "name":"" rather than as null.
            jgen.writeString("");
        }
    }


}
