package com.mivorio.dev623844.app716396;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void a(GlideBuilder builder) {
        // Decodes as ARGB_8888: full colour, four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
