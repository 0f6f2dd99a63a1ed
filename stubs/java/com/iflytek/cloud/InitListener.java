// Stand-in for the iFlytek engine start-up listener (InitListener).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
