package com.ixretia.tagphoto.mvp.model.api.service;

import com.ixretia.tagphoto.mvp.model.entity.AppConfig;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.ShareUrl;
import com.ixretia.tagphoto.mvp.model.entity.UploadSign;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.model.entity.VersionInfo;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The backend API. Paths are relative to the base URL, which must end with "/". Requests that act
 * for the signed-in user carry its token in the {@link #TOKEN_HEADER} header.
 */
public interface MainService {

    /**
     * Header that carries UserInfo.getToken().
     */
    String TOKEN_HEADER = "token";

    @GET("api/appConfig")
    Observable<BaseResponse<AppConfig>> appConfig();

    @GET("api/userInfo")
    Observable<BaseResponse<UserInfo>> userInfo();

    @POST("api/newUserBenefit")
    Observable<BaseResponse<Void>> newUserBenefit();

    @GET("api/checkVersion")
    Observable<BaseResponse<VersionInfo>> checkVersion(@Query("platform") String platform,
                                                      @Query("ver") String ver);

    @FormUrlEncoded
    @POST("api/loginCaptcha")
    Observable<BaseResponse<Void>> loginCaptcha(@Field("phone") String phone);

    @POST("api/login")
    Observable<BaseResponse<UserInfo>> login(@Body LoginRequest request);

    @FormUrlEncoded
    @POST("api/checkPhone")
    Observable<BaseResponse<Boolean>> checkPhone(@Field("phone") String phone, @Field("code") String code);

    @POST("api/modifyPhone")
    Observable<BaseResponse<Void>> modifyPhone(@Body ModifyPhoneRequest request);

    @POST("api/modifyUser")
    Observable<BaseResponse<Void>> modifyUser(@Body ModifyUserRequest request);

    @FormUrlEncoded
    @POST("api/uploadSign")
    Observable<BaseResponse<UploadSign>> uploadSign(@Field("filename") String filename);

    /**
     * Form upload to the root of the host from uploadSign (a Retrofit built on that host).
     */
    @Multipart
    @POST("/")
    Call<Void> uploadSingleImg(@Part("key") RequestBody key,
                               @Part("policy") RequestBody policy,
                               @Part("OSSAccessKeyId") RequestBody accessKeyId,
                               @Part("success_action_status") RequestBody status,
                               @Part("signature") RequestBody signature,
                               @Part MultipartBody.Part file);

    @POST("api/feedback")
    Observable<BaseResponse<String>> feedback(@Body FeedbackRequest request);

    @POST("api/share")
    Observable<BaseResponse<ShareUrl>> share(@Body ShareRequest request);

    /**
     * data is the JSON text of a WeChat Pay order (appid, partnerid, prepayid, noncestr, timestamp,
     * package, sign).
     */
    @POST("api/wxPay")
    Observable<BaseResponse<String>> wxPay();

    /**
     * data is an Alipay order string for PayTask.payV2.
     */
    @POST("api/aliPay")
    Observable<BaseResponse<String>> aliPay();

    class LoginRequest {
        private final String phone;
        private final String code;
        private final String mac;

        public LoginRequest(String phone, String code, String mac) {
            this.phone = phone;
            this.code = code;
            this.mac = mac;
        }
    }

    /**
     * The new phone, the code accepted by checkPhone for the current phone, and the new phone's
     * code.
     */
    class ModifyPhoneRequest {
        private final String phone;
        private final String checkCaptcha;
        private final String code;

        public ModifyPhoneRequest(String phone, String checkCaptcha, String code) {
            this.phone = phone;
            this.checkCaptcha = checkCaptcha;
            this.code = code;
        }
    }

    class ModifyUserRequest {
        private final String name;
        private final String avatar;

        public ModifyUserRequest(String name, String avatar) {
            this.name = name;
            this.avatar = avatar;
        }
    }

    class FeedbackRequest {
        private final String userId;
        private final String content;

        public FeedbackRequest(String userId, String content) {
            this.userId = userId;
            this.content = content;
        }
    }

    /**
     * lock and showInfo are 1 or 0, days is how long the link lives, photos is a JSON array of
     * {url, desc, tags}.
     */
    class ShareRequest {
        private final int lock;
        private final int showInfo;
        private final int days;
        private final String photos;
        private final String text;

        public ShareRequest(int lock, int showInfo, int days, String photos, String text) {
            this.lock = lock;
            this.showInfo = showInfo;
            this.days = days;
            this.photos = photos;
            this.text = text;
        }
    }
}
