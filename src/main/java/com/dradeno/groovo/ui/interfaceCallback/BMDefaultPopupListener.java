/*
 * Declares one callback pair for a popup's OK and cancel buttons.
 */
package com.dradeno.groovo.ui.interfaceCallback;

public class BMDefaultPopupListener {
    public interface DefaultPopupListener {
        void onOkPopupButtonClickListener();

        void onCancelPopupButtonClickListener();
    }
}
