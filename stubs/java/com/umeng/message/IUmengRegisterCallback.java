// Stand-in for the Umeng push registration callback; onRegistered is the older SDK's form of onSuccess.
package com.umeng.message;

public interface IUmengRegisterCallback {
    default void onSuccess(String deviceToken) {
    }

    default void onFailure(String code, String message) {
    }

    default void onRegistered(String deviceToken) {
    }
}
