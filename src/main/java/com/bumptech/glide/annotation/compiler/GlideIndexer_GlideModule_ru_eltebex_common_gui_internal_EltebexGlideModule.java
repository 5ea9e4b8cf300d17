/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.bumptech.glide.annotation.compiler;

public class GlideIndexer_GlideModule_ru_eltebex_common_gui_internal_EltebexGlideModule {
}
