/*
 * Retrofit endpoint that POSTs one file's bytes to api/v2/uploads.json, with its filename as a
 * query parameter.
 */
package feedback

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ZendeskUploadService {
    @POST("api/v2/uploads.json")
    fun uploadAttachment(
        @Query("filename") filename: String,
        @Body data: RequestBody
    ): Call<ResponseBody>
}
