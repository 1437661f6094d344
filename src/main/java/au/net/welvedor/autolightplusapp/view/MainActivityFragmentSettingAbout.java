/*
 * About page: shows the app version from the host MainActivity and either opens a web address or
 * slides out and then asks the listener for another page. onClick stores the tapped id in
 * mClickedId and starts the slide-out; onAnimationEnd reads that id once the slide-out ends to
 * choose the page, so the id must be stored before the animation starts. Clicks stay blocked by
 * enableButton from the start of either slide until the slide-in ends.
 */
package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import au.net.welvedor.autolightplusapp.R;

public class MainActivityFragmentSettingAbout extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private OnFragmentInteractionListener mListener;
    private View mView;

    private int mClickedId;

    private Animation mPageSlideIn;
    private Animation mPageSlideOut;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.fragment_main_setting_about, container, false);

        mView.findViewById(R.id.btnHome).setOnClickListener(this);
        mView.findViewById(R.id.btnSetting).setOnClickListener(this);
        mView.findViewById(R.id.ibAutotestLogo).setOnClickListener(this);
        mView.findViewById(R.id.tvWebsite).setOnClickListener(this);

        ((TextView)mView.findViewById(R.id.tvAboutVersion)).setText(((MainActivity) getActivity()).mPackageInfo.versionName);

        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);

        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);

        animationShow();

        return mView;
    }

    @Override
    public void onClick(View view) {

        mClickedId = view.getId();

        switch (mClickedId) {
            case R.id.btnHome:
            case R.id.btnSetting:
            case R.id.laySettingItemBluetooth:
                animationHide();
                break;
            // These two open the address with ACTION_VIEW right away, with no slide and no page
            // change.
            case R.id.ibAutotestLogo:
            case R.id.tvWebsite:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.vendor.example"));
                startActivity(i);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the activity; mListener is valid
            // only until onDetach.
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

        // Both slides turn clicks off, so a tap cannot start a second slide or a page change while
        // one is running.
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        if (animation.equals(mPageSlideIn)) {
            enableButton(true);
        }

        // Clicks are not turned back on after the slide-out; the stored id picks home or settings,
        // and any other id leaves the page as it is.
        if (animation.equals(mPageSlideOut)) {

            switch (mClickedId) {
                case R.id.btnHome:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                    break;
                case R.id.btnSetting:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS);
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
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        // The page is marked invisible at once; its running animation is still drawn, so the
        // slide-out is seen first.
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    /**
     * setClickable stops taps from reaching the listener without changing how the views look.
     */
    private void enableButton(Boolean enable) {

        mView.findViewById(R.id.btnHome).setClickable(enable);
        mView.findViewById(R.id.btnSetting).setClickable(enable);
        mView.findViewById(R.id.ibAutotestLogo).setClickable(enable);
        mView.findViewById(R.id.tvWebsite).setClickable(enable);
    }

}
