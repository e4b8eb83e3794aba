/*
 * Checks a verification code against the server for the current user's phone and, on success,
 * opens the new-password screen. One click handler disables the save button and sends the phone
 * and the trimmed code through the Retrofit API in the background. Both callbacks re-enable the
 * button. A positive response code replaces the shared current user with the one returned, so the
 * next screen sees that user.
 */
package com.zalteno.silverstar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.models.SignInResponse;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterCode extends AppCompatActivity {
    EditText code;
    Button save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code);
        code=findViewById(R.id.code);
        save=findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot queue parallel checks. Both
                // callbacks turn it back on.
                save.setEnabled(false);
                Api api= ApiClient.getApiClient().create(Api.class);
                // State must already hold a current user from an earlier screen. The code is
                // trimmed so stray spaces do not make it fail.
                api.checkvpass(State.getCurrentUser().getPhone(),code.getText().toString().trim())
                        .enqueue(new Callback<SignInResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<SignInResponse> call, @NonNull Response<SignInResponse> response) {
                                save.setEnabled(true);


                                // A missing body, as Retrofit gives for a non-2xx response, and a
                                // code of zero or below are both treated as a wrong code.
                                if(response.body() != null && response.body().getCode()>0){
                                   State.setCurrentUser(response.body().getUser());

                                        Intent intent=new Intent(getApplicationContext(),NewPassword.class);
                                        startActivity(intent);

                                }
                                else {
                                    Toast.makeText(EnterCode.this,"كود تفعيل خاطئ",Toast.LENGTH_SHORT).show();

                                }

                            }

                            @Override
                            public void onFailure(@NonNull Call<SignInResponse> call, @NonNull Throwable t) {
                                // Reached on transport failures such as no connection or a body
                                // that cannot be parsed. The button is re-enabled so the user can
                                // retry.
                                Toast.makeText(EnterCode.this,"حدث خطأ أثناء الاتصال بالانترنت",Toast.LENGTH_SHORT).show();

                                save.setEnabled(true);

                            }
                        });
            }
        });






    }
}
