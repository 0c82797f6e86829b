/*
 * Orders a list of items in place by insertion sort on rank or key, and searches a key-sorted list
 * for a key.
 */
package app.util;

import java.util.ArrayList;

public class SortUtils {

	/** 삽입정렬 코드 */
	public static boolean sortByKey(ArrayList<model.ArItem> list, int nOrder) {
		try {
			int nSize = list.size();
			for (int i = 1; i < nSize; i++) {
				model.ArItem current = list.get(i);

				int j;
				/** nOrder가 0이면 rank 기준, 아니면 key 기준으로 정렬한다. */
				if (nOrder == 0) {
					// Shifts while the previous rank is not <= the current one, so equal ranks
					// keep their order.
					for (j = i; j > 0 && !(list.get(j - 1).rank <= current.rank); j--) {
						list.set(j, list.get(j - 1));
					}
				}
				else {
					for (j = i; j > 0 && list.get(j - 1).key > current.key; j--) {
						list.set(j, list.get(j - 1));
					}
				}

				list.set(j, current);
			}
			return true;
		}
		catch (Exception ignored) {}
		return false;
	}

	/** 이진 검색코드 */
	public static int findIndexByKey(ArrayList<model.ArItem> list, int nKey) {
		int nIndex;

		if (list == null) {
			return -1;
		}

		int e;
		int s;

		try {

			int nSize = list.size();
			e = nSize - 1;
			s = 0;
			// Each miss moves s past the probed index or e before it, then probes their midpoint,
			// as in a binary search. The list must be sorted by key, for example by sortByKey with
			// nOrder other than 0.
			nIndex = (e + s) / 2;

			/** 아이템을 찾는다 */
			for (int k = 0; k < nSize; k++) {
				int nValue = list.get(nIndex).key;

				if (nValue == nKey) {
					break;
				}
				if (nValue > nKey) {
					nIndex--;
					e = nIndex;
				}
				else if (nValue < nKey) {
					nIndex++;
					s = nIndex;
				}
				nIndex = (s + e) / 2;
			}
		}
		catch (Exception ignored) {
			return -1;
		}

		// An empty list leaves s=0 and e=-1, so it returns -1 here.
		if (s > e) {
			return -1;
		}
		return nIndex;
	}
}
