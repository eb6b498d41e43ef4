/*
 * Interface for receiving a map of strings to integers together with a list of strings.
 */
package com.tortalor.ebssign.view.impl;

import java.util.HashMap;
import java.util.List;

public interface LetterRetrievalCallBackListener {

	void colleagueAlpha(HashMap<String, Integer> map, List<String> list);
}
