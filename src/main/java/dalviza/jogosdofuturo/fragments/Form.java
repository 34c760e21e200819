/*
 * Contact form fragment that gathers a name, an e-mail, a message and picked images, and posts
 * them as one multipart request. Attach opens the gallery once read access is granted, and
 * onActivityResult turns the picked image into a file path in the images list. Send checks all
 * three fields and, only when each passes, builds the body from the current images. SendForm then
 * runs the request off the main thread and shows a toast with the outcome.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.adapters.ImagesAdapter;
import dalviza.jogosdofuturo.classes.Image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Contact form: name, e-mail, message and image attachments, sent to the site as one multipart
 * request.
 */
public class Form extends Fragment {

    private static final String TAG = "tag";
    /** Request code 2 is answered by ContentActivity, which then asks for write access too. */
    public static final int READ_PERMISSION = 2;
    /**
     * Request code that onActivityResult matches to know the result comes from the gallery pick.
     */
    private static final int PICK_IMAGE = 1;
    private String tag;

    private EditText formName, formEmail, formMessage;
    /**
     * Attachments in pick order; onActivityResult appends here and the send handler reads this
     * list to build the file parts.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private ImagesAdapter imagesadapter;

    public Form() {
        // Required empty public constructor
    }

    /**
     * Stores the title in the arguments so it survives the fragment being re-created; onCreate
     * reads it back into tag.
     */
    public static Form newInstance(String tag) {
        Form fragment = new Form();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(tag);
        ((NavigationView) getActivity().findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_form);
        // Index 3 is the form entry of the bottom menu.
        ((BottomNavigationView) getActivity().findViewById(R.id.navigation)).getMenu().getItem(3).setChecked(true);

        View view = inflater.inflate(R.layout.fragment_form, container, false);
        formName = view.findViewById(R.id.formName);
        formEmail = view.findViewById(R.id.formEmail);
        formMessage = view.findViewById(R.id.formMessage);

        imagesadapter = new ImagesAdapter(getActivity(), R.layout.image_item, images);
        ListView listview = view.findViewById(R.id.listviewimages);
        listview.setAdapter(imagesadapter);
        // A tap on a row, which shows the remove icon, drops that attachment.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                imagesadapter.removeByIndex(i);
                imagesadapter.notifyDataSetChanged();
            }
        });

        Button btnAttach = view.findViewById(R.id.btnAttach);
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request goes through the activity, not the fragment, so the
                // activity's permission callback receives the answer, and the picker is not opened
                // on this tap.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION);
                } else {
                    // ACTION_PICK on the external images URI returns a content URI in the result
                    // data, which onActivityResult resolves to a file path.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                }
            }
        });

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is checked so each invalid one shows its own error, as Newsletter does.
                boolean valid = true;
                if (!Newsletter.isValidString(formName.getText().toString())) {
                    formName.setError(getResources().getText(R.string.validNome));
                    valid = false;
                }
                if (!Newsletter.isValidEmail(formEmail.getText().toString())) {
                    formEmail.setError(getResources().getText(R.string.validEmail));
                    valid = false;
                }
                if (!Newsletter.isValidString(formMessage.getText().toString())) {
                    formMessage.setError(getResources().getText(R.string.validMensagem));
                    valid = false;
                }
                // Nothing is sent while any field failed, so a form with a bad e-mail makes no
                // request at all.
                if (valid) {
                    // The three text fields go in as plain form parts named name, email and
                    // message, ahead of any files.
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("name", formName.getText().toString())
                            .addFormDataPart("email", formEmail.getText().toString())
                            .addFormDataPart("message", formMessage.getText().toString());
                    // Each attachment becomes a part under the same files[] name, with its file
                    // name and a generic image media type, so three picks give three files[]
                    // parts; with no picks the body holds only the text parts.
                    for (Image image : images)
                        body.addFormDataPart("files[]", image.getName(), RequestBody.create(MediaType.parse("image/*"), new File(image.getPath())));
                    // The URL comes from a string resource; the whole request is built here and
                    // SendForm only executes it.
                    new SendForm().execute(new Request.Builder().url(getString(R.string.webserviceform)).post(body.build()).build());
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image's file path comes from the media store.
            Cursor cursor = getActivity().getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 is the DATA column, the only one requested, which holds the image's
                    // path on storage.
                    String path = cursor.getString(0);
                    // The display name is the last path segment, so /sdcard/DCIM/a.jpg is listed
                    // and uploaded as a.jpg.
                    images.add(new Image(path, new File(path).getName()));
                    imagesadapter.notifyDataSetChanged();
                }
                cursor.close();
            }
        }
    }

    /**
     * Sends the form off the main thread and returns the HTTP status, or 0 on failure.
     */
    private class SendForm extends AsyncTask<Request, Void, Integer> {
        @Override
        protected Integer doInBackground(Request... request) {
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build();
                // Each send uses a fresh client with a 15-second connect timeout; execute blocks,
                // which is why it runs in doInBackground.
                Response response = client.newCall(request[0]).execute();
                response.close();
                // Only the status code is used and the body is never read; any exception, such as
                // a failed connection or an attachment file that cannot be read, yields 0.
                return response.code();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The task can finish after the user has left the screen; without this check getString
            // would throw on a detached fragment.
            if (!isAdded())
                return;
            // Only 200 counts as sent; any other status, including other 2xx codes, and the 0 from
            // a failure show the error toast.
            if (status == 200) {
                Toast.makeText(getContext(), getString(R.string.formsucess), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.formerror), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
