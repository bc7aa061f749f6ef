/*
 * Declares an empty class with no fields or methods.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

public class ResetSelection {
}
