package com.lib.art.gen.main.model.textToImage;

/** One generated picture of the image API's answer. */
public class ImageArtCmnData {
    public String url;
}
