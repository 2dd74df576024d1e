// Stands in for the RongCloud IM text content (io.rong.message.TextMessage, object name
// "RC:TxtMsg"), encoded as JSON {"content": text}.
package io.rong.message;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    private static final ObjectMapper JSON = new ObjectMapper();

    private String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public TextMessage(byte[] data) {
        try {
            content = (String) JSON.readValue(data, java.util.Map.class).get("content");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            return JSON.writeValueAsBytes(Collections.singletonMap("content", content));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
