package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for pocketsphinx-android's SpeechRecognizerSetup. Like the real one it refuses to build
 * a recogniser without the acoustic model folder and the dictionary.
 */
public class SpeechRecognizerSetup {

    private File acousticModel;
    private File dictionary;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        acousticModel = model;
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public SpeechRecognizer getRecognizer() throws IOException {
        if (acousticModel == null || !acousticModel.isDirectory()) {
            throw new IOException("acoustic model not found: " + acousticModel);
        }
        if (dictionary == null || !dictionary.isFile()) {
            throw new IOException("dictionary not found: " + dictionary);
        }
        return new SpeechRecognizer();
    }
}
