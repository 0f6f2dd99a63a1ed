/*
 * Stand-in for the IBM MQTT v3 client (not served): hands on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public class MqttSecurityException extends MqttException {
    public MqttSecurityException(Throwable cause) {
        super(cause);
    }
}
