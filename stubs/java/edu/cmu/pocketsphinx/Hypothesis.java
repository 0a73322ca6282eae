package edu.cmu.pocketsphinx;

/** Stand-in for pocketsphinx-android's Hypothesis: the text a search recognised. */
public class Hypothesis {

    private final String hypstr;

    Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
