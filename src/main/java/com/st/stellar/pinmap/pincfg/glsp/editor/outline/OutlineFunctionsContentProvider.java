/*
 * Supplies the outline tree of the pin-configuration editor to a JFace tree viewer. When the input
 * is a pinmap Package, the roots are the editor's categories for its pin configuration. Below them
 * the levels run peripheral family, peripheral, function, pin. getChildren, getParent and
 * hasChildren pick the level by the element's type and return null or false for anything else.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlineFunction;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheral;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheralFamily;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePin;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class OutlineFunctionsContentProvider implements ITreeContentProvider {

	   private PinCfgGLSPDiagramEditor editor;

	   public OutlineFunctionsContentProvider(PinCfgGLSPDiagramEditor editor) {
	      this.editor = editor;
	   }

	   @Override
	   public void dispose() {}

	   @Override
	   public Object[] getElements(Object inputElement) {
	      // The roots are read from the editor's pin configuration, not from the input itself; the
	      // input only has to be a Package, and any other input gives null.
	      if (inputElement instanceof com.st.stellar.pinmap.pinmapDsl.Package) {
	         return this.editor.getCategories(editor.getPinConfiguration()).toArray();
	      }
	      return null;
	   }

	   @Override
	   public Object[] getChildren(Object parentElement) {
	      if (parentElement instanceof OutlineFunction) {
	         OutlineFunction function = (OutlineFunction) parentElement;
	         // Pins are the leaves: an OutlinePin reaches no branch here and gets null.
	         return function.getPinsList().toArray();
	      }
	      else if (parentElement instanceof OutlinePeripheral) {
	         OutlinePeripheral peripheral = (OutlinePeripheral) parentElement;
	         return peripheral.getFunctionsList().toArray();
	      }
	      else if (parentElement instanceof OutlinePeripheralFamily) {
	    	  OutlinePeripheralFamily family = (OutlinePeripheralFamily) parentElement;
	    	  return family.getPeripheralList().toArray();
	      }
	      return null;
	   }




	   @Override
	   public Object getParent(Object element) {
		  if (element instanceof OutlinePeripheralFamily) {
	    	  // A family's parent is the Package, which is the tree input, so the upward walk ends
	    	  // there.
	    	  return ((OutlinePeripheralFamily) element).getPackage();
	    	  }
	      if (element instanceof OutlinePeripheral) {
	         return ((OutlinePeripheral) element).getParent();
	      }
	      if (element instanceof OutlineFunction) {
	         return ((OutlineFunction) element).getParent();
	      }
	      if (element instanceof OutlinePin) {
	         return ((OutlinePin) element).getParent();
	      }
	      return null;
	   }

	   @Override
	   public boolean hasChildren(Object element) {
		   // Each check mirrors getChildren, so an element whose child list is empty shows no
		   // expand arrow.
		   if(element instanceof OutlinePeripheralFamily) {
			   OutlinePeripheralFamily fam = (OutlinePeripheralFamily) element;
			   return !fam.getPeripheralList().isEmpty();
		   }
	      if (element instanceof OutlinePeripheral) {
	         OutlinePeripheral peripheral = (OutlinePeripheral) element;
	         return !peripheral.getFunctionsList().isEmpty();
	      }
	      if (element instanceof OutlineFunction) {
	         OutlineFunction function = (OutlineFunction) element;
	         return !function.getPinsList().isEmpty();
	      }
	      return false;
	   }
	}
