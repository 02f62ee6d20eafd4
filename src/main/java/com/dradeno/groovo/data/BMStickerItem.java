/*
 * Serializable pair of an int image value and a title, read back through getPhoto and getName.
 */
package com.dradeno.groovo.data;

import java.io.Serializable;

public class BMStickerItem implements Serializable {

    int image;
    String title;

    public BMStickerItem(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public int getPhoto() {
        return image;
    }
}
