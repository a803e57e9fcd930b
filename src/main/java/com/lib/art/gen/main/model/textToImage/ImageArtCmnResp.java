package com.lib.art.gen.main.model.textToImage;

import java.util.ArrayList;

/** The image API's answer to a generation or variation request. */
public class ImageArtCmnResp {
    public long created;
    public ArrayList<ImageArtCmnData> data;
}
