/*
 * Holds a locale set behind one type, choosing a LocaleList backing on API level N and up and an
 * array-backed one below it; equality, hashing and text all come from that backing.
 */
package app.locale;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleWrapper {

	private LocaleSetImpl impl;
	static {
		create();
	}

	private LocaleWrapper(LocaleSetImpl impl) {
		this.impl = impl;
	}

	public static LocaleWrapper create(Locale... locales) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return wrap(new LocaleList(locales));
		}
		return new LocaleWrapper(new LocaleArrayImpl(locales));
	}

	/**
	 * Splits a tag on "-" first, else on "_", into language, country and variant, using at most
	 * three parts: "en-US" gives Locale("en", "US") and "en_US_POSIX" keeps POSIX as the variant;
	 * a tag with neither separator becomes a language-only Locale.
	 */
	static Locale parseTag(String tag) {
		if (tag.contains("-")) {
			String[] tokens = tag.split("-",-1);
			if (tokens.length > 2)
				return new Locale(tokens[0], tokens[1], tokens[2]);
			if (tokens.length > 1)
				return new Locale(tokens[0], tokens[1]);
			
			if (tokens.length == 1)
				return new Locale(tokens[0]);

		} else if (tag.contains("_")) {
			String[] tokens = tag.split("_",-1);
			if (tokens.length > 2)
				return new Locale(tokens[0], tokens[1], tokens[2]);

			if (tokens.length > 1)
				return new Locale(tokens[0], tokens[1]);
			
			if (tokens.length == 1)
				return new Locale(tokens[0]);

		} else {
			return new Locale(tag);
		}
		
		throw new IllegalArgumentException("Can not parse language tag: ["
				+ tag + "]");
	}

	public static LocaleWrapper wrap(LocaleList list) {
		return new LocaleWrapper(new LocaleListImpl(list));
	}

	public Locale get(int index) {
		return impl.get(index);
	}

	@Override
	public boolean equals(Object other) {
		// Objects of any other type, including null, are never equal to a wrapper.
		if ((other instanceof LocaleWrapper))
			return impl.equals(((LocaleWrapper) other).impl);
		return false;
	}

	@Override
	public int hashCode() {
		return impl.hashCode();
	}

	@Override
	public String toString() {
		return impl.toString();
	}
}
