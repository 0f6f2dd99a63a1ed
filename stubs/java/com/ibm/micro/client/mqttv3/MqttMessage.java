/*
 * Stand-in for the IBM MQTT v3 client (not served): hands on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public class MqttMessage {
    private final byte[] payload;

    public MqttMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
