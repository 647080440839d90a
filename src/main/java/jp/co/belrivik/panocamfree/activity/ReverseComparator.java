package jp.co.belrivik.panocamfree.activity;

import java.util.Comparator;

/**
 * Sorts names largest first, so the newest dated folder (yyyy-MM-dd_HH-mm) leads the list.
 */
public class ReverseComparator implements Comparator<String> {
	/**
	 * Swapping the operands reverses natural order, so later names come first.
	 */
	public int compare(String a, String b) {
		return b.compareTo(a);
	}
}
