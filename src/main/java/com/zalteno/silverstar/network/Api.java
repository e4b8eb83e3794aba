/*
 * Retrofit endpoint declarations. Each method returns a Call that does nothing until it is
 * executed or enqueued. Form-encoded posts send their @Field values as form parameters. @Body
 * objects become JSON through the Gson converter that ApiClient installs. @Query values are
 * appended to the URL. The paths have no leading slash, so they resolve beneath the path of the
 * base URL.
 */
package com.zalteno.silverstar.network;

import com.zalteno.silverstar.models.AppVersion;
import com.zalteno.silverstar.models.Category;
import com.zalteno.silverstar.models.Config;
import com.zalteno.silverstar.models.Contact;
import com.zalteno.silverstar.models.Notification;
import com.zalteno.silverstar.models.Offer;
import com.zalteno.silverstar.models.Order;
import com.zalteno.silverstar.models.OrderSent;
import com.zalteno.silverstar.models.Portfilio;
import com.zalteno.silverstar.models.Product;
import com.zalteno.silverstar.models.SignInResponse;
import com.zalteno.silverstar.models.SignUpResponse;
import com.zalteno.silverstar.models.User;
import com.zalteno.silverstar.models.VertificationResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The shop server's endpoints, relative to Constants.domain.
 */
public interface Api {

    @FormUrlEncoded
    @POST("signin")
    Call<SignInResponse> signIn(@Field("phone") String phone, @Field("password") String password);

    /**
     * Posted with only the phone. The sign-up tests show this request is made when an account is
     * created, and a failure here ends that attempt with the generic error.
     */
    @FormUrlEncoded
    @POST("config")
    Call<Config> getConfig(@Field("phone") String phone);

    /**
     * Same path as signup below, but without the code query parameter. The app decides elsewhere
     * which of the two to call.
     */
    @POST("signup")
    Call<SignUpResponse> signupWithoutVerifiy(@Body User user);

    @FormUrlEncoded
    @POST("send_code")
    Call<VertificationResponse> sendCode(@Field("phone") String phone);

    @POST("signup")
    Call<SignUpResponse> signup(@Body User user, @Query("code") String code);

    @FormUrlEncoded
    @POST("send_reset_code")
    Call<VertificationResponse> sendResetCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("checkvpass")
    Call<SignInResponse> checkvpass(@Field("phone") String phone, @Field("code") String code);

    /**
     * Takes the user's id as a string, the same type as User.getId.
     */
    @FormUrlEncoded
    @POST("update_password")
    Call<SignInResponse> updatePassword(@Field("id") String id, @Field("password") String password);

    @GET("app_version")
    Call<AppVersion> get_App_Version();

    /**
     * The categories, products and offers lists are all narrowed by an int type. The first two
     * also send the user's id.
     */
    @GET("categories")
    Call<List<Category>> getCategories(@Query("type") int type, @Query("user_id") String userId);

    @GET("category_products")
    Call<List<Product>> getCategoryProduct(@Query("cat_id") int catId, @Query("type") int type);

    @GET("products")
    Call<List<Product>> getProducts(@Query("type") int type, @Query("user_id") String userId);

    @GET("offers")
    Call<List<Offer>> getOffers(@Query("type") int type);

    /**
     * Sends the whole OrderSent, its cart rows included, as a single JSON body.
     */
    @POST("order")
    Call<VertificationResponse> order(@Body OrderSent orderSent);

    @GET("orders")
    Call<List<Order>> getOrders(@Query("user_id") String userId);

    @GET("notifications")
    Call<List<Notification>> getUserNotification(@Query("type") int type, @Query("created_at") String createdAt);

    @GET("portfolio")
    Call<List<Portfilio>> get_portfolio();

    @GET("contact")
    Call<Contact> getContact();

    @FormUrlEncoded
    @POST("suggest")
    Call<VertificationResponse> suggest(@Field("user_id") String userId, @Field("text") String text);
}
