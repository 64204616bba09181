package com.syletia.vimoutil.util;

public class RectUtil {
    /** The content's aspect, scaled to cover the target and centred in it. */
    public static CGRect rectAspectFill(CGRect target, CGSize content) {
        return aspectRect(target, content, true);
    }

    /** The content's aspect, scaled to fit inside the target and centred in it. */
    public static CGRect rectAspectFit(CGRect target, CGSize content) {
        return aspectRect(target, content, false);
    }

    private static CGRect aspectRect(CGRect target, CGSize content, boolean fill) {
        if (content == null || content.width <= 0 || content.height <= 0)
            return target.copy();
        float scaleX = target.size.width / content.width;
        float scaleY = target.size.height / content.height;
        float scale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        float width = content.width * scale;
        float height = content.height * scale;
        return CGRect.New(target.origin.x + (target.size.width - width) / 2,
                target.origin.y + (target.size.height - height) / 2, width, height);
    }
}
