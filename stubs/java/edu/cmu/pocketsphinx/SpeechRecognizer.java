package edu.cmu.pocketsphinx;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for pocketsphinx-android's SpeechRecognizer. There is no microphone decoding: what it
 * hears is the setting (system property) "pocketsphinx.hear". While a search runs, a new value is
 * taken (the property cleared) as one utterance: onBeginningOfSpeech, onEndOfSpeech, and the running
 * search's result (the heard text) when it is stopped. Callbacks come on the main thread.
 */
public class SpeechRecognizer {

    public static final String HEAR = "pocketsphinx.hear";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private final Set<String> searches = new HashSet<>();
    private Thread listening;
    private volatile String heard;

    SpeechRecognizer() {
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addKeyphraseSearch(String name, String keyphrase) {
        searches.add(name);
    }

    public void addGrammarSearch(String name, File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("grammar not found: " + file);
        }
        searches.add(name);
    }

    public boolean startListening(String searchName) {
        return startListening(searchName, -1);
    }

    /** timeout in ms, -1 for none: onTimeout when nothing is heard in that time. */
    public synchronized boolean startListening(String searchName, int timeout) {
        if (listening != null || !searches.contains(searchName)) {
            return false;
        }
        heard = null;
        listening = new Thread(() -> listen(timeout), "SpeechRecognizer-" + searchName);
        listening.setDaemon(true);
        listening.start();
        return true;
    }

    private void listen(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (listening == Thread.currentThread()) {
            String text = System.getProperty(HEAR, "");
            if (!text.isEmpty()) {
                System.clearProperty(HEAR);
                heard = text;
                post(() -> {
                    for (RecognitionListener l : listeners) l.onBeginningOfSpeech();
                    for (RecognitionListener l : listeners) l.onEndOfSpeech();
                });
                return;
            }
            if (timeout >= 0 && System.currentTimeMillis() >= end) {
                post(() -> {
                    for (RecognitionListener l : listeners) l.onTimeout();
                });
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    /** Ends the running search; what it heard goes to the listeners as its result. */
    public synchronized boolean stop() {
        if (!halt()) {
            return false;
        }
        String text = heard;
        heard = null;
        if (text != null) {
            post(() -> {
                for (RecognitionListener l : listeners) l.onResult(new Hypothesis(text));
            });
        }
        return true;
    }

    /** Ends the running search without a result. */
    public synchronized boolean cancel() {
        heard = null;
        return halt();
    }

    public void shutdown() {
        cancel();
        listeners.clear();
        searches.clear();
    }

    private boolean halt() {
        Thread t = listening;
        if (t == null) {
            return false;
        }
        listening = null;
        t.interrupt();
        return true;
    }
}
