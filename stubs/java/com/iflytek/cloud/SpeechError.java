// Stand-in for the iFlytek speech error (SpeechError).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(int code, String description) {
        // The code lives only in the message; the iFlytek class also offers getErrorCode and
        // getErrorDescription.
        super(description + " (" + code + ")");
    }
}
