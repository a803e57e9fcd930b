package models;

/** The image API's error body: {"error": {"message", "type", "param", "code"}}. */
public class ImageArtResponseModel {
    public Error error;

    public static class Error {
        public String message;
        public String type;
        public String param;
        public String code;
    }
}
