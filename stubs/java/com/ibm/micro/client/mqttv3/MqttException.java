/*
 * Stand-in for the IBM MQTT v3 client (not served): hands on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {
    public MqttException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    static MqttException of(org.eclipse.paho.client.mqttv3.MqttException e) {
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttSecurityException) return new MqttSecurityException(e);
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttPersistenceException) return new MqttPersistenceException(e);
        return new MqttException(e);
    }
}
