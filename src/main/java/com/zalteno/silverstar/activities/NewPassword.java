/*
 * Lets a user who passed code verification set a new password. The save button checks that the
 * field is not blank and matches the confirmation, then sends the password with the current user's
 * id through the API. On a positive response code, the returned user replaces the one in State and
 * the sign-in screen opens. Each failure path re-enables the button and shows a toast.
 */
package com.zalteno.silverstar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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

public class NewPassword extends AppCompatActivity {
    EditText pass;
    EditText confirmpass;
    Button save;
    ProgressBar progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        pass=findViewById(R.id.pass);
        confirmpass=findViewById(R.id.confirmpass);
        save=findViewById(R.id.save);
        progress=findViewById(R.id.progress);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block double submission. Each branch below, and each
                // callback, turns it back on.
                save.setEnabled(false);
                // Only the first field is checked for blank. When it has text, the match test also
                // rejects an empty confirmation.
                if(pass.getText().toString().trim().isEmpty()){
                    save.setEnabled(true);
                    Toast.makeText(NewPassword.this,"الرجاء إملاء جميع الحقول",Toast.LENGTH_SHORT).show();
                }
                else if(pass.getText().toString().trim().equals(confirmpass.getText().toString().trim())){
                    Api api= ApiClient.getApiClient().create(Api.class);
                    // State must hold the user set by the code-check screen, whose id names the
                    // account to update.
                    api.updatePassword(State.getCurrentUser().getId(),pass.getText().toString().trim())
                            .enqueue(new Callback<SignInResponse>() {
                                @Override
                                public void onResponse(@NonNull Call<SignInResponse> call, @NonNull Response<SignInResponse> response) {
                                    save.setEnabled(true);
                                    // A null body or a code of zero or below counts as a failed
                                    // reset.
                                    if(response.body() != null && response.body().getCode()>0) {


                                        Toast.makeText(NewPassword.this,"تم إعادة تهية كلمة المرور بنجاح",Toast.LENGTH_SHORT).show();
                                        State.setCurrentUser(response.body().getUser());
                                        // finish comes before SignIn starts, so this screen is
                                        // gone and back from sign-in does not return here.
                                        finish();
                                        try{
                                            Thread.sleep(1000);
                                        }catch (InterruptedException ex){
                                            ex.printStackTrace();
                                        }
                                        Intent intent=new Intent(getApplicationContext(),SignIn.class);
                                        startActivity(intent);
                                    }
                                    else
                                    Toast.makeText(NewPassword.this,"فشلت عملية التهيئة",Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(@NonNull Call<SignInResponse> call, @NonNull Throwable t) {
                                    // Transport failures end up here. The button is re-enabled so
                                    // the user can try again.
                                    progress.setVisibility(View.GONE);
                                    save.setEnabled(true);
                                    Toast.makeText(NewPassword.this,"تحقق من  إعدادات الاتصال عبر الشبكة ",Toast.LENGTH_SHORT).show();


                                }
                            });
                }
                else {
                    save.setEnabled(true);
                    Toast.makeText(NewPassword.this,"كلمتا المرور غير متطابقين",Toast.LENGTH_SHORT).show();

                }

            }
        });
    }
}
