package com.syletia.vimomodule.resourceManager;

import com.syletia.vimomodule.VimoModuleInfo;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.util.CGSize;

import java.io.File;

/** The bundled images that stand in for media: the no-media image of a clip whose file is gone. */
public class ImageAssetManager {

    /** Size of image/no_media.png. */
    public static final CGSize ASSET_NO_MEDIA_IMAGE_SIZE = CGSize.CGSizeMake(1280, 720);

    static final String NO_MEDIA_IMAGE_ASSET = "image/no_media.png";

    private static ImageAssetManager gInstance = null;

    public static synchronized ImageAssetManager shared() {
        if (gInstance == null)
            gInstance = new ImageAssetManager();
        return gInstance;
    }

    /** Copies the no-media image into the files dir, where clips can decode it as a file. */
    public void setup() {
        String path = getNoMediaImagePath();
        if (!new File(path).exists())
            FileUtil.copyAssetToLocal(VimoModuleInfo.context, NO_MEDIA_IMAGE_ASSET, path);
    }

    public String getNoMediaImagePath() {
        return VimoModuleInfo.context.getFilesDir() + File.separator + NO_MEDIA_IMAGE_ASSET;
    }
}
