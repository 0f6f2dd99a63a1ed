/*
 * Serves MQTT on the loopback interface for push tests. A daemon thread accepts one client,
 * decodes each packet's fixed header and remaining length, and replies while recording subscribed
 * topics. Tests read subscriptions and call publish from their own thread. send is synchronized,
 * so their writes and the reader thread's replies never interleave on the socket. close shuts the
 * server socket and the client, which ends the reader through an IOException.
 */
package com.tallario.push;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A one-client MQTT 3.1.1 broker for tests: accepts the connection, grants subscriptions at QoS 0, answers pings, and publishes what a test sends. */
class MqttTestBroker implements AutoCloseable {
    /**
     * Topics in the order they were subscribed; copy-on-write because the reader thread adds while
     * tests read.
     */
    final List<String> subscriptions = new CopyOnWriteArrayList<String>();
    private final ServerSocket server;
    /**
     * Assigned on the reader thread and read by send and close on other threads, hence volatile.
     */
    private volatile Socket client;

    MqttTestBroker(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    client = server.accept();
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    while (true) {
                        // The upper four bits of the first byte are the MQTT packet type; the flag
                        // bits are dropped.
                        int type = in.readUnsignedByte() >> 4;
                        int length = 0, shift = 0, b;
                        // The remaining length uses seven bits per byte, low group first, and
                        // continues while the top bit is set; for example, 0xC8 0x01 decodes to 72
                        // + (1 << 7) = 200.
                        do { b = in.readUnsignedByte(); length |= (b & 0x7f) << shift; shift += 7; } while ((b & 0x80) != 0);
                        byte[] body = new byte[length];
                        in.readFully(body);
                        // CONNECT (1) gets a CONNACK accepting with return code 0, SUBSCRIBE (8)
                        // gets a SUBACK, UNSUBSCRIBE (10) gets an UNSUBACK echoing its two-byte
                        // packet id, and PINGREQ (12) gets a PINGRESP. DISCONNECT (14) ends the
                        // reader, and other types are read and ignored.
                        if (type == 1) send(0x20, new byte[] {0, 0});
                        else if (type == 8) subscribe(body);
                        else if (type == 10) send(0xB0, new byte[] {body[0], body[1]});
                        else if (type == 12) send(0xD0, new byte[0]);
                        else if (type == 14) return;
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread, so a broker left open does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    /**
     * After the two-byte packet id, the body lists topics, each with a two-byte big-endian length,
     * the topic bytes and one requested-QoS byte. That byte is skipped, and every topic is granted
     * QoS 0.
     */
    private void subscribe(byte[] body) throws IOException {
        int i = 2, n = 0;
        // Sized to the whole body, more than the topic count can reach; only the first n bytes are
        // sent.
        byte[] granted = new byte[body.length];
        while (i < body.length) {
            int len = ((body[i] & 0xff) << 8) | (body[i + 1] & 0xff);
            subscriptions.add(new String(body, i + 2, len, StandardCharsets.UTF_8));
            i += 2 + len + 1;
            granted[n++] = 0;
        }
        // The SUBACK body echoes the packet id, then carries one return code per topic.
        byte[] ack = new byte[2 + n];
        ack[0] = body[0];
        ack[1] = body[1];
        System.arraycopy(granted, 0, ack, 2, n);
        send(0x90, ack);
    }

    /**
     * Builds a QoS 0 PUBLISH with header 0x30 and no packet id: a two-byte big-endian topic
     * length, the topic, then the payload bytes.
     */
    void publish(String topic, String payload) throws IOException {
        byte[] t = topic.getBytes(StandardCharsets.UTF_8), p = payload.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[2 + t.length + p.length];
        body[0] = (byte) (t.length >> 8);
        body[1] = (byte) t.length;
        System.arraycopy(t, 0, body, 2, t.length);
        System.arraycopy(p, 0, body, 2 + t.length, p.length);
        send(0x30, body);
    }

    private synchronized void send(int header, byte[] body) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(header);
        int length = body.length;
        // Writes the remaining length in the same seven-bit groups the reader decodes, so 200 is
        // sent as 0xC8 then 0x01.
        do { int b = length & 0x7f; length >>= 7; out.write(length > 0 ? b | 0x80 : b); } while (length > 0);
        out.write(body);
        out.flush();
    }

    public void close() throws IOException {
        server.close();
        if (client != null) client.close();
    }
}
