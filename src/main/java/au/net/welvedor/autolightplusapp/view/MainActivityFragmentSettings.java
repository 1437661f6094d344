package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import au.net.welvedor.autolightplusapp.R;
import au.net.welvedor.autolightplusapp.model.Config;
import au.net.welvedor.autolightplusapp.model.LanguageInterface;

/**
 * Settings page: the print language and whether to ask before clearing the light meter memory,
 * both saved through the Config. Its items open the Bluetooth, About and Change Log pages.
 */
public class MainActivityFragmentSettings extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    // The chosen language, read by the printing failure toasts; MainActivity loads it at start
    public static int language_value;

    private OnFragmentInteractionListener mListener;
    private View mView;

    private int mClickedId;

    private Animation mPageSlideIn;
    private Animation mPageSlideOut;

    private Config mConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_settings, container, false);
        mConfig = ((MainActivity) getActivity()).mConfig;

        mView.findViewById(R.id.btnHome).setOnClickListener(this);
        mView.findViewById(R.id.laySettingItemBluetooth).setOnClickListener(this);
        mView.findViewById(R.id.laySettingItemAbout).setOnClickListener(this);
        mView.findViewById(R.id.laySettingItemChangeLog).setOnClickListener(this);

        Spinner spnLanguage = mView.findViewById(R.id.spnLanguage);
        spnLanguage.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item_layout, LanguageInterface.Languages));
        spnLanguage.setSelection(language_value);
        spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                language_value = position;
                mConfig.setLanguage(position);
                mConfig.save();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 1 asks before the meter memory is cleared, 0 clears it without asking
        CheckBox cbClearMeter = mView.findViewById(R.id.cbClearMeter);
        cbClearMeter.setChecked(mConfig.getClearMeterAfterDownload() == 1);
        cbClearMeter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.setClearMeterAfterDownload(isChecked ? 1 : 0);
                mConfig.save();
            }
        });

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
        animationHide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(mPageSlideIn)) {
            enableButton(true);
        }

        if (animation.equals(mPageSlideOut)) {
            switch (mClickedId) {
                case R.id.btnHome:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                    break;
                case R.id.laySettingItemBluetooth:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS_BLUETOOTH);
                    break;
                case R.id.laySettingItemAbout:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_SETTINGS_ABOUT);
                    break;
                case R.id.laySettingItemChangeLog:
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_CHANGELOG);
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
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    private void enableButton(Boolean enable) {
        mView.findViewById(R.id.btnHome).setClickable(enable);
    }
}
