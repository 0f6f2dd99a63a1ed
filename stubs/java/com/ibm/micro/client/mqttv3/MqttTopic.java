/*
 * Stand-in for the IBM MQTT v3 client (not served): hands on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public class MqttTopic {
    private final String name;

    MqttTopic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
