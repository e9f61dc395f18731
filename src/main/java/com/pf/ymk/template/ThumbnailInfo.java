package com.pf.ymk.template;

import java.util.Collection;

/**
 * The thumbnail of an ID-system element: stored like a texture.
 */
public class ThumbnailInfo extends TextureInfo {

    public ThumbnailInfo(String guid, Collection<String> thumbnails, String extraData) {
        super(guid, thumbnails, extraData);
    }
}
