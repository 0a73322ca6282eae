package edu.cmu.pocketsphinx;

/** Stand-in for pocketsphinx-android's RecognitionListener; called on the main thread. */
public interface RecognitionListener {

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
