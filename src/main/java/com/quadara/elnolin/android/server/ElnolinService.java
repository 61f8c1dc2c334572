/*
 * Declares the client's HTTP API as a Retrofit 1 interface: each method sends one POST to the path
 * in its annotation and returns at once, and the parsed DataResponse body, or an error, goes to
 * the given Callback. When the proxy comes from ServerManager.getService, its interceptor adds the
 * authorization, device and app headers to each request, so callers pass only the body or parts.
 * The methods return void, so results reach callers only through their callbacks.
 */
package com.quadara.elnolin.android.server;

import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.TypedMedia;
import com.quadara.elnolin.android.request.BindingAccountRequest;
import com.quadara.elnolin.android.request.CheckElnolinRegisterRequest;
import com.quadara.elnolin.android.request.CreateOrderRequest;
import com.quadara.elnolin.android.request.CreatePostRequest;
import com.quadara.elnolin.android.request.GetOrderDetailRequest;
import com.quadara.elnolin.android.request.GetPayHistoryRequest;
import com.quadara.elnolin.android.request.GetProductListRequest;
import com.quadara.elnolin.android.request.GetTransactionIdRequest;
import com.quadara.elnolin.android.request.GooglePayResultRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.RegisterUserRequest;
import com.quadara.elnolin.android.request.SMSVerificationRequest;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.PhoneVerification;
import com.quadara.elnolin.commons.http.entity.SocialLogin;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface ElnolinService {

    @POST("/account/yoRegister")
    void registerUser(@Body RegisterUserRequest.Request request,
                      Callback<DataResponse<RegisterUserRequest.Response>> callback);

    /**
     * The fixed JSON content and accept types apply to login alone, and the temp argument goes out
     * as X-abn-temp on top of the headers the interceptor adds.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/account/login")
    void loginUser(@Header("X-abn-temp") String temp,
                   @Body LoginRequest.Request request,
                   Callback<DataResponse<LoginRequest.Response>> callback);

    @POST("/socialLogin")
    void checkSocialId(@Body SocialLogin.Request request,
                       Callback<DataResponse<SocialLogin.Response>> callback);

    @POST("/verification/sms/generate")
    void sendSMSVerification(@Body PhoneVerification.GenerateRequest request,
                             Callback<DataResponse<PhoneVerification.GenerateResponse>> callback);

    @POST("/verification/sms/validate")
    void verifySMS(@Body SMSVerificationRequest.Request request,
                   Callback<DataResponse<PhoneVerification.ValidateResponse>> callback);

    /**
     * The result is a bare string wrapped in DataResponse rather than a nested response class.
     */
    @POST("/api/transaction")
    void getTransactionId(@Body GetTransactionIdRequest.Request request,
                   Callback<DataResponse<String>> callback);

    @POST("/api/history")
    void getPayHistory(@Body GetPayHistoryRequest.Request request,
                          Callback<DataResponse<GetPayHistoryRequest.Response>> callback);

    @Multipart
    @POST("/p/v2/api/timeline/add")
    void addPost(@Part("image1") final TypedMedia image1,
                 @Part("image2") final TypedMedia image2,
                 @Part("image3") final TypedMedia image3,
                 @Part("image4") final TypedMedia image4,
                 @Part("post") final CreatePostRequest.Request postMeta,
                 Callback<DataResponse<CreatePostRequest.Response>> callback);

    /**
     * Takes no request object, so only the headers the interceptor adds go with this POST.
     */
    @POST("/config")
    void getSdkConfig(Callback<DataResponse<ApplicationConfig>> callback);

    @POST("/product/getList")
    void getProductList(@Body GetProductListRequest.Request request,
                        Callback<DataResponse<GetProductListRequest.Response>> callback);

    @POST("/order/create")
    void createProductOder(@Body CreateOrderRequest.Request request,
                           Callback<DataResponse<CreateOrderRequest.Response>> callback);

    @POST("/account/checkYoRegister")
    void checkElnolinRegister(@Body CheckElnolinRegisterRequest.Request request,
                            Callback<DataResponse<CheckElnolinRegisterRequest.Response>> callback);

    /**
     * Binding reuses the login response type, so callers can handle its result the same way as a
     * login result.
     */
    @POST("/account/bind")
    void bindingAccount(@Body BindingAccountRequest.Request request,
                        Callback<DataResponse<LoginRequest.Response>> callback);

    @POST("/order/detail")
    void getOrderDetail(@Body GetOrderDetailRequest.Request request,
                        Callback<DataResponse<GetOrderDetailRequest.Response>> callback);

    /**
     * Sends a store payment result for an order and gets back its own response type.
     */
    @POST("/order/googlepay")
    void googlePayResult(@Body GooglePayResultRequest.Request request,
                         Callback<DataResponse<GooglePayResultRequest.Response>> callback);
}
