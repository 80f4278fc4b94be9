/*
 * Orders File objects by their abstract path names through File.compareTo.
 */
package app.camera;

import java.io.File;
import java.util.Comparator;

/**
 * 檔案路徑排序<br>
 * 以檔案路徑的字串進行排序。
 */

public final class FileNameComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		return ((File) o1).compareTo((File) o2);
	}

}
