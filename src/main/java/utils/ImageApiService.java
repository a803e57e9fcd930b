/*
 * Retrofit calls to the image API, each taking the Authorization header value from its caller and
 * parsing the reply as ImageArtCmnResp. ImageFileUtils.getApi builds the implementation.
 */
package utils;

import com.lib.art.gen.main.model.textToImage.ImageArtCmnResp;
import com.lib.art.gen.main.model.textToImage.TextToImageRequest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The image API's two calls: pictures from a prompt, and variations of an uploaded PNG. */
public interface ImageApiService {

    /**
     * Sends the request object as the JSON body, through the Gson converter that getApi adds.
     */
    @POST("images/generations")
    Call<ImageArtCmnResp> generateImages(@Header("Authorization") String authorization,
                                         @Body TextToImageRequest request);

    /**
     * A multipart form: size and n go as text parts, and the image goes as the file part the
     * caller builds.
     */
    @Multipart
    @POST("images/variations")
    Call<ImageArtCmnResp> createImageVariation(@Header("Authorization") String authorization,
                                         @Part("size") RequestBody size,
                                         @Part("n") RequestBody n,
                                         @Part MultipartBody.Part image);
}
