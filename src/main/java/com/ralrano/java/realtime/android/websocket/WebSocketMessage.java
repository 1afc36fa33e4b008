/*
 * Holds a payload as boxed bytes; getText unboxes each element into a primitive array and decodes
 * that array as UTF-8 text, returning null only if the charset lookup fails.
 */
package com.ralrano.java.realtime.android.websocket;

import java.io.UnsupportedEncodingException;

public class WebSocketMessage {

    private Byte[] message;

    public WebSocketMessage(Byte[] message) {

        this.message = message;
    }

    public String getText() {
        byte[] b = new byte[message.length];
        for (int i = 0; i < message.length; i++) {
            b[i] = message[i].byteValue();
        }
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            return null;
            //never occurs :)
        }
    }
}
