/*
 * Declares media callbacks for an int duration update and for preparation.
 */
package com.dradeno.groovo.ui.interfaceCallback;

public class BMMediaPlayInterface {
    public interface OnMediaListener {
        public void onDurationCallback(int current);

        public void onPrepareCallback();
    }

}
