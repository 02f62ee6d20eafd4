/*
 * Empty Glide module; its annotation makes Glide's annotation processor generate the GlideApp
 * entry point this package uses.
 */
package com.dradeno.groovo.ui;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class BMAppGlideModule extends AppGlideModule {
}
