/*
 * Lets the signed-in user send a free-text suggestion. Building the view hides the host activity's
 * toolbar. The send button rejects empty text with a toast, then posts the user's id with the
 * trimmed text. A positive response code clears the field, and both callbacks re-enable the button
 * and hide the progress bar.
 */
package com.zalteno.silverstar.activities.ui.suggest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.models.VertificationResponse;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the typed suggestion to the server with the user's id.
 */
public class SuggestFragment extends Fragment {
    EditText text;
    Button send;
    ProgressBar progress;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest, container, false);
        // container is null when there is no parent view; otherwise its current children are
        // removed before this view is attached.
        if (container != null) {
            container.removeAllViews();
        }
        // The toolbar is looked up in the host activity, so that activity's layout must contain
        // R.id.toolbar; nothing here makes it visible again.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        text = view.findViewById(R.id.text);
        send = view.findViewById(R.id.send);
        progress = view.findViewById(R.id.progress);
        send.setOnClickListener(v -> {
            String suggestion = text.getText().toString().trim();
            if (suggestion.isEmpty()) {
                Toast.makeText(getActivity(), "الرجاء كتابة الاقتراح", Toast.LENGTH_SHORT).show();
                return;
            }
            // The button stays disabled until a callback runs, so one tap sends one suggestion.
            send.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            Api api = ApiClient.getApiClient().create(Api.class);
            // State must hold a user with an id here.
            api.suggest(State.getCurrentUser().getId(), suggestion).enqueue(new Callback<VertificationResponse>() {
                @Override
                public void onResponse(Call<VertificationResponse> call, Response<VertificationResponse> response) {
                    send.setEnabled(true);
                    progress.setVisibility(View.GONE);
                    if (response.body() != null && response.body().getCode() > 0) {
                        text.setText("");
                        Toast.makeText(getActivity(), "تم إرسال الاقتراح بنجاح", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "فشل إرسال الاقتراح", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<VertificationResponse> call, Throwable t) {
                    send.setEnabled(true);
                    progress.setVisibility(View.GONE);
                    // getActivity is null once the fragment is detached, so the toast is skipped
                    // in that case.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                }
            });
        });
        return view;
    }
}
