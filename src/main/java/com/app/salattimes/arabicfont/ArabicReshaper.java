package com.app.salattimes.arabicfont;

/**
 * Gives each Arabic letter of a word its contextual presentation form (Arabic Presentation
 * Forms-B, U+FE70..U+FEFF), so that text shows joined on renderers that do no shaping. The word
 * stays in logical order. Characters not in ARABIC_GLYPHS are copied as they are and do not join.
 */
public class ArabicReshaper {

    /** Column of the isolated form in a row of ARABIC_GLYPHS; final, initial, medial follow. */
    private static final int ISOLATED = 1, FINAL = 2, INITIAL = 3, MEDIAL = 4;

    /** Column holding how many forms the letter has: 1 joins on no side, 2 only on the right, 4 on both. */
    private static final int FORMS = 5;

    private static final char LAM = '\u0644';

    /**
     * One row per letter: {letter, isolated, final, initial, medial, number of forms}. Letters
     * with fewer than 4 forms repeat their isolated and final forms in the unused columns.
     */
    public static final char[][] ARABIC_GLYPHS;

    static {
        // Letters U+0621..U+064A without the unassigned U+063B..U+063F, with the number of forms
        // of each; their forms follow one another from U+FE80 in the same order.
        String letters = "\u0621\u0622\u0623\u0624\u0625\u0626\u0627\u0628\u0629\u062A\u062B\u062C"
                + "\u062D\u062E\u062F\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638"
                + "\u0639\u063A\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u0649\u064A";
        String counts = "122224242444442222444444444444444224";
        ARABIC_GLYPHS = new char[letters.length() + 1][];
        char form = '\uFE80';
        for (int i = 0; i < letters.length(); i++) {
            int n = counts.charAt(i) - '0';
            char iso = form;
            char fin = n > 1 ? (char) (form + 1) : iso;
            char ini = n > 2 ? (char) (form + 2) : iso;
            char med = n > 2 ? (char) (form + 3) : fin;
            ARABIC_GLYPHS[i] = new char[] {letters.charAt(i), iso, fin, ini, med, (char) n};
            form += n;
        }
        // Tatweel (kashida) joins on both sides and has one shape.
        ARABIC_GLYPHS[letters.length()] =
                new char[] {'\u0640', '\u0640', '\u0640', '\u0640', '\u0640', (char) 4};
    }

    private final String reshapedWord;

    /**
     * @param word the word to reshape, in logical order
     * @param useLamAlefLigatures whether lam followed by alef (plain, madda, hamza above or below)
     *        becomes their ligature
     */
    public ArabicReshaper(String word, boolean useLamAlefLigatures) {
        reshapedWord = reshape(word == null ? "" : word, useLamAlefLigatures);
    }

    public String getReshapedWord() {
        return reshapedWord;
    }

    private static char[] row(char c) {
        for (char[] row : ARABIC_GLYPHS) {
            if (row[0] == c) {
                return row;
            }
        }
        return null;
    }

    /** The ligature's isolated form if c is an alef that lam joins with, else 0. */
    private static char lamAlef(char c) {
        switch (c) {
            case '\u0622': return '\uFEF5';
            case '\u0623': return '\uFEF7';
            case '\u0625': return '\uFEF9';
            case '\u0627': return '\uFEFB';
            default: return 0;
        }
    }

    private static String reshape(String word, boolean ligatures) {
        StringBuilder out = new StringBuilder(word.length());
        // Whether the character written last joins the one after it.
        boolean previousJoinsLeft = false;
        int length = word.length();
        for (int i = 0; i < length; i++) {
            char c = word.charAt(i);
            char[] current = row(c);
            if (current == null) {
                out.append(c);
                previousJoinsLeft = false;
                continue;
            }
            boolean joinedRight = previousJoinsLeft && current[FORMS] >= 2;
            char[] next = i + 1 < length ? row(word.charAt(i + 1)) : null;
            if (ligatures && c == LAM && next != null && lamAlef(next[0]) != 0) {
                char ligature = lamAlef(next[0]);
                out.append(joinedRight ? (char) (ligature + 1) : ligature);
                previousJoinsLeft = false;
                i++;
                continue;
            }
            boolean joinsLeft = current[FORMS] == 4 && next != null && next[FORMS] >= 2;
            int column = joinedRight ? (joinsLeft ? MEDIAL : FINAL) : (joinsLeft ? INITIAL : ISOLATED);
            out.append(current[column]);
            previousJoinsLeft = joinsLeft;
        }
        return out.toString();
    }
}
