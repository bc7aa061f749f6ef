/*
 * Orders outline siblings case-insensitively by the string each element's public `getName` method
 * returns, using natural-order comparison on the lower-cased names. Pairs where either element has
 * no such method fall back to the standard viewer comparator.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class OutlineFunctionsSorter extends ViewerComparator {

	private NaturalOrderComparator comparator = new NaturalOrderComparator();

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {

		// `getMethods` lists public methods, inherited ones included, so any public `getName`
		// qualifies whatever its return type.
		boolean e1NamePresent = Arrays.stream(e1.getClass().getMethods())
				.filter(m -> m.getName().equals("getName")).findFirst().isPresent();
		boolean e2NamePresent = Arrays.stream(e2.getClass().getMethods())
				.filter(m -> m.getName().equals("getName")).findFirst().isPresent();

		// Both elements must expose `getName`; otherwise the default label-based ordering of
		// `ViewerComparator` applies.
		if (!(e1NamePresent && e2NamePresent)) {
			return super.compare(viewer, e1, e2);
		}

		try {
			Method m1 = e1.getClass().getMethod("getName");
			String n1 = (String) m1.invoke(e1);

			Method m2 = e2.getClass().getMethod("getName");
			String n2 = (String) m2.invoke(e2);

			// Lower-casing with a fixed English locale makes the order ignore case and not depend
			// on the platform's default locale.
			return comparator.compare(n1.toLowerCase(Locale.ENGLISH),n2.toLowerCase(Locale.ENGLISH));

		} catch (NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Reached only when reflection fails; the stack trace has been printed and e1 is placed
		// before e2.
		return -1;

	}
}
