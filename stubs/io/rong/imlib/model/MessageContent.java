// Stands in for the RongCloud IM message content base (io.rong.imlib.model.MessageContent): each
// content type encodes itself to bytes and has a constructor from those bytes.
package io.rong.imlib.model;

public abstract class MessageContent {
    public abstract byte[] encode();
}
