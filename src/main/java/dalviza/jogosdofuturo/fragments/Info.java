/*
 * Shows the static information screen: ten text views get fixed fonts, and the last one shows an
 * HTML string resource whose links stay tappable but are drawn without underline. While the
 * fragment is started, the activity's bottom navigation bar is hidden, and it is shown again when
 * the fragment's view is torn down, so onStart and onDestroyView must stay paired. The toolbar
 * title comes from the argument bundle written by newInstance and read in onCreate.
 */
package dalviza.jogosdofuturo.fragments;

import dalviza.jogosdofuturo.R;
import dalviza.jogosdofuturo.classes.FontCache;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Info extends Fragment {

    /**
     * Argument-bundle key for the toolbar title, written by newInstance and read by onCreate.
     */
    private static final String TAG = "TAG";
    private String tag;

    public Info() {
    }

    public static Info newInstance(String tag) {
        Info fragment = new Info();
        Bundle args = new Bundle();
        args.putString(Info.TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(Info.TAG);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // onStart runs each time the fragment becomes visible, so the bar is hidden again when the
        // user returns to this screen.
        BottomNavigationView bottomnav = getActivity().findViewById(R.id.navigation);
        bottomnav.setVisibility(View.GONE);    //hides the bottom navigation menu on the main activity
    }

    @Override
    public void onDestroyView() {
        // onDestroyView runs when this screen is replaced or popped, which is when the other
        // screens need the bar back.
        BottomNavigationView bottomnav = getActivity().findViewById(R.id.navigation);
        bottomnav.setVisibility(View.VISIBLE);    //returns the bottom navigation menu on the main activity
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title text view belongs to the activity's toolbar, not to this fragment's layout.
        TextView toolbartitle = getActivity().findViewById(R.id.toolbar_title);
        toolbartitle.setText(tag);

        View view = inflater.inflate(R.layout.fragment_info, container, false);

        TextView texto1 = view.findViewById(R.id.textViewInfo1);
        TextView texto2 = view.findViewById(R.id.textViewInfo2);
        TextView texto3 = view.findViewById(R.id.textViewInfo3);
        TextView texto4 = view.findViewById(R.id.textViewInfo4);
        TextView texto5 = view.findViewById(R.id.textViewInfo5);
        TextView texto6 = view.findViewById(R.id.textViewInfo6);
        TextView texto7 = view.findViewById(R.id.textViewInfo7);
        TextView texto8 = view.findViewById(R.id.textViewInfo8);
        TextView texto9 = view.findViewById(R.id.textViewInfo9);
        TextView texto10 = view.findViewById(R.id.textViewInfo10);

        // The first view uses the bold face and the other nine use the light face.
        texto1.setTypeface(FontCache.get("fonts/MYRIADPRO-BOLD.OTF", getActivity()));
        texto2.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto3.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto4.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto5.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto6.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto7.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto8.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto9.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));
        texto10.setTypeface(FontCache.get("fonts/MyriadPro-Light.otf", getActivity()));

        // Without LinkMovementMethod the link spans would be drawn but taps on them would not open
        // anything.
        texto10.setMovementMethod(LinkMovementMethod.getInstance());

        // Html.fromHtml returns a SpannableStringBuilder behind its Spanned type, so the cast to
        // Spannable lets new spans be added to the same text.
        Spannable linkedtext = (Spannable) Html.fromHtml(getString(R.string.made));

        // Each anchor in the HTML becomes one URLSpan; with no links the array is empty and the
        // loop below does nothing.
        URLSpan[] spans = linkedtext.getSpans(0, linkedtext.length(), URLSpan.class);

        // links stay clickable but are drawn without underline
        for(URLSpan span : spans) {
            int start = linkedtext.getSpanStart(span);
            int end = linkedtext.getSpanEnd(span);
            // This UnderlineSpan subclass switches underlining off in the paint, covering exactly
            // the link's range, while the URLSpan underneath still handles the click.
            UnderlineSpan underlineSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            linkedtext.setSpan(underlineSpan, start, end, 0);
        }

        // The text is set only after all spans are added, so the view receives the finished
        // styling.
        texto10.setText(linkedtext);

        return view;
    }
}
