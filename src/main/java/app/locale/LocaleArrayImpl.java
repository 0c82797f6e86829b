/*
 * Implements LocaleSetImpl over a Locale array, with equality, hashing and text all delegated to
 * java.util.Arrays.
 */
package app.locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * Back end below API 24: a plain array of locales.
 */
final class LocaleArrayImpl implements LocaleSetImpl {
	private final Locale[] list;

	LocaleArrayImpl(Locale... list) {
		// The varargs array is stored as given, and unwrap hands out that same array.
		this.list = list;
	}

	@Override
	public Object unwrap() {
		return list;
	}

	@Override
	public Locale get(int index) {
		return list[index];
	}

	@Override
	public boolean equals(Object other) {
		// As LocaleListImpl: casts without checking and compares with the other set's array.
		return Arrays.equals(list, (Locale[]) ((LocaleSetImpl) other).unwrap());
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode matches Arrays.equals, so equal sets hash alike.
		return Arrays.hashCode(list);
	}

	@Override
	public String toString() {
		return Arrays.toString(list);
	}
}
