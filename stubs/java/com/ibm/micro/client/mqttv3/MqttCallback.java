/*
 * Stand-in for the IBM MQTT v3 client (not served): hands on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {
    void connectionLost(Throwable cause);

    void deliveryComplete(MqttDeliveryToken token);

    void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;
}
