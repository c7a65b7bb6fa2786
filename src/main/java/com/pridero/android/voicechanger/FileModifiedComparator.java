package com.pridero.android.voicechanger;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files by last modified time, newest first.
 */

class FileModifiedComparator implements Comparator<File> {
	@Override
	public int compare(File lhs, File rhs) {
		// Negation gives descending order: times 2000 and 1000 yield -1, so the newer file sorts
		// first.
		return -Long.valueOf(lhs.lastModified()).compareTo(Long.valueOf(rhs.lastModified()));
	}
}
