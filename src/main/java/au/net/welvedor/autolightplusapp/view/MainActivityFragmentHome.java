/*
 * Home page of the main activity: when its view is created it wires three buttons straight to the
 * activity's changeFragment, picks a license banner from flags held by the activity, and slides
 * the page in. Each handler casts getActivity() to MainActivity, so the host must be that class
 * and must also implement OnFragmentInteractionListener, or onAttach throws.
 */
package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Toast;

import au.net.welvedor.autolightplusapp.R;

public class MainActivityFragmentHome extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private final String TAG = "MAIN_FRAGMENT_HOME";

    private OnFragmentInteractionListener mListener;
    private View mView;

    private int mClickedId;

    private Animation mPageSlideIn;
    private Animation mPageSlideOut;


    /**
     * Set once the expiry banner is shown; a later onCreateView on the same fragment instance then
     * skips the expiry branch, while the not-activated banner ignores it.
     */
    private boolean marqueeIsShowing = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_home, container, false);

        mView.findViewById(R.id.buttonOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivated is read at tap time, so a change in activation takes effect on the
                // next tap; when it is false the page stays put and only a short toast appears.
                boolean isActivated = ((MainActivity)getActivity()).mActivated;
                Log.d(TAG, "onAnimationEnd: isActivated = " + isActivated);
                if(isActivated){
                    ((MainActivity)getActivity()).changeFragment(1);
                }
                else{
                    Toast.makeText(MainActivity.ma, "AutoLight Pro requires activation. Downloading of Tests is unavailable.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mView.findViewById(R.id.buttonTwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_TEST_DATABASE);
            }
        });

        mView.findViewById(R.id.buttonThree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS);
            }
        });

        // The is1900 case wins outright: licenseDifference is not read and the banner flag is left
        // unchanged.
        boolean is1900 = ((MainActivity)getActivity()).is1900;
        if(is1900){
            displayMarqueeString("AutoLight Pro license has not been activated yet. Please activate license in the Workshop Manager app.");
        }
        else {
            // Values of 30.0 or more show nothing. Zero or below reads as expired, exactly 1 as
            // tomorrow, and any other value is truncated, e.g. 12.7 shows 'expire in 12 days'.
            double difference = ((MainActivity) getActivity()).licenseDifference;
            if (difference < 30.0 && !marqueeIsShowing) {
                if(difference <= 0){
                    displayMarqueeString("AutoLight Pro license has expired. Downloading of tests from a light meter is not available.");
                }
                else {
                    if(difference == 1){
                        displayMarqueeString("AutoLight Pro license will expire tomorrow.");
                    }
                    else {
                        displayMarqueeString("AutoLight Pro license will expire in " + (int) difference + " days.");
                    }
                }
                marqueeIsShowing = true;
            }
        }

        // Both animations report back to this fragment; the slide-in is started before the view is
        // returned, so it plays on the first draw.
        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);

        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);

        animationShow();

        return mView;
    }


    // Shows the message as a scrolling red banner in the license WebView
    private void displayMarqueeString(String message){
        String customHtml = "<html><FONT size='5' color='#ff0000' FACE='Roboto'><marquee behavior='scroll' direction='left' scrollamount=10>" + message + "</marquee></FONT></html>";
        // Passing "base64" to loadData hands over encoded bytes, so the '#' in the colour value is
        // not read as URL syntax; getBytes uses the platform default charset.
        String baseEncoded = Base64.encodeToString(customHtml.getBytes(), Base64.NO_PADDING);

        ((WebView)mView.findViewById(R.id.licensebar)).loadData(baseEncoded, "text/html",  "base64");
        // The bar stays hidden until a message has been loaded into it.
        mView.findViewById(R.id.licensebar).setBackgroundColor(Color.TRANSPARENT);
        mView.findViewById(R.id.licensebar).setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        // The tapped view is disabled so repeated taps cannot restart the slide-out.
        mClickedId = view.getId();
        view.setEnabled(false);

        switch (mClickedId) {
            case R.id.buttonOne:
            case R.id.buttonTwo:
            case R.id.buttonThree:
                animationHide();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time, with a message naming the activity, rather than at the
        // first listener call.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * All three animation callbacks are empty, so ending a slide changes no page from this
     * fragment.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    private void animationShow() {
        // clearAnimation cancels any slide still running so the new one starts from its first
        // frame.
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideIn);
        mView.findViewById(R.id.layPage).setVisibility(View.VISIBLE);
    }

    private void animationHide() {
        // A view with a running animation is still drawn by its parent, so the slide-out plays out
        // before the page stays hidden.
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

}
