/*
 * Prepares text with Arabic letters for display. reshape splits text into lines, lines into
 * whitespace-separated words, and mixed words into Arabic and non-Arabic runs. Each run, Arabic or
 * not, goes through ArabicReshaper, while words with no Arabic letters are kept unchanged. A
 * letter counts as Arabic only if it appears in the first column of ArabicReshaper.ARABIC_GLYPHS.
 */
package com.app.salattimes.arabicfont;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

public class ArabicUtilities {
	
	private final static String FONTS_LOCATION_PATH = "fonts/DejaVuSans.ttf";
	
	private static boolean isArabicCharacter(char c) {
		// Linear scan of the first column of ARABIC_GLYPHS, repeated for every character checked.
		for (int i = 0; i < ArabicReshaper.ARABIC_GLYPHS.length; ++i) {
			if (ArabicReshaper.ARABIC_GLYPHS[i][0] == c) {
				return true;
			}
		}
		return false;
	}

	private static String[] getWords(String s) {
		if (s != null) {
			// Splits on each single whitespace character, so repeated spaces give empty words: "a
			// b" gives [a, "", b]. split drops trailing empty strings.
			return s.split("\\s");
		} else {
			return new String[] {};
		}
	}
	
	public static boolean hasArabicLetters(String sentence) {
		for (int i = 0; i < sentence.length(); ++i) {
			if (isArabicCharacter(sentence.charAt(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An empty string counts as an Arabic word, since the loop never runs.
	 */
	public static boolean isArabicWord(String w) {
		for (int i = 0; i < w.length(); i++) {
			if (!isArabicCharacter(w.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Cuts a word where it switches between Arabic and non-Arabic letters. For "x1" followed by
	 * two Arabic letters: "x1" builds up, the first Arabic letter flushes it and starts a new run,
	 * the second joins that run, and the result is ["x1", the two Arabic letters].
	 */
	private static String[] getWordsFromMixedWord(String w) {
		ArrayList<String> al = new ArrayList<String>();
		String s = "";
		for (int i = 0; i < w.length(); ++i) {
			if (isArabicCharacter(w.charAt(i))) {
				if (!s.equals("") && !isArabicWord(s)) {
					al.add(s);
					s = "" + w.charAt(i);
				} else {
					s += w.charAt(i);
				}
			} else {
				if (!s.equals("") && isArabicWord(s)) {
					al.add(s);
					s = "" + w.charAt(i);
				} else {
					s += w.charAt(i);
				}
			}
		}
		// Flushes the final run, which the loop never adds itself.
		if (!s.equals("")) {
			al.add(s);
		}
		return al.toArray(new String[al.size()]);
	}
	
	/**
		 * Reshapes each line of the text separately; each line gets a trailing line break.
		 */
		public static String reshape(String s) {
			if (s == null) {
				return null;
			} else {
				StringBuffer reshaped = new StringBuffer();
				String[] lines = s.split("\n");
				for (int i = 0; i < lines.length; ++i) {
					reshaped.append(reshapeSentence(lines[i]));
					reshaped.append("\n");
				}

				return reshaped.toString();
			}
		}

		/**
		 * Reshapes the Arabic parts of each word of the sentence; other words are kept as they are.
		 */
		public static String reshapeSentence(String sentence) {
			String[] words = getWords(sentence);
			StringBuffer reshapedSentence = new StringBuffer("");

			for (int i = 0; i < words.length; ++i) {
				if (hasArabicLetters(words[i])) {
					if (isArabicWord(words[i])) {
						reshapedSentence.append(new ArabicReshaper(words[i], true).getReshapedWord());
						
					} else {
						String[] subwords = getWordsFromMixedWord(words[i]);
						for (int j = 0; j < subwords.length; ++j) {
							// Every run of a mixed word, including the non-Arabic ones, is passed
							// through the reshaper.
							reshapedSentence.append(new ArabicReshaper(subwords[j], true).getReshapedWord());
						}
					}
				} else {
					reshapedSentence.append(words[i]);
				}
				// Each word is followed by one space, including empty ones, so "a  b" becomes "a
				// b " and tabs turn into spaces.
				reshapedSentence.append(" ");
			}

			return reshapedSentence.toString();
		}
		
		public static TextView getArabicEnabledTextView(Context context, TextView textView) {
			// The font is loaded from assets again on every call; the TextView passed in is
			// changed in place and returned.
			Typeface font = Typeface.createFromAsset(context.getAssets(), FONTS_LOCATION_PATH);
			textView.setTypeface(font);
			textView.setGravity(Gravity.RIGHT);
			return textView;
		}
	

}
