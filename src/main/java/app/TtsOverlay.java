/*
 * Wraps one TextToSpeech engine. Speech goes through only after the asynchronous init has
 * succeeded and show() has been called, so speak queues nothing unless both conditions hold.
 */
package app;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speech for new orders and vacancies. ready turns true when the engine reports success;
 * show/hide switch speaking on and off.
 */
public class TtsOverlay {
    /**
     * Stays false if init fails, which silences speak for this instance.
     */
    public boolean ready;
    /**
     * Starts false, so nothing is spoken until show() is called.
     */
    private boolean shown;
    private TextToSpeech tts;

    public TtsOverlay(Context context) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.KOREAN);
                    ready = true;
                }
            }
        });
    }

    /** The speech rate: ConfigAct passes the speed setting (0.7, 1 or 1.5). */
    public void setSpeechRate(float rate) {
        // Passed straight to the engine, without the ready check.
        tts.setSpeechRate(rate);
    }

    public void show() {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    /** Queues the text after anything still being spoken; does nothing while not ready or hidden. */
    public void speak(String text) {
        if (ready && shown) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    public void shutdown() {
        tts.shutdown();
    }
}
