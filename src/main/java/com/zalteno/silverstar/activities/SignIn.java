/*
 * Signs a user in by phone and password, or starts a password reset. On creation, a user found in
 * the "users" preferences goes into State, and the screen opens home without ever showing its own
 * layout. Otherwise, login checks that both fields are filled and that the phone passes
 * PhoneHelper.checkPhone, then sends the normalized phone with the password. On a positive
 * response code, it saves the returned user to preferences and State and opens home. Forgot sends
 * a reset code; if the server accepts the phone, it puts a user holding only that phone into State
 * and opens EnterCode.
 */
package com.zalteno.silverstar.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.helpers.PhoneHelper;
import com.zalteno.silverstar.models.SignInResponse;
import com.zalteno.silverstar.models.User;
import com.zalteno.silverstar.models.VertificationResponse;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Sign-in screen. A user saved by an earlier sign-in goes straight to HomeActivity. Otherwise the
 * phone is checked and normalized as SignUp does, and the server's answer decides.
 */
public class SignIn extends AppCompatActivity {
    EditText phone, pass;
    Button login, signup, forgot;
    TextView error;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before setContentView, so a saved user never sees the sign-in layout;
        // the return also skips binding the views, which stay null.
        User saved = savedUser(this);
        if (saved != null) {
            State.setCurrentUser(saved);
            openHome();
            return;
        }
        setContentView(R.layout.activity_sign_in);
        phone = findViewById(R.id.phone);
        pass = findViewById(R.id.pass);
        login = findViewById(R.id.login);
        signup = findViewById(R.id.signup);
        forgot = findViewById(R.id.forgot);
        error = findViewById(R.id.error);
        progress = findViewById(R.id.progress);

        // Sign-up opens on top of this screen without finishing it.
        signup.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), SignUp.class)));
        login.setOnClickListener(v -> signIn());
        forgot.setOnClickListener(v -> sendResetCode());
    }

    /**
     * The user that an earlier sign-in saved in the "users" preferences, or null when none is saved.
     */
    public static User savedUser(Context context) {
        SharedPreferences users = context.getSharedPreferences("users", MODE_PRIVATE);
        // The stored id marks whether a user is saved: a missing id reads as "-1", the same as a
        // stored "-1", and both return null.
        if (users.getString("id", "-1").equals("-1")) {
            return null;
        }
        // Missing keys fall back to empty strings and -1, so an incomplete record still yields a
        // User instead of failing.
        User user = new User(users.getString("name", ""), users.getString("password", ""),
                users.getString("address", ""), users.getInt("is_verified", -1),
                users.getInt("sms_verified", -1), users.getInt("type", -1),
                users.getString("phone", ""), users.getString("created_at", ""));
        // The id is not a constructor argument, so it is set afterwards.
        user.setId(users.getString("id", "-1"));
        return user;
    }

    private void signIn() {
        String number = phone.getText().toString().trim();
        String password = pass.getText().toString();
        // The phone is trimmed but the password is taken as typed, so leading or trailing spaces
        // in a password count.
        if (number.isEmpty() || password.isEmpty()) {
            showError("الرجاء إملاء جميع الحقول");
            return;
        }
        if (!PhoneHelper.checkPhone(number)) {
            showError("الرجاء إدخال رقم موبايل صالح");
            return;
        }
        login.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        // The server gets PhoneHelper.editphone's form of the number, not the raw text.
        ApiClient.getApiClient().create(Api.class).signIn(PhoneHelper.editphone(number), password).enqueue(new Callback<SignInResponse>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                progress.setVisibility(View.GONE);
                login.setEnabled(true);
                if (response.body() != null && response.body().getCode() > 0) {
                    User user = response.body().getUser();
                    // Each key that savedUser reads is written here in one apply, so the next
                    // launch restores this user; apply writes to disk asynchronously.
                    getSharedPreferences("users", MODE_PRIVATE).edit()
                            .putString("id", user.getId())
                            .putString("name", user.getName())
                            .putString("password", user.getPassword())
                            .putString("address", user.getAddress())
                            .putInt("is_verified", user.getIs_verified())
                            .putInt("sms_verified", user.getSms_verified())
                            .putInt("type", user.getType())
                            .putString("phone", user.getPhone())
                            .putString("created_at", user.getCreated_at())
                            .apply();
                    State.setCurrentUser(user);
                    // openHome finishes this screen, so Back from home does not return here.
                    openHome();
                } else {
                    showError("رقم الموبايل أو كلمة المرور غير صحيحة");
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<SignInResponse> call, Throwable t) {
                progress.setVisibility(View.GONE);
                login.setEnabled(true);
                Toast.makeText(SignIn.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to send a reset code to the typed phone, then lets EnterCode check it for
     * the user that State now holds.
     */
    private void sendResetCode() {
        String number = phone.getText().toString().trim();
        if (!PhoneHelper.checkPhone(number)) {
            showError("الرجاء إدخال رقم موبايل صالح");
            return;
        }
        String phone_valid = PhoneHelper.editphone(number);
        ApiClient.getApiClient().create(Api.class).sendResetCode(phone_valid).enqueue(new Callback<VertificationResponse>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<VertificationResponse> call, Response<VertificationResponse> response) {
                // This is the same success rule as sign-in: a non-null body whose code is above
                // zero.
                if (response.body() != null && response.body().getCode() > 0) {
                    // Only the phone carries data; the other fields are empty strings and zeros.
                    // This replaces any user State already held.
                    State.setCurrentUser(new User("", "", "", 0, 0, 0, phone_valid, ""));
                    // Unlike openHome, this does not finish the screen, so Back from EnterCode
                    // returns here.
                    startActivity(new Intent(getApplicationContext(), EnterCode.class));
                } else {
                    showError("رقم الموبايل غير مسجل");
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<VertificationResponse> call, Throwable t) {
                Toast.makeText(SignIn.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * After the first error the error view stays visible; each later call only replaces its text.
     */
    private void showError(String message) {
        error.setVisibility(View.VISIBLE);
        error.setText(message);
    }

    private void openHome() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }
}
