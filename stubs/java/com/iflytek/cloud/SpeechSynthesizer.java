// Stand-in for the iFlytek speech synthesizer: hands the text on to Android's TextToSpeech ("speed" and "volume" 0-100 apply).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private float volume = 1f;
    private SynthesizerListener listener;
    private String text;
    private int offset;
    private int spokenFrom;
    private boolean paused;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (spokenFrom == 0) {
                            listener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onRangeStart(String utteranceId, final int start, final int end, int frame) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            offset = spokenFrom + start;
                            listener.onSpeakProgress(offset * 100 / Math.max(1, text.length()), offset, spokenFrom + end);
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!paused) {
                            listener.onCompleted(null);
                        }
                    }
                });
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onError(String utteranceId) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(new SpeechError(TextToSpeech.ERROR, "speech output failed"));
                    }
                });
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            handler.post(runnable);
        }
    }

    /**
     * Only speed and volume take effect, so speed 50, iFlytek's default, gives rate 1.0; other
     * keys such as voice_name or pitch return true but are ignored, while the iFlytek engine
     * applies them.
     */
    public boolean setParameter(String key, String value) {
        try {
            if ("speed".equals(key)) {
                tts.setSpeechRate(Integer.parseInt(value) / 50f);
            } else if ("volume".equals(key)) {
                volume = Integer.parseInt(value) / 100f;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        this.text = text == null ? "" : text;
        offset = 0;
        paused = false;
        return speakFrom(0);
    }

    private int speakFrom(int from) {
        spokenFrom = from;
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        int result = tts.speak(text.substring(from), TextToSpeech.QUEUE_FLUSH, params, "read_aloud");
        // A failure returns TextToSpeech.ERROR or another TextToSpeech code rather than an iFlytek
        // error code.
        return result == TextToSpeech.SUCCESS ? 0 : result;
    }

    public void pauseSpeaking() {
        if (text != null && !paused) {
            paused = true;
            tts.stop();
            if (listener != null) {
                listener.onSpeakPaused();
            }
        }
    }

    public void resumeSpeaking() {
        if (paused) {
            paused = false;
            speakFrom(Math.min(offset, text.length()));
            if (listener != null) {
                listener.onSpeakResumed();
            }
        }
    }

    public void stopSpeaking() {
        paused = false;
        text = null;
        tts.stop();
    }

    /** Stops speaking; the engine is kept, since the app speaks again through the same synthesizer after destroying it. */
    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
