/*
 * Filters outline tree elements (pin functions, peripherals, peripheral families and pins) by a
 * case-insensitive wildcard pattern and counts the elements it accepts. setFilterString stores the
 * pattern and resets the count. The viewer then calls select for each element, which tests the
 * element's own name and the names related to it through wildcardMatch. A parent passes when any
 * name below it matches, and a pin passes when any name above it matches.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlineFunction;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheral;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheralFamily;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OutlineStringFilter extends ViewerFilter {
	String patternString = "";
	/**
	 * Number of select calls accepted since the last setFilterString; calls made with an empty
	 * pattern are not counted.
	 */
	int filteredItemsCount = 0;

	public void setFilterString(String filter) {
		this.patternString = filter;
		filteredItemsCount = 0;
	}

	public int getFilteredItemsCount() {
		return filteredItemsCount;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// A null or empty pattern accepts everything and leaves the count unchanged.
		if (patternString == null || patternString.isEmpty())
			return true;
		boolean valid = false;
		if (element instanceof OutlineFunction function) {
			// A function matches on its own name or on any of its pads' names, and the loop stops
			// at the first hit.
			List<OutlinePin> pins = function.getPinsList();
			// Check function name
			valid = wildcardMatch(function.getName());

			// Check also pin names
			for (int j = 0; j < pins.size() && !valid; j++) {
				OutlinePin pin = pins.get(j);
				valid |= wildcardMatch(pin.getPad().getName());
			}
			if (valid)
				filteredItemsCount++;
			return valid;
		} else if (element instanceof OutlinePeripheral peripheral) {
			// Unlike the function case, these loops have no early exit, and the first call builds
			// the peripheral's functions and pins.
			valid = wildcardMatch(peripheral.getName());
			List<OutlineFunction> functions = peripheral.getFunctionsList();
			for (OutlineFunction f : functions) {
				valid |= wildcardMatch(f.getName());
				for (OutlinePin pin : f.getPinsList()) {
					valid |= wildcardMatch(pin.getPad().getName());
				}
			}

			if (valid)
				filteredItemsCount++;
			return valid;
		} else if (element instanceof OutlinePeripheralFamily fam) {
			valid = wildcardMatch(fam.getName());
			List<OutlinePeripheral> peripherals = fam.getPeripheralList();
			for (OutlinePeripheral p : peripherals) {
				valid |= wildcardMatch(p.getName());
				List<OutlineFunction> functions = p.getFunctionsList();
				for (OutlineFunction f : functions) {
					valid |= wildcardMatch(f.getName());
					for (OutlinePin pin : f.getPinsList()) {
						valid |= wildcardMatch(pin.getPad().getName());
					}
				}
			}
			if (valid)
				filteredItemsCount++;
			return valid;
		} else if (element instanceof OutlinePin op) {
			// A pin matches upward: on its pad name, then on its function, peripheral and family
			// names.
			Configuration pad = op.getPad();
			valid = wildcardMatch(pad.getName());
			// Check function Name
			valid |= wildcardMatch(op.getParent().getName());
			// Check Peripheral Name
			valid |= wildcardMatch(op.getParent().getParent().getName());
			// Check peripheral family
			valid |= wildcardMatch(op.getParent().getParent().getParent().getName());
			if (valid)
				filteredItemsCount++;
			return valid;
		}

		// Elements of any other type always pass and are not counted.
		return true;
	}

	private boolean wildcardMatch(String text) {
		// Characters other than the wildcards and those of names are escaped, so they match
		// literally.
		String pattern = this.patternString.replaceAll("[^*?\\w]", "\\\\$0");
		// Every character except '*', '?' and word characters is now backslash-escaped, and the
		// pattern is wrapped as ^*...*$. For example "gp?o" becomes "^*gp?o*$", and after the
		// replacements below it becomes the regex "^.*?gp.?o.*?$". That regex matches "pa_gpio_3",
		// so in effect the pattern is searched for as a substring, since matches() needs the whole
		// text.
		if (!pattern.startsWith("*")) {
			pattern = "^" + "*"+pattern;
		}
		if (!pattern.endsWith("*") ) {
			pattern = pattern + "*" ;
		}
		// The previous step always leaves a trailing '*', so '$' is always appended here.
		if(!pattern.endsWith("$"))
		{
			pattern = pattern+"$";
		}

		// Lowercasing both sides makes the match case-insensitive, and Locale.ENGLISH keeps the
		// result independent of the default locale.
		String lowerText = text.toLowerCase(Locale.ENGLISH);
		String lowerPattern = pattern.toLowerCase(Locale.ENGLISH);

		// "?" becomes ".?", so it matches zero or one character rather than exactly one.
		String regex = lowerPattern.replace("?", ".?")
				.replace("*", ".*?");

		return lowerText.matches(regex);

	}
}
