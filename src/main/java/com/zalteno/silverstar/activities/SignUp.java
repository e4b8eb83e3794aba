/*
 * Registers a new account from a form of name, phone, password, password confirmation and address.
 * A tap on create checks the fields locally, builds a User, stores it in State and hands it to
 * getConfig, which asks the server for a Config keyed by the phone number. That Config decides the
 * next step: an already-exists error, the PhoneVertification screen, or a direct sign-up request
 * whose success leads to SignIn. The create button is disabled while a tap is handled and
 * re-enabled on the validation, error and failure paths.
 */
package com.zalteno.silverstar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonParseException;
import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.helpers.PhoneHelper;
import com.zalteno.silverstar.models.Config;
import com.zalteno.silverstar.models.SignUpResponse;
import com.zalteno.silverstar.models.User;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class SignUp extends AppCompatActivity {
    /**
     * Views are bound once in onCreate; the create click handler and the network callbacks in
     * getConfig read them afterwards.
     */
    Button create, login;
    EditText name, phone, pass, cpass, address;
    TextView error;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        pass = findViewById(R.id.pass);
        error = findViewById(R.id.error);
        cpass = findViewById(R.id.cpass);
        address = findViewById(R.id.address);
        create = findViewById(R.id.create);
        progress = findViewById(R.id.progress);
        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SignIn on top without finishing this screen, so back returns to the form.
                Intent i = new Intent(getApplicationContext(), SignIn.class);
                startActivity(i);
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so repeated taps cannot start a second sign-up while this one is
                // being checked or is in flight; each rejecting branch below turns it back on.
                create.setEnabled(false);
                String phone_valid = "";
                // All five fields must be non-empty before anything else is checked; an empty one
                // shows the fill-in message in the error view.
                if (!name.getText().toString().isEmpty() & !address.getText().toString().isEmpty() & !cpass.getText().toString().isEmpty() & !pass.getText().toString().isEmpty() & !phone.getText().toString().isEmpty()) {
                    if (pass.getText().toString().equals(cpass.getText().toString())) {
                        // Length is counted on the untrimmed password, so "abc" (3) is rejected
                        // and "abcd" (4) passes.
                        if (pass.getText().toString().length() < 4) {
                            error.setVisibility(View.VISIBLE);
                            error.setText("كلمة المرور يجب أن تحتوي على أربعة محارف على الأقل");
                            create.setEnabled(true);
                        } else {

                            // The phone is trimmed before PhoneHelper.checkPhone sees it; when it
                            // is accepted, the value sent on is PhoneHelper.editphone of that
                            // trimmed text, not the raw input.
                            if (PhoneHelper.checkPhone(phone.getText().toString().trim())) {
                                phone_valid = PhoneHelper.editphone(phone.getText().toString().trim());
                                if (!pass.getText().toString().isEmpty() & !name.getText().toString().isEmpty() & !address.getText().toString().isEmpty() & !cpass.getText().toString().isEmpty() & !phone.getText().toString().isEmpty()) {

                                    progress.setVisibility(View.VISIBLE);
                                    // Name, password and address go into the User as typed; State
                                    // holds this user from here on, whether or not the server
                                    // later accepts the sign-up.
                                    User u = new User(name.getText().toString(), pass.getText().toString(), address.getText().toString(), 0, 0, 2, phone_valid, "");
                                    State.setCurrentUser(u);
                                    getConfig(u);
                                }
                            } else {

                                create.setEnabled(true);
                                error.setVisibility(View.VISIBLE);
                                error.setText("الرجاء إدخال رقم موبايل صالح");
                            }
                        }
                    } else {
                        create.setEnabled(true);
                        Toast.makeText(SignUp.this, "كلمتا المرور غير متطابقتين", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    create.setEnabled(true);
                    error.setVisibility(View.VISIBLE);
                    error.setText("الرجاء إملاء جميع الحقول");
                }
            }
        });
    }

    /**
     * Runs the server side of sign-up for u: fetches the Config for its phone, then picks the next
     * screen from that Config. The progress bar shown here is hidden in each callback before its
     * outcome is handled.
     */
    private void getConfig(User u) {
        progress.setVisibility(View.VISIBLE);
        ApiClient.getApiClient().create(Api.class).getConfig(u.getPhone()).enqueue(new Callback<Config>() {
            @Override
            public void onResponse(@EverythingIsNonNull Call<Config> call, @EverythingIsNonNull Response<Config> response) {
                progress.setVisibility(View.GONE);
                Config config = response.body();
                if (config != null) {
                    // A getExist value below 1 lets sign-up continue; 1 or more shows the
                    // already-exists message in the error view and re-enables the button.
                    if (config.getExist() < 1) {
                        // A positive getPhone_vertification opens PhoneVertification and closes
                        // this screen without sending u to the sign-up endpoint here; 0 or less
                        // registers u straight away.
                        if (config.getPhone_vertification() > 0) {
                            Intent i = new Intent(getApplicationContext(), PhoneVertification.class);
                            startActivity(i);
                            finish();
                        } else {
                            // Sends the same User u that passed the checks in the click handler;
                            // the code in the returned SignUpResponse decides the outcome.
                            ApiClient.getApiClient().create(Api.class).signupWithoutVerifiy(u).enqueue(new Callback<SignUpResponse>() {
                                @Override
                                public void onResponse(@EverythingIsNonNull Call<SignUpResponse> call, @EverythingIsNonNull Response<SignUpResponse> response) {
                                    progress.setVisibility(View.GONE);
                                    create.setEnabled(true);
                                    // An empty body, as Retrofit gives for a non-success HTTP
                                    // status, shows nothing; the button was already re-enabled
                                    // above.
                                    if (response.body() != null) {
                                        try {
                                            SignUpResponse res = response.body();
                                            // A positive code counts as success: the server
                                            // message is shown, SignIn opens and this screen
                                            // finishes so back does not return to the form;
                                            // otherwise only the message is shown and the form
                                            // keeps its input.
                                            if (res.getCode() > 0) {
                                                State.setCurrentUser(u);
                                                Toast.makeText(SignUp.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                                                Intent i = new Intent(getApplicationContext(), SignIn.class);
                                                startActivity(i);
                                                finish();
                                            } else {
                                                Toast.makeText(SignUp.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JsonParseException e) {
                                            // A JsonParseException while reading the response
                                            // falls back to a generic error toast.
                                            Toast.makeText(SignUp.this, "حدث خطأ ما", Toast.LENGTH_SHORT).show();
                                            progress.setVisibility(View.GONE);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                                    progress.setVisibility(View.GONE);
                                    create.setEnabled(true);
                                    Toast.makeText(SignUp.this, "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        progress.setVisibility(View.GONE);
                        create.setEnabled(true);
                        error.setVisibility(View.VISIBLE);
                        error.setText("المستخدم موجود مسبقا ");
                    }
                } else {
                    // No Config body, for example on a non-success HTTP status, leaves the user on
                    // the form with a generic error toast.
                    create.setEnabled(true);
                    Toast.makeText(SignUp.this, "حدث خطأ ما", Toast.LENGTH_SHORT).show();
                }
            }

            // Network-level failure of the Config request: the spinner is hidden and the button
            // re-enabled so create can be tapped again.
            @Override
            public void onFailure(Call<Config> call, Throwable t) {
                progress.setVisibility(View.GONE);
                create.setEnabled(true);
                Toast.makeText(SignUp.this, "" + call.request().body().toString(), Toast.LENGTH_SHORT).show();
            }
        });


    }
}
