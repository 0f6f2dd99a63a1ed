/*
 * Stand-in for the IBM MQTT v3 client (not served): hands on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public class MqttDeliveryToken {
    final org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token;

    MqttDeliveryToken(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
        this.token = token;
    }
}
