package com.jalvomex.vidmakeditor.trump.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * {@link com.bumptech.glide.module.AppGlideModule}的实现类，
 *
 * 通过此类可以对Glide的默认设置进行配置，例如缓存，默认图片格式等。
 */
@com.bumptech.glide.annotation.GlideModule
public final class GlideModule extends AppGlideModule {
}
