// Stand-in for org.ardverk.collection.StringKeyAnalyzer (ardverk patricia-trie); only what the app calls.
package org.ardverk.collection;

/** Says how String keys are split into bits; only the per-char analyzer exists here. */
public final class StringKeyAnalyzer {

    /** Keys compared char by char, as String.compareTo does. */
    public static final StringKeyAnalyzer CHAR = new StringKeyAnalyzer();

    private StringKeyAnalyzer() {
    }
}
