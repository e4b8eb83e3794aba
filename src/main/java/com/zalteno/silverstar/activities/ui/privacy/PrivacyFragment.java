/*
 * Shows a policy text fetched from the server. onCreateView inflates the layout, hides the host
 * activity's toolbar, clears the container and starts an asynchronous Retrofit request. The
 * request's callback fills the policy TextView, and a network failure shows a short toast.
 */
package com.zalteno.silverstar.activities.ui.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.models.Contact;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyFragment extends Fragment {

    /**
     * Filled only by the getContact callback, which runs after onCreateView has assigned it.
     */
    TextView policy;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy, container, false);

        policy = view.findViewById(R.id.policy);
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);

        // Clears any views left in the host container before this fragment's view is attached to
        // it.
        if (container != null)
            container.removeAllViews();

        getContact();

        return view;
    }


    private void getContact() {
        Api services = ApiClient.getApiClient().create(Api.class);

        Call<Contact> call = services.getContact();

        call.enqueue(new Callback<Contact>() {
            @Override
            public void onResponse(Call<Contact> call, Response<Contact> response) {


                // Retrofit gives a null body for unsuccessful HTTP responses, so the text is only
                // set when a Contact was parsed.
                Contact contact = response.body();

                if (contact != null)
                    policy.setText(contact.getPolicy());
            }

            @Override
            public void onFailure(Call<Contact> call, Throwable t) {
                // The callback can arrive after the fragment is detached, when getActivity returns
                // null and no toast can be shown.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
