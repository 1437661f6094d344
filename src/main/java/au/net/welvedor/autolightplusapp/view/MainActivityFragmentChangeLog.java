/*
 * Shows the change log text from a string resource, with Home and Settings buttons that switch the
 * host's fragment through OnFragmentInteractionListener. Clicks switch pages at once. The
 * animation callbacks apply the same routing when a slide-out ends and disable both buttons while
 * either slide runs. onAttach requires the host to implement the listener and otherwise fails with
 * a ClassCastException naming the activity.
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
import android.widget.TextView;

import au.net.welvedor.autolightplusapp.R;

/**
 * Displays the application's change log.
 */
public class MainActivityFragmentChangeLog extends Fragment implements View.OnClickListener, Animation.AnimationListener{

    private View mView;
    /**
     * Last clicked button id, set in onClick and read by onAnimationEnd to route after a
     * slide-out.
     */
    private int mClickedId;

    private OnFragmentInteractionListener mListener;
    private Animation mPageSlideIn, mPageSlideOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_change_log, container, false);

        mView.findViewById(R.id.btnHome).setOnClickListener(this);
        mView.findViewById(R.id.btnSetting).setOnClickListener(this);

        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);
        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);

        ((TextView)mView.findViewById(R.id.changeLogTV)).setText(R.string.changelog);

        return mView;
    }

    @Override
    public void onClick(View v) {
        mClickedId = v.getId();

        switch (mClickedId) {
            case R.id.btnHome:
                // Navigates at once, without the slide-out, to the same pages as the Bluetooth page.
                mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME); break;
            case R.id.btnSetting:
                mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS); break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Checked at attach time, so a host of the wrong type fails at once with a clear
            // message instead of on the first click.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Both buttons are disabled for the length of either slide so no click lands
        // mid-animation.
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            this.enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(mPageSlideIn)) {
            this.enableButton(true);
        }

        if (animation.equals(mPageSlideOut)) {
            // Unlike the Bluetooth page, there is no default case: an id other than btnHome or
            // btnSetting leaves the page where it is.
            switch (mClickedId) {
                case R.id.btnHome:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME); break;
                case R.id.btnSetting:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS); break;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    private void animationShow() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideIn);
        mView.findViewById(R.id.layPage).setVisibility(View.VISIBLE);
    }

    private void animationHide() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    /**
     * Only the two navigation buttons exist on this page, so only they are toggled.
     */
    private void enableButton(Boolean enable) {
        mView.findViewById(R.id.btnHome).setClickable(enable);
        mView.findViewById(R.id.btnSetting).setClickable(enable);
    }

}
