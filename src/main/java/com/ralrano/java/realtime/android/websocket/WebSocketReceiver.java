package com.ralrano.java.realtime.android.websocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WebSocketReceiver extends Thread {

    private DataInputStream input = null;
    private WebSocket ws = null;
    private WebSocketEventHandler eventHandler = null;

    // If true, the receiver will stop receiving more data
    private volatile boolean stop = false;

    public WebSocketReceiver(DataInputStream input, WebSocket websocket) {
        this.input = input;
        ws = websocket;
        this.eventHandler = websocket.getEventHandler();
    }

    public void run() {

        /*
         * Receives and processes frames sent by the server. Calls WebSocketEventHandler.onMessage 
         * every time a complete message is received.
         */

        ArrayList<Byte> message = new ArrayList<Byte>();

        while (!this.stop) {

            try {

                //Read the first byte. Contains the >>FIN<< and <<opcode>> fields.
                this.input.readByte();

                //Read next byte. Contains the >>MASK<< field and the first part of the <<Payload len<< field
                byte octet;
                octet = this.input.readByte();

                long payloadLength = 0;

                //Three cases, either payload is <126 bytes long or we have to read the following
                //2 or 8 bytes
                if (octet < 126) {

                    payloadLength = octet;

                } else if (octet == 126) {

                    octet = this.input.readByte();
                    payloadLength = ((octet & 0xff) << 8) | ((input.readByte()) & 0xff);

                } else if (octet == 127) {

                    payloadLength = this.input.readLong();

                }

                for (int j = 0; j < payloadLength; j++) {
                    message.add(this.input.readByte());
                }

                WebSocketMessage wsMessage = new WebSocketMessage(message.toArray(new Byte[message.size()]));
                this.eventHandler.onMessage(wsMessage);
                message.clear();


            } catch (IOException ex) {

                this.handleError();

            }

        }

    }

    public void stopit() {

        this.stop = true;

    }

    public boolean isRunning() {

        return !this.stop;

    }

    private void handleError() {

        this.stopit();
        this.ws.handleReceiverError();


    }
}
