// Stands in for the RongCloud IM picture content (io.rong.message.ImageMessage, object name
// "RC:ImgMsg"). The sender holds local thumbnail and picture files; RongIMClient uploads the picture
// to the server before sending, and the content travels as JSON {"imageUri": uploaded URL}, which
// is the receiver's thumbnail and remote picture.
package io.rong.message;

import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private static final ObjectMapper JSON = new ObjectMapper();

    private Uri thumUri;
    private Uri localUri;
    private volatile Uri remoteUri;

    private ImageMessage(Uri thumUri, Uri localUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
    }

    public ImageMessage(byte[] data) {
        try {
            remoteUri = Uri.parse((String) JSON.readValue(data, java.util.Map.class).get("imageUri"));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        thumUri = remoteUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    /** The local picture file on the sender's side; null on the receiver's. */
    public Uri getLocalUri() {
        return localUri;
    }

    /** The full picture: its uploaded URL, or on the sender's side the local file until uploaded. */
    public Uri getRemoteUri() {
        return remoteUri != null ? remoteUri : localUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    public byte[] encode() {
        try {
            return JSON.writeValueAsBytes(Collections.singletonMap("imageUri", String.valueOf(remoteUri)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
