/*
 * Finishes sign-up for the user that State holds by checking a code sent to that user's phone.
 * When the screen opens, it asks the server to send a code to the phone. A response to that
 * request does nothing, and a failure shows a toast. Tapping verify sends the user and the trimmed
 * code to signup. A positive code in the body shows the server's message and replaces this screen
 * with SignIn; anything else shows a toast and leaves the screen open.
 */
package com.zalteno.silverstar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.models.SignUpResponse;
import com.zalteno.silverstar.models.User;
import com.zalteno.silverstar.models.VertificationResponse;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Phone verification for the pending user that SignUp stored in State: the server sends a code to
 * that phone, and the typed code is sent with the user to create the account.
 */
public class PhoneVertification extends AppCompatActivity {
    EditText code;
    Button verify;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_vertification);
        code = findViewById(R.id.code);
        verify = findViewById(R.id.verify);
        progress = findViewById(R.id.progress);
        // State must already hold a user here, because the phone and the whole object are what the
        // two calls send.
        User user = State.getCurrentUser();
        Api api = ApiClient.getApiClient().create(Api.class);
        // This runs on every creation of the screen, so recreating it, for example by rotating,
        // asks for another code.
        api.sendCode(user.getPhone()).enqueue(new Callback<VertificationResponse>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<VertificationResponse> call, Response<VertificationResponse> response) {
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<VertificationResponse> call, Throwable t) {
                Toast.makeText(PhoneVertification.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
        verify.setOnClickListener(v -> {
            // The button stays disabled until a callback runs, so a second tap cannot send a
            // second signup while one is pending; both callbacks enable it again.
            verify.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            api.signup(user, code.getText().toString().trim()).enqueue(new Callback<SignUpResponse>() {
                @EverythingIsNonNull
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    progress.setVisibility(View.GONE);
                    verify.setEnabled(true);
                    // A null body, as Retrofit gives for an HTTP error status, or a code of zero
                    // or below, takes the wrong-code branch.
                    if (response.body() != null && response.body().getCode() > 0) {
                        Toast.makeText(PhoneVertification.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), SignIn.class));
                        // finish removes this screen, so Back from SignIn does not return to
                        // verification.
                        finish();
                    } else {
                        Toast.makeText(PhoneVertification.this, "كود تفعيل خاطئ", Toast.LENGTH_SHORT).show();
                    }
                }

                @EverythingIsNonNull
                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    verify.setEnabled(true);
                    Toast.makeText(PhoneVertification.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
