/*
 * Common view over a locale store: indexed lookup plus access to its raw backing object.
 */
package app.locale;

import java.util.Locale;

abstract interface LocaleSetImpl {
	public abstract Object unwrap();
	public abstract Locale get(int index);
}
