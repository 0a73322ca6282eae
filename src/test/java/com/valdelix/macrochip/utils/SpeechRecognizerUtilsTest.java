/*
 * Reads the voice assets that AssetsUtils copied under getVoiceFilePath, one folder per language.
 * It checks that every first word of command.dic is exactly a key of the expected map and appears
 * in menu.gram. It then feeds each word to SpeechRecognizerUtils through the pocketsphinx.hear
 * property and checks the VoiceEnum the result listener gets. A word outside the map must give no
 * result. The last test deletes a file of the zh-ptm folder and checks that initVoiceFile copies
 * it back.
 */
package com.valdelix.macrochip.utils;

import android.content.Context;

import com.valdelix.macrochip.mode.VoiceEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.valdelix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The words the recogniser hears (the copied voice assets) and the commands they give. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerUtilsTest {

    /**
     * The recogniser takes the word it hears from this property and clears it, which is how hear
     * knows the word was consumed.
     */
    private static final String HEAR = "pocketsphinx.hear";
    /**
     * Kept so chineseWords can switch the default locale and tearDown can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private SpeechRecognizerUtils recognizer;

    @After
    public void tearDown() {
        if (recognizer != null) recognizer.stop();
        System.clearProperty(HEAR);
        Locale.setDefault(locale);
    }

    private static Map<String, VoiceEnum> words(Object... pairs) {
        Map<String, VoiceEnum> map = new HashMap<>();
        // Pairs of spellings and a command: every space-separated spelling maps to that command,
        // e.g. "BACKWARD BACKWALL BIKEWARD" all map to BACK_WARD.
        for (int i = 0; i < pairs.length; i += 2) {
            for (String word : ((String) pairs[i]).split(" ")) map.put(word, (VoiceEnum) pairs[i + 1]);
        }
        return map;
    }

    /** Every word of the copied dictionary and grammar is one of the map's, and hearing it gives its command. */
    private void hearEveryWord(String folder, Map<String, VoiceEnum> expected) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(AssetsUtils.getVoiceFilePath(context), folder);
        List<String> dictionary = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, "command.dic").toPath(), StandardCharsets.UTF_8)) {
            // Only the first whitespace-separated token of each non-blank line is the word; the
            // rest of the line is ignored.
            if (!line.trim().isEmpty()) dictionary.add(line.split("\\s+")[0]);
        }
        // Compared as sorted sets, so order and repeated dictionary lines do not matter, but a
        // word missing on either side fails.
        assertEquals(new TreeSet<>(expected.keySet()), new TreeSet<>(dictionary));
        String grammar = new String(Files.readAllBytes(new File(dir, "menu.gram").toPath()), StandardCharsets.UTF_8);
        for (String word : dictionary) assertTrue(word, grammar.contains(word));

        List<VoiceEnum> results = new CopyOnWriteArrayList<>();
        recognizer = new SpeechRecognizerUtils(context);
        recognizer.setResultListener(results::add);
        // a word outside the map gives nothing
        hear("HELLO", results, 0);
        for (String word : dictionary) {
            hear(word, results, 1);
            // hear has cleared the list and proved exactly one result, so index 0 is this word's
            // command.
            assertEquals(word, expected.get(word), results.get(0));
        }
    }

    private static void hear(String word, List<VoiceEnum> results, int count) throws InterruptedException {
        results.clear();
        System.setProperty(HEAR, word);
        // First the property must be consumed, then enough results must arrive. The further 150 ms
        // lets a late extra result show up, so the count checked is exact: 0 for HELLO, 1 for
        // dictionary words.
        waitFor("heard " + word, 3000, () -> System.getProperty(HEAR) == null);
        waitFor("result of " + word, 3000, () -> results.size() >= count);
        Thread.sleep(150);
        assertEquals(word, count, results.size());
    }

    @Test
    public void englishWords() throws Exception {
        hearEveryWord("en-ptm", words("FORWARD", VoiceEnum.FOR_WARD, "BACKWARD BACKWALL BIKEWARD", VoiceEnum.BACK_WARD,
                "LEFT", VoiceEnum.LEFT, "RAIT RAIYT RAYIT RAYT RIGHI RIGHTY RIYT", VoiceEnum.RIGHT,
                "FLY", VoiceEnum.FLY, "DOWN", VoiceEnum.DOWN, "STOP", VoiceEnum.STOP));
    }

    @Test
    public void chineseWords() throws Exception {
        // The Chinese set is checked with the default locale set to Chinese.
        Locale.setDefault(Locale.CHINESE);
        hearEveryWord("zh-ptm", words("向前", VoiceEnum.FOR_WARD, "向后", VoiceEnum.BACK_WARD, "向左", VoiceEnum.LEFT,
                "向右", VoiceEnum.RIGHT, "起飞", VoiceEnum.FLY, "降落", VoiceEnum.DOWN, "停止", VoiceEnum.STOP));
    }

    @Test
    public void aFileMissingFromALaterVoiceFolderIsCopiedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File lost = new File(AssetsUtils.getVoiceFilePath(context), "zh-ptm/menu.gram"); // the second folder
        // The delete must succeed, which shows the file was there after the first copy.
        assertTrue(lost.delete());
        AssetsUtils.initVoiceFile(context); // as the app does when it starts
        assertTrue(lost.isFile());
    }
}
