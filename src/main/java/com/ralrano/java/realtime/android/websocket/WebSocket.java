/*
 * connect opens TCP with a 15-second timeout, adds TLS on wss, and performs the HTTP upgrade,
 * which must answer status 101 with a matching Sec-WebSocket-Accept. Only after that is open set
 * and the receiver started on the same buffered input. send and close write masked frames through
 * writeFrame under the object's lock. When a read fails, the receiver calls handleReceiverError,
 * which clears open, closes the socket and reports onClose. close only writes the close frame and
 * closes the socket itself only if that write fails.
 */
package com.ralrano.java.realtime.android.websocket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okio.ByteString;

/**
 * A small RFC 6455 client: ws over a plain socket, wss over TLS with the default SSLSocketFactory
 * (so javax.net.ssl.trustStore applies). It sends masked text frames and reads the server's frames
 * with WebSocketReceiver. The end of the connection, asked for or not, is reported by the
 * receiver's thread through WebSocketEventHandler.onClose.
 */
public class WebSocket {

    /**
     * The server must answer with base64(SHA-1(key + this GUID)). upgrade computes the same value
     * and compares the two.
     */
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Bounds both the TCP connect and the handshake reads. The read timeout is lifted once the
     * upgrade succeeds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final URI uri;
    private final Map<String, String> headers;
    private final WebSocketEventHandler eventHandler;
    private final Random random = new Random();
    private Socket socket;
    private OutputStream output;
    /**
     * Volatile because the receiver thread clears it in closeSocket while other threads read it in
     * send and close.
     */
    private volatile boolean open;

    public WebSocket(URI uri, Map<String, String> headers, WebSocketEventHandler eventHandler) {
        this.uri = uri;
        this.headers = headers;
        this.eventHandler = eventHandler;
    }

    public WebSocketEventHandler getEventHandler() {
        return eventHandler;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opens the connection and upgrades it, sending the given headers; then starts the receiver.
     */
    public void connect() throws IOException {
        boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
        String host = uri.getHost();
        int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
        socket = new Socket();
        // Frames are small and each waits for its answer: send them at once.
        socket.setTcpNoDelay(true);
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
        try {
            if (secure) {
                SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(socket, host, port, true);
                SSLParameters parameters = sslSocket.getSSLParameters();
                // Makes the TLS handshake check that the certificate names the host.
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(parameters);
                socket = sslSocket;
            }
            socket.setSoTimeout(TIMEOUT_MILLIS);
            DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            output = socket.getOutputStream();
            // The port is in the Host header only when the URI names one, for example "h:8080"
            // against "h".
            upgrade(input, host + (uri.getPort() != -1 ? ":" + port : ""));
            // From now on reads block with no time limit, so the receiver can wait as long as the
            // server stays quiet.
            socket.setSoTimeout(0);
            // Set before the receiver starts, so that send works as soon as connect returns.
            open = true;
            new WebSocketReceiver(input, this).start();
        } catch (IOException e) {
            // On any failure open stays false, no receiver runs and onClose never comes; the
            // caller learns of the failure only through the exception.
            socket.close();
            throw e;
        }
    }

    private void upgrade(DataInputStream input, String hostHeader) throws IOException {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String key = ByteString.of(nonce).base64();
        // An empty path is sent as "/".
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        StringBuilder request = new StringBuilder("GET ").append(path)
                .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()).append(" HTTP/1.1\r\n")
                .append("Host: ").append(hostHeader).append("\r\n")
                .append("Upgrade: websocket\r\nConnection: Upgrade\r\n")
                .append("Sec-WebSocket-Key: ").append(key).append("\r\nSec-WebSocket-Version: 13\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
        }
        output.write(request.append("\r\n").toString().getBytes("UTF-8"));
        output.flush();

        String status = readLine(input);
        String accept = null;
        // Reads headers up to the blank line that ends the response. The match is
        // case-insensitive, and only Sec-WebSocket-Accept is kept.
        for (String line = readLine(input); !line.isEmpty(); line = readLine(input)) {
            if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-accept:")) {
                accept = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        // A missing accept header leaves accept null, which fails the equals check and refuses the
        // upgrade.
        if (!status.startsWith("HTTP/1.1 101")
                || !ByteString.encodeUtf8(key + ACCEPT_GUID).sha1().base64().equals(accept)) {
            throw new IOException("Websocket upgrade refused: " + status);
        }
    }

    private static String readLine(DataInputStream input) throws IOException {
        StringBuilder line = new StringBuilder();
        // readByte throws EOFException if the stream ends mid-line. Each byte becomes one char,
        // which is enough for ASCII headers.
        for (int b = input.readByte(); b != '\n'; b = input.readByte()) {
            if (b != '\r') line.append((char) (b & 0xff));
        }
        return line.toString();
    }

    /**
     * The lock keeps frames from different threads from interleaving on the output. 0x81 is FIN
     * plus the text opcode.
     */
    public synchronized void send(String text) throws IOException {
        if (!open) throw new IOException("Websocket is not open");
        writeFrame(0x81, text.getBytes("UTF-8"));
    }

    /**
     * Sends the close frame. The server answers it and ends the connection, which the receiver
     * then reports.
     */
    public synchronized void close() {
        // Does nothing before connect succeeds or after closeSocket. On success open stays true
        // until the receiver ends the connection.
        if (!open) return;
        try {
            writeFrame(0x88, new byte[0]);
        } catch (IOException e) {
            // The receiver's read fails on the closed socket and reports the end.
            closeSocket();
        }
    }

    private void writeFrame(int opcode, byte[] payload) throws IOException {
        // The largest header is 14 bytes: 2 bytes, plus 8 length bytes, plus a 4-byte mask.
        ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 14);
        frame.write(opcode);
        // 0x80 sets the mask bit that client frames carry. For example, 200 bytes are written as
        // 126 followed by 0x00 0xC8, and 70000 bytes as 127 followed by eight big-endian length
        // bytes.
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else if (payload.length < 65536) {
            frame.write(0x80 | 126);
            frame.write(payload.length >>> 8);
            frame.write(payload.length);
        } else {
            frame.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) ((long) payload.length >>> shift));
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.write(mask, 0, 4);
        // Each payload byte i is XORed with mask[i % 4]. write(int) keeps only the low byte.
        for (int i = 0; i < payload.length; i++) frame.write(payload[i] ^ mask[i % 4]);
        output.write(frame.toByteArray());
        output.flush();
    }

    private void closeSocket() {
        // Cleared before the close, so a later send fails at once with "not open".
        open = false;
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Called by the receiver when reading fails: the connection has ended.
     */
    void handleReceiverError() {
        closeSocket();
        eventHandler.onClose();
    }
}
