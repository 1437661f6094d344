/*
 * Page codes that fragments pass to changeFragment to ask the host for a page switch. The test
 * list fragment uses MAIN_FRAGMENT_HOME and MAIN_FRAGMENT_OPACITY_TEST_RESULT.
 */
package au.net.welvedor.autolightplusapp.view;

public interface OnFragmentInteractionListener {
    int MAIN_FRAGMENT_HOME = 0;
    int MAIN_FRAGMENT_DOWNLOAD = 1;
    int MAIN_FRAGMENT_BLUETOOTH = 2;
    int MAIN_FRAGMENT_TEST_DATABASE = 3;
    int MAIN_FRAGMENT_SETTINGS = 4;
    int MAIN_FRAGMENT_SETTINGS_BLUETOOTH = 5;
    int MAIN_FRAGMENT_SETTINGS_ABOUT = 6;
    int MAIN_FRAGMENT_OPACITY_TEST_RESULT = 7;
    int MAIN_FRAGMENT_CHANGELOG = 8;

    void changeFragment(int position);
}
