/*
 * Shows contact details fetched from the server as pairs of a label row and a value text.
 * onCreateView hides the host activity's toolbar, queues the request and looks up every label and
 * value view. When the reply arrives, onResponse fills in the values and hides each pair whose
 * field is empty. A reply without a body leaves the layout as it was inflated, and a failed
 * request shows a toast.
 */
package com.zalteno.silverstar.activities.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.models.Contact;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactusFragment extends Fragment {

    /**
     * Value views. Each is paired with a label row in the next field list: address with addlabel,
     * face with facel, and so on.
     */
    TextView address, whats, insta, tel, email, about, face, phone, website, mobile;

    LinearLayout addlabel, whatslabel, instalabel, telelabel, weblabel, emaillabel, aboutlabel, facel, phonelabel, mobilelabel;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.call_us, container, false);
        if (container != null) {
            container.removeAllViews();
        }
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        // Queued before the view lookups below. Retrofit calls back on the main thread after this
        // method returns, so every field is assigned by the time onResponse reads it.
        getContact();
        addlabel = view.findViewById(R.id.addlabel);
        whatslabel = view.findViewById(R.id.whatslabel);
        facel = view.findViewById(R.id.facel);
        instalabel = view.findViewById(R.id.instalabel);
        telelabel = view.findViewById(R.id.telelabel);
        weblabel = view.findViewById(R.id.weblabel);
        emaillabel = view.findViewById(R.id.emaillabel);
        aboutlabel = view.findViewById(R.id.aboutlabel);
        mobilelabel = view.findViewById(R.id.mobilelabel);
        phonelabel = view.findViewById(R.id.phonelabel);
        address = view.findViewById(R.id.address);
        mobile = view.findViewById(R.id.mobile);
        whats = view.findViewById(R.id.whats);
        face = view.findViewById(R.id.face);
        insta = view.findViewById(R.id.insta);
        tel = view.findViewById(R.id.tel);
        email = view.findViewById(R.id.email);
        about = view.findViewById(R.id.about);
        website = view.findViewById(R.id.website);
        phone = view.findViewById(R.id.phone);

        return view;
    }

    private void getContact() {
        Api api = ApiClient.getApiClient().create(Api.class);
        api.getContact().enqueue(new Callback<Contact>() {
            @Override
            public void onResponse(Call<Contact> call, Response<Contact> response) {
                // Null when the server answers with an error status. In that case nothing is
                // filled in or hidden.
                Contact contact = response.body();
                if (contact != null) {
                    mobile.setText(contact.getMobile());
                    insta.setText(contact.getInstagram());
                    tel.setText(contact.getTelegram());
                    email.setText(contact.getEmail());
                    about.setText(contact.getAbout());
                    whats.setText(contact.getWhatsapp());
                    address.setText(contact.getAddress());
                    tel.setText(contact.getTelegram());
                    // Both numbers share one line after trimming: " 0123 " and "0456 " give "0123
                    // - 0456". This line and the isEmpty checks below call methods on each
                    // getter's result, so the reply must supply every field as a string, even an
                    // empty one.
                    phone.setText(contact.getPhone().trim() + " - " + contact.getPhone2().trim());
                    email.setText(contact.getEmail());
                    face.setText(contact.getFacebook());
                    website.setText(contact.getWebsite());
                    // Each empty field hides both its value and its label, so no bare heading is
                    // left on screen.
                    if (contact.getAddress().isEmpty()) {
                        address.setVisibility(View.GONE);
                        addlabel.setVisibility(View.GONE);
                    }
                    if (contact.getWhatsapp().isEmpty()) {
                        whatslabel.setVisibility(View.GONE);
                        whats.setVisibility(View.GONE);
                    }
                    if (contact.getTelegram().isEmpty()) {
                        telelabel.setVisibility(View.GONE);
                        tel.setVisibility(View.GONE);
                    }
                    if (contact.getInstagram().isEmpty()) {
                        instalabel.setVisibility(View.GONE);
                        insta.setVisibility(View.GONE);
                    }
                    if (contact.getAbout().isEmpty()) {
                        aboutlabel.setVisibility(View.GONE);
                        about.setVisibility(View.GONE);
                    }
                    if (contact.getFacebook().isEmpty()) {
                        facel.setVisibility(View.GONE);
                        face.setVisibility(View.GONE);
                    }
                    if (contact.getMobile().isEmpty()) {
                        mobilelabel.setVisibility(View.GONE);
                        mobile.setVisibility(View.GONE);
                    }
                    // The phone row's visibility depends only on the first number. If only the
                    // second number is empty, the row still shows, for example "0123 - ".
                    if (contact.getPhone().isEmpty()) {
                        phonelabel.setVisibility(View.GONE);
                        phone.setVisibility(View.GONE);
                    }

                    if (contact.getAbout().isEmpty()) {
                        aboutlabel.setVisibility(View.GONE);
                    }
                    if (contact.getEmail().isEmpty()) {
                        emaillabel.setVisibility(View.GONE);
                        email.setVisibility(View.GONE);
                    }
                    if (contact.getWebsite().isEmpty()) {
                        weblabel.setVisibility(View.GONE);
                        website.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Contact> call, Throwable t) {
                // Shows the toast only while the fragment is still attached to an activity.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
