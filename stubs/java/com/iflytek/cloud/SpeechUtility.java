// Stand-in for the iFlytek speech set-up (SpeechUtility): speech is handed on to Android's own TextToSpeech, which needs no app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    /**
     * Context and params are ignored here, while iFlytek's createUtility reads the appid from
     * params.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
