/*
 * Backs a locale set with the platform LocaleList; get, hashCode and toString pass straight
 * through to it.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

final class LocaleListImpl implements LocaleSetImpl {
	private final LocaleList list;

	LocaleListImpl(LocaleList list) {
		this.list = list;
	}

	@Override
	public Object unwrap() {
		return list;
	}

	@Override
	public Locale get(int index) {
		return list.get(index);
	}

	@Override
	public boolean equals(Object other) {
		// Equal only when the other set's unwrapped object equals this LocaleList.
		return list.equals(((LocaleSetImpl) other).unwrap());
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public String toString() {
		return list.toString();
	}
}
