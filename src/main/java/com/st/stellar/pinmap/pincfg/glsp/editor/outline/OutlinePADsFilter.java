/*
 * Hides outline tree elements whose pins do not match a pad-name filter string. For a function,
 * peripheral or peripheral family, select walks down to the contained pins and keeps the element
 * as soon as one pin's pad passes validPin, while a lone pin is tested directly. The filter text
 * and each pad name are normalized the same way before being compared as a whole. Every kept
 * element bumps a shared counter that only setFilterString resets, so the count covers selections
 * made since the filter was last set.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlineFunction;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheral;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheralFamily;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OutlinePADsFilter extends ViewerFilter {
    /**
     * Empty text turns filtering off: select and validPin then return true without counting
     * anything.
     */
    String filterString = "";
    /**
     * Grows on every kept element across all select calls. Read after the viewer refilters, it
     * counts elements kept since the last setFilterString.
     */
    int filteredItemsCount = 0;

    public void setFilterString(String filterString) {
        this.filterString = filterString;
        filteredItemsCount = 0;
    }

    public int getFilteredItemsCount() {
        return filteredItemsCount;
    }

    public boolean select(Viewer viewer, Object parentElement, Object element) {

        //filter empty
        if (filterString.length() < 1)
            return true;

        // A function with no pins never passes a non-empty filter, because the loop never runs and
        // valid stays false.
        if (element instanceof OutlineFunction) {

            OutlineFunction function = (OutlineFunction) element;
            List<OutlinePin> pins = function.getPinsList();
            boolean valid = false;
            int i = 0;
            // The !valid test stops the scan at the first matching pin.
            while (i < pins.size() && !valid) {

                OutlinePin pin = pins.get(i);

                Configuration cfgPad = pin.getPad();

                valid = valid || (validPin(cfgPad));


                i++;
            }
            if (valid) {
                filteredItemsCount++;
            }
            return valid;
        } else if (element instanceof OutlinePeripheral) {
            OutlinePeripheral peripheral = (OutlinePeripheral) element;
            List<OutlineFunction> functions = peripheral.getFunctionsList();

            boolean valid = false;
            int i = 0;
            // The break only leaves the pin loop. The outer !valid test then ends the function
            // loop, so a matching peripheral is counted once.
            while (i < functions.size() && !valid) {
                OutlineFunction itemFunction = functions.get(i);
                List<OutlinePin> pins = itemFunction.getPinsList();
                int j = 0;
                while (j < pins.size() && !valid) {
                    OutlinePin pin = pins.get(j);

                    Configuration cfgPad = pin.getPad();

                    if (validPin(cfgPad)) {
                        valid = true;
                        break;
                    }
                    j++;
                }
                i++;
            }

            if (valid) {
                filteredItemsCount++;
            }

            return valid;

        } else if (element instanceof OutlinePeripheralFamily) {
            OutlinePeripheralFamily fam = (OutlinePeripheralFamily) element;
            List<OutlinePeripheral> peripherals = fam.getPeripheralList();
            boolean valid = false;

            Iterator<OutlinePeripheral> iterator = peripherals.iterator();
            // Stops at the first peripheral that matches, so the family is counted once.
            while (iterator.hasNext() && !valid) {
                OutlinePeripheral outlinePeripheral = iterator.next();
                List<OutlineFunction> functions = outlinePeripheral.getFunctionsList();
                Iterator<OutlineFunction> iterFunction = functions.iterator();
                while (iterFunction.hasNext() && !valid) {
                    OutlineFunction itemFunction = iterFunction.next();
                    List<OutlinePin> pins = itemFunction.getPinsList();
                    Iterator<OutlinePin> iterPin = pins.iterator();
                    while (iterPin.hasNext() && !valid) {
                        OutlinePin pin = iterPin.next();

                        Configuration cfgPad = pin.getPad();

                        if (validPin(cfgPad)) {
                            valid = true;
                            break;
                        }

                    }
                }

                if (valid) {
                    filteredItemsCount++;
                }
            }


            return valid;

        } else if (element instanceof OutlinePin) {
            OutlinePin op = (OutlinePin) element;
            Configuration pad = op.getPad();


            boolean valid = validPin(pad);

            if (valid)
                filteredItemsCount++;


            return valid;

        }
        // Elements of any other type always stay visible and are never counted.
        return true;
    }

    /**
     * Returns true when the pad's normalized name equals the normalized filter. The pattern is
     * compiled again on every call, once per pin visited by select.
     */
    public boolean validPin(Configuration cfgPad) {

        //filter empty
        if (filterString.length() < 1)
            return true;

        Pattern pattern;


        //verify if is a pin name
        String pad = filterString.toLowerCase(Locale.ENGLISH);
        //remove P at first
        pad = pad.replaceFirst("^p", "");
        //remove brackets
        pad = pad.replace("[", "");
        pad = pad.replace("]", "");

        // ".*" is removed before "*" so that no stray "." is left, which no pad name holds.
        pad = pad.replace(".*", "");
        // Wildcards are dropped rather than expanded, so "pa1*" gives the same pattern "^a1$" as
        // "pa1".
        pad = pad.replace("*", "");

        // Anchored on both ends, so the pad name must match the whole cleaned filter; "pa1" gives
        // "^a1$", which matches pad "PA[1]" but not "PA10". Any other characters left in the
        // cleaned text are matched literally.
        String patPad = "^" + Pattern.quote(pad) + "$";

        pattern = Pattern.compile(patPad);

        //same normalization on the pad name
        String name = cfgPad.getName();
        // Example: pad "PA[1]" becomes "pa[1]", then "a[1]", and finally "a1" once the brackets
        // are removed. No "*" removal is applied to the name.
        name = name.toLowerCase(Locale.ENGLISH).replaceFirst("^p", "");
        name = name.replace("[", "");
        name = name.replace("]", "");

        Matcher matcher = pattern.matcher(name);

        // Because the pattern is anchored at both ends, find succeeds only when the whole name
        // matches.
        if (matcher.find()) {
            return true;
        }


        return false;
    }
}
