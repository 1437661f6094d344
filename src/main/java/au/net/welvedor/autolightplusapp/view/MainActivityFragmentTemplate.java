/*
 * Inflates fragment_main_template, starts the slide-in at once, and stores the tapped id in
 * mClickedId so that onAnimationEnd can act on it when the slide-out finishes. The host must
 * implement OnFragmentInteractionListener, which onAttach checks, and the listener is held only
 * until onDetach.
 */
package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import au.net.welvedor.autolightplusapp.R;

/**
 * Page skeleton with the same slide-in and slide-out flow. Only btnHome acts, returning through
 * the home page after the slide-out.
 */
public class MainActivityFragmentTemplate extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private OnFragmentInteractionListener mListener;
    private View mView;

    private int mClickedId;

    private Animation mPageSlideIn;
    private Animation mPageSlideOut;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.fragment_main_template, container, false);

        mView.findViewById(R.id.btnHome).setOnClickListener(this);
        mView.findViewById(R.id.btnSetting).setOnClickListener(this);

        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);

        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);

        animationShow();

        return mView;
    }

    @Override
    public void onClick(View view) {

        // btnSetting is wired to this handler too, but a tap on it only stores the id; nothing
        // slides and no page change follows.
        mClickedId = view.getId();

        switch (mClickedId) {
            case R.id.btnHome:
                animationHide();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the activity.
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


    @Override
    public void onAnimationStart(Animation animation) {

        // Both slides block btnHome so that it cannot restart the slide-out part way through.
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        if (animation.equals(mPageSlideIn)) {
            enableButton(true);
        }

        // btnHome stays unclickable after the slide-out, because the listener is asked for the
        // home page at this point.
        if (animation.equals(mPageSlideOut)) {

            switch (mClickedId) {
                case R.id.btnHome:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                    break;
            }
        }
    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    private void animationShow() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideIn);
        mView.findViewById(R.id.layPage).setVisibility(View.VISIBLE);
    }

    private void animationHide() {
        // Invisible at once; a view with a running animation is still drawn, so the slide-out is
        // seen before the page stays hidden.
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    /**
     * Only btnHome is toggled, so btnSetting stays clickable during both slides.
     */
    private void enableButton(Boolean enable) {

        mView.findViewById(R.id.btnHome).setClickable(enable);
    }

}
