/*
 * Collects a name and an email, checks them, and sends a newsletter opt-in as an HTTP GET from a
 * background task, then shows a toast with the result. newInstance stores the toolbar title in the
 * arguments, onCreate reads it back, and onCreateView shows it in the host activity's toolbar and
 * marks the newsletter item in the side menu. The bottom navigation bar is hidden in onStart and
 * shown again in onDestroyView, so it stays hidden only while this screen is up.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.FontCache;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Newsletter extends Fragment {
    /**
     * Key for the title in the arguments bundle, written by newInstance and read by onCreate.
     */
    private static final String TAG = "TAG";

    /**
     * Kept as fields so the click listener reads the current input; they are set only in
     * onCreateView.
     */
    EditText letEmail, letName;

    /**
     * Stays null if the fragment was built without arguments, and the toolbar then gets a null
     * title.
     */
    private String tag;

    public Newsletter() {
        // Required empty public constructor
    }

    /**
     * The title goes into the arguments bundle so it is still there when the system rebuilds the
     * fragment through the empty constructor.
     */
    public static Newsletter newInstance(String tag) {
        Newsletter fragment = new Newsletter();
        Bundle args = new Bundle();
        args.putString(TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Change Title
        ((TextView)getActivity().findViewById(R.id.toolbar_title)).setText(tag);
        //Change Selected item in side menu
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_newsletter);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_newsletter, container, false);
        AppCompatImageView logoImage = rootView.findViewById(R.id.logo_image);
        logoImage.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_horizontal_color));

        //Informary Text
        TextView infLetter = rootView.findViewById(R.id.infNewsLetter);
        infLetter.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));

        letEmail = rootView.findViewById(R.id.newsLetterEmail);
        letEmail.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        letName = rootView.findViewById(R.id.newsLetterName);
        letName.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));

        Button btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(FontCache.get("fonts/MYRIADPRO-BOLD.OTF", getActivity()));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks always run, so an empty name and an email like "abc" each get their
                // own error on the same tap, and nothing is sent.
                boolean valid = true;
                if (!isValidEmail(letEmail.getText().toString())) {
                    letEmail.setError(getResources().getText(R.string.validEmail));
                    valid = false;
                }
                if (!isValidString(letName.getText().toString())) {
                    letName.setError(getResources().getText(R.string.validNome));
                    valid = false;
                }
                if (valid) {
                    // Uri.encode escapes the input so spaces or '&' cannot split the query, e.g.
                    // "Ana Silva" becomes "Ana%20Silva".
                    String url = "http://www.newsletter-site.example/index.php?option=com_acymailing&ctrl=sub&task=optin&hiddenlists=1&user[name]=" + Uri.encode(letName.getText().toString()) + "&user[email]=" + Uri.encode(letEmail.getText().toString()) + "&seckey=YOUR_SECKEY";
                    // A new task is made on each tap because an AsyncTask instance can only be
                    // executed once.
                    new registerNewsletter().execute(url);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
        navigation.setVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
        navigation.setVisibility(View.GONE);
    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static final boolean isValidString(CharSequence nome) {
        // Rejects only null or empty text; a name of just spaces passes.
        return !TextUtils.isEmpty(nome);
    }

    /**
     * Not static, so onPostExecute can call the fragment's isAdded and getString.
     */
    public class registerNewsletter extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... url) {
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(url[0])
                        .build();
                // Blocks the worker thread until the response comes or the 15-second connect
                // timeout ends; the status code can still be read after close.
                Response response = client.newCall(request).execute();
                response.close();
                return response.code();
            } catch (Exception e) {
                // Any failure, such as a timeout or an I/O error, becomes 0, which leads to the
                // error toast.
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The result comes back on the main thread, possibly after the fragment was detached,
            // when getContext would be null, so no toast is shown.
            if (!isAdded())
                return;
            // Only a final status of exactly 200 counts as success; any other code, including 0,
            // shows the error message.
            if (status == 200) {
                Toast.makeText(getContext(), getString(R.string.newslettersucess), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.newslettererror), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
