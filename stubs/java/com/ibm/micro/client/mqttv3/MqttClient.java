/*
 * Stand-in for the IBM MQTT v3 client (not served): hands on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public class MqttClient {
    private final org.eclipse.paho.client.mqttv3.MqttClient client;

    public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, persistence);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void setCallback(final MqttCallback callback) {
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                // Only the payload is carried over, so the QoS, retained and duplicate flags that
                // the IBM MqttMessage reports are lost.
                callback.messageArrived(new MqttTopic(topic), new MqttMessage(message.getPayload()));
            }

            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
                callback.deliveryComplete(new MqttDeliveryToken(token));
            }
        });
    }

    public MqttTopic getTopic(String topic) {
        return new MqttTopic(client.getTopic(topic).getName());
    }

    public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
        try {
            client.connect(options.options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void disconnect() throws MqttException {
        try {
            client.disconnect();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void subscribe(String[] topics, int[] qos) throws MqttException {
        try {
            client.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void unsubscribe(String[] topics) throws MqttException {
        try {
            client.unsubscribe(topics);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }
}
