package com.lib.art.gen.main.model.textToImage;

/** The JSON body of a text-to-image request. */
public class TextToImageRequest {
    public String prompt;
    public int n;
    public String size;
}
