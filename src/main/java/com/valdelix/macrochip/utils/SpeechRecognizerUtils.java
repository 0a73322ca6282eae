/*
 * Wraps a PocketSphinx recognizer for voice control. It listens for one wake-up keyphrase and for
 * commands from a grammar, and reports each recognized command to a ResultListener as a VoiceEnum.
 * The acoustic model, dictionary and grammar are read from the voice folder that AssetsUtils
 * fills, in a subfolder chosen by the device language, so that copy must finish before
 * construction. Listening starts in the constructor. Whenever speech ends or a search times out,
 * the recognizer switches to the command grammar with a 5000 ms limit. start, suspend and stop let
 * the owner return to wake-up listening, pause, or release the recognizer.
 */
package com.valdelix.macrochip.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.VoiceEnum;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerUtils implements RecognitionListener {

    /**
     * Search names registered with the recognizer; switchSearch must pass the same names to
     * startListening.
     */
    private static final String KWS_SEARCH = "wakeup";
    private static final String MENU_SEARCH = "menu";
    private Context context;
    private SpeechRecognizer recognizer;
    private ResultListener resultListener;

    /**
     * Throws IOException when recognizer setup fails, leaving no usable object.
     */
    public SpeechRecognizerUtils(Context context) throws IOException {
        this.context = context;
        initRecognizer();
    }

    private void initRecognizer() throws IOException {
        String path = "";
        String name = "";
        // Picks the model folder and wake phrase together; the phrase's words must appear in that
        // folder's command.dic.
        if (AppUtils.isChinese()) {
            path = "zh-ptm";
            name = "起飞";
        } else {
            path = "en-ptm";
            name = "FLY";
        }
        File assetDir = new File(AssetsUtils.getVoiceFilePath(context), path);
        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(assetDir)
                .setDictionary(new File(assetDir, "command.dic"))
                .getRecognizer();
        // Registering this object routes results, end of speech and timeouts to the overrides
        // below.
        recognizer.addListener(this);
        recognizer.addKeyphraseSearch(KWS_SEARCH, name);
        File menuGrammar = new File(assetDir, "menu.gram");
        recognizer.addGrammarSearch(MENU_SEARCH, menuGrammar);
        // Starts listening for the wake phrase at once.
        switchSearch(KWS_SEARCH);
    }

    private void switchSearch(String searchName) {
        // Ends the running search first, since only one search can run at a time.
        recognizer.stop();
        if (searchName.equals(KWS_SEARCH)) {
            recognizer.startListening(searchName);
        } else {
            // The command search gets a 5000 ms timeout, after which onTimeout fires; the wake-up
            // search has none and keeps listening.
            recognizer.startListening(searchName, 5000);
        }
    }


    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {
        // Every end of speech, whichever search was running, starts the command search.
        switchSearch(MENU_SEARCH);
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {

    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        // A null hypothesis means nothing was recognized, and nothing is reported.
        if (hypothesis != null) {
            String ret = hypothesis.getHypstr();
            // Every branch of the first switch assigns cmd. Unknown strings get -1, which matches
            // no case in the second switch, so nothing is reported.
            int cmd = 0;
            LogUtils.i("onResult", ret);
            // Without a listener nothing is mapped or reported, though the text is still logged
            // above.
            if (resultListener != null) {
                // The first switch maps each recognized string, including variant spellings, to a
                // number; the second groups those numbers into VoiceEnum values. For example,
                // "RAIYT" gives 10, which falls in the RIGHT group.
                switch (ret) {
                    case "DOWN":
                        cmd = 19;
                        break;
                    case "FLY":
                        cmd = 17;
                        break;
                    case "\u8d77\u98de":
                        cmd = 16;
                        break;
                    case "LEFT":
                    case "\u5411\u5de6":
                        cmd = 7;
                        break;
                    case "RAYIT":
                        cmd = 11;
                        break;
                    case "RAIYT":
                        cmd = 10;
                        break;
                    case "RAYT":
                        cmd = 12;
                        break;
                    case "STOP":
                    case "\u505c\u6b62":
                        cmd = 21;
                        break;
                    case "RIYT":
                        cmd = 15;
                        break;
                    case "RIGHI":
                        cmd = 13;
                        break;
                    case "RIGHTY":
                        cmd = 14;
                        break;
                    case "RAIT":
                    case "\u5411\u53f3":
                        cmd = 9;
                        break;
                    case "\u964d\u843d":
                        cmd = 18;
                        break;
                    case "\u5411\u540e":
                    case "BACKWARD":
                        cmd = 4;
                        break;
                    case "BACKWALL":
                        cmd = 3;
                        break;
                    case "BIKEWARD":
                        cmd = 5;
                        break;
                    case "\u5411\u524d":
                    case "FORWARD":
                        cmd = 1;
                        break;
                    default:
                        cmd = -1;
                        break;
                }
                switch (cmd) {
                    case 0:
                    case 1:
                        resultListener.onResult(VoiceEnum.FOR_WARD);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        resultListener.onResult(VoiceEnum.BACK_WARD);
                        break;
                    case 6:
                    case 7:
                        resultListener.onResult(VoiceEnum.LEFT);
                        break;
                    case 9:
                    case 14:
                    case 8:
                    case 13:
                    case 12:
                    case 11:
                    case 10:
                    case 15:
                        resultListener.onResult(VoiceEnum.RIGHT);
                        break;
                    case 16:
                    case 17:
                        resultListener.onResult(VoiceEnum.FLY);
                        break;
                    case 18:
                    case 19:
                        resultListener.onResult(VoiceEnum.DOWN);
                        break;
                    case 20:
                    case 21:
                        resultListener.onResult(VoiceEnum.STOP);
                        break;
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged; the recognizer is not restarted here.
        LogUtils.i("---onError---");
    }

    @Override
    public void onTimeout() {
        // On timeout the command search starts again, so it keeps cycling until start switches
        // back to the wake-up search.
        switchSearch(MENU_SEARCH);
    }


    /**
     * Returns to wake-up listening from any state, including after suspend.
     */
    public void start() {
        switchSearch(KWS_SEARCH);
    }

    /**
     * Stops listening but keeps the recognizer, so start can resume.
     */
    public void suspend() {
        recognizer.stop();
    }

    /**
     * cancel drops any pending result instead of delivering it, then shutdown releases the
     * recognizer.
     */
    public void stop() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    /**
     * Implemented by the owner to act on each recognized command.
     */
    public interface ResultListener {
        void onResult(VoiceEnum voiceEnum);
    }

    /**
     * May be set after construction; until then, results are only logged.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
