/*
 * Shows one opacity test result as a page of detail rows, one row per reading and a live average,
 * and prints it as a report on a paired Bluetooth printer. onCreateView wires the buttons and
 * slide animations, then updateUI reads the activity's mOpacityTestResult, builds the rows and
 * starts a 500 ms Runnable that redraws total / total_list_size, two static fields that hidden
 * checkbox listeners can adjust. Printing needs five readings. printReport then reads the saved
 * language setting and either offers a pane-selection dialog feeding showPrinterOptionsEnglish or
 * goes straight to showPrinterOptionsOtherLanguages. Both pick a paired device, build lines
 * through BluetoothManager and send them.
 */
package au.net.welvedor.autolightplusapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.net.welvedor.autolightplusapp.R;
import au.net.welvedor.autolightplusapp.model.BluetoothManager;
import au.net.welvedor.autolightplusapp.model.Config;
import au.net.welvedor.autolightplusapp.model.OpacityTestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainActivityFragmentOpacityTestResult extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private final String TAG = "FRAGMENT_OPACTEST_RES";
    /**
     * Taken from the host activity in onCreateView. Every print path uses it to pad lines with
     * formatLine, wrap text with formatLines and send with sendMessage.
     */
    private BluetoothManager mBluetoothManager;
    /**
     * Host cast in onAttach and cleared in onDetach. onAnimationEnd uses it to go home once the
     * slide-out ends.
     */
    private OnFragmentInteractionListener mListener;
    private View mView;
    /**
     * Id of the last clicked button. onAnimationEnd reads it after the slide-out to decide whether
     * to navigate home, so it must be set before animationHide starts the slide.
     */
    private int mClickedId;
    OpacityTestResult otr;
    private Config mConfig;
    /**
     * Played by animationShow when the page opens. Its end re-enables the Home button.
     */
    private Animation mPageSlideIn;
    /**
     * Played by animationHide. Both slides share this fragment as listener, and the animation
     * callbacks tell them apart by comparing against these two fields.
     */
    private Animation mPageSlideOut;
    ArrayAdapter<String> adapter;
    /**
     * Next test number to print on a reading row. updateUI resets it to 1 and bumps it once per
     * reading, so after three readings it holds 4. Being static, it is shared by every instance of
     * this fragment, and the Home and Test List buttons also reset it.
     */
    public static int counter = 1;
    /**
     * Sum of the readings that count toward the on-screen average. updateUI rebuilds it and the
     * checkbox listeners add or subtract single readings. It is static, so every instance reads
     * and writes the same value.
     */
    public static float total;
    /**
     * Registration copied from the result in updateUI and printed in every report header. It stays
     * null until updateUI has built the detail rows.
     */
    public String rego_print;
    /**
     * Model copied in updateUI and printed by every report layout.
     */
    public String model_print;
    float finalValue;
    /**
     * Divisor of the on-screen average, kept as a float so the updater divides in floating point.
     * It is set to the reading count after the loop and moved by one per checkbox toggle.
     */
    public static float total_list_size;
    /**
     * Scratch value that the checkbox listeners parse a stored reading into before adjusting
     * total.
     */
    public static float string_to_float;
    /**
     * Location copied in updateUI. Only the non-English report layouts print it.
     */
    public String location_print;
    /**
     * Host activity, cast once in onCreateView. The result, the Bluetooth manager and fragment
     * changes are all reached through it.
     */
    private MainActivity ma;
    // Refreshes the average while the page's view lives
    private final Handler timerHandler = new Handler();
    final String SMALLTEXT = new String(new byte[]{});
    final String NORMALTEXT = new String(new byte[]{});
    final String BOLDSMALL = new String(new byte[]{});
    /**
     * Alignment codes passed as the second argument of BluetoothManager.formatLine.
     */
    private static final int PRINT_ALIGN_CENTER = 0;
    private static final int PRINT_ALIGN_LEFT = 1;
    private static final int PRINT_ALIGN_RIGHT = 2;
    /**
     * Column widths. splitLine pads rows to the normal width, and formatLines wraps the long
     * statements at the small width.
     */
    private static final int PRINTER_WIDTH_NORMAL = 48;
    private static final int PRINTER_WIDTH_SMALL = 64;
    ArrayList<String> listItems=new ArrayList<>();


    /**
     * Order matters: mView and ma must be set before the listeners, animationShow and updateUI,
     * because all of them call mView.findViewById or read fields of ma.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Associate the controls with its programming logic
        mView = inflater.inflate(R.layout.fragment_main_opacity_test_result, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        ma = (MainActivity) getActivity();

        // OnClickListener
        mView.findViewById(R.id.btnHome).setOnClickListener(this);
        mView.findViewById(R.id.btnTestList).setOnClickListener(this);
        mView.findViewById(R.id.btnPrint).setOnClickListener(this);

        // Reuses the manager object the activity holds rather than creating one here.
        mBluetoothManager = ma.mBluetoothManager;
        adapter = new ArrayAdapter<String>(ma, android.R.layout.simple_list_item_1);

        // Registering this fragment as listener routes animation start and end to onAnimationStart
        // and onAnimationEnd, which gate the Home button and perform navigation.
        mPageSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_in);
        mPageSlideIn.setAnimationListener(this);

        mPageSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.page_slide_out);
        mPageSlideOut.setAnimationListener(this);

        // Starting the slide-in first means updateUI can still replace it with a slide-out through
        // animationHide when there is no result to show.
        animationShow();
        updateUI();

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback, stopping the self-reposting average
        // updater. Without this, the Runnable would keep running every 500 ms against a destroyed
        // view.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Saved for onAnimationEnd, which runs after the slide-out and needs to know which button
        // started it.
        mClickedId = v.getId();
        switch (mClickedId) {
            // Home resets the shared counters and only starts the slide-out. The actual change to
            // the home fragment happens in onAnimationEnd.
            case R.id.btnHome: // Home button
                counter = 1;
                total=0;
                total_list_size=0;
                animationHide();
                break;
            case R.id.btnTestList:
                // Test List switches fragment at once and then plays the slide-out. onAnimationEnd
                // has no case for this id, so nothing navigates a second time.
                ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_TEST_DATABASE);
                counter=1; //reset counter when test done
                total=0; //reset total when test done
                total_list_size=0; //reset total_list size back to 0
                animationHide();
                break;
            case R.id.btnPrint:
                // Printing needs at least five readings. With fewer, a toast explains it and no
                // dialog opens.
                if(5 <= ma.mOpacityTestResult.getTests().size()) {
                    printReport();
                }else {
                    Toast.makeText(getActivity(), "You need a minimum of 5 tests to print test results", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the whole result page inside testResultWindow: six detail rows, one row per reading
     * and an average row. It also records the values the print paths reuse. Each call starts from
     * counter 1 and total 0, so numbering and the average cover only this result.
     */
    private void updateUI(){
        // Each page numbers its tests from 1 and averages only its own tests
        counter = 1;
        total = 0;
        // Without a result there is nothing to show, so the page returns home and slides out
        // before any row is built.
        if (ma.mOpacityTestResult == null) {
            ma.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
            animationHide();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(mView.getContext());
        // Inflated with testResultWindow as parent only to resolve layout params. attachToRoot is
        // false, and the finished container is added at the end of the method.
        View container = inflater.inflate(R.layout.test_report, (ViewGroup) mView.findViewById(R.id.testResultWindow), false);

        // One params object is reused for every row: full width, content height and a 20 px top
        // margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        // c runs from 0 to 5, one pass per detail row, so this loop never reaches the default
        // branch.
        for (int c = 0; c < 6; c++) {
            View row = inflater.inflate(R.layout.test_report_row, (ViewGroup) container, false);
            TextView left = row.findViewById(R.id.rowLeft);
            TextView right = row.findViewById(R.id.rowRight);
            switch (c) {
                case 0:
                    left.setText(R.string.registration_label);
                    right.setText(ma.mOpacityTestResult.getRego());
                    // Kept in a field because the print callbacks run later and read it from
                    // there.
                    rego_print = ma.mOpacityTestResult.getRego();
                    break;
                case 1:
                    left.setText(R.string.model_label);
                    right.setText(ma.mOpacityTestResult.getModel());
                    model_print = ma.mOpacityTestResult.getModel();
                    break;
                case 2:
                    left.setText(R.string.location_label);
                    right.setText(ma.mOpacityTestResult.getLocation());
                    location_print = ma.mOpacityTestResult.getLocation();
                    break;
                case 3:
                    left.setText("Name/address of registered owner");
                    // Owner, driver and card number are shown but not kept in fields. Only the
                    // English report reads the owner again, straight from the result.
                    right.setText(ma.mOpacityTestResult.getRegisteredOwner());
                    break;
                case 4:
                    left.setText("Name/address of driver");
                    right.setText(ma.mOpacityTestResult.getDriver());
                    break;
                case 5:
                    left.setText("Driver/owner identity card number");
                    right.setText(ma.mOpacityTestResult.getCardNumber());
                    break;
                default:
                    return;
            }
            row.setLayoutParams(lp);
            ((ViewGroup) container).addView(row);
        }

        // Stores each displayed reading in order, so reading k sits at index k-1. The checkbox
        // listeners look up their reading here when clicked, and by then the loop has filled the
        // list.
        List<Object> list = new ArrayList<Object>();

        // Iterates the readings as unboxed floats in stored order.
        for (float i : ma.mOpacityTestResult.getTests()) {
            finalValue=i;
            // A stored reading of exactly 125 is shown, stored in list and summed as 0.
            if(i==125){
                i = 0;
            }
            View row = inflater.inflate(R.layout.test_report_row, (ViewGroup) container, false);
            TextView left = row.findViewById(R.id.rowLeft);
            TextView right = row.findViewById(R.id.rowRight);


            // Hidden and pre-checked, so every reading counts toward the average unless a listener
            // toggles it.
            final CheckBox check = row.findViewById(R.id.checkBox);

            check.setVisibility(View.INVISIBLE);
            check.setChecked(true);

            // The label uses the current counter, and then counter advances. The first reading is
            // labelled 1 and leaves counter at 2, which is why the counter == 2 block below
            // belongs to the first reading.
            String testResultString = getString(R.string.TestNumber) + String.valueOf(counter++);
            left.setText(testResultString);
            // One decimal place, formatted in the default locale, so the separator may be a comma.
            right.setText(String.format("%.1f", i));

            // counter == 2 means this row is the first reading.
            if(counter == 2) {
                View row1 = inflater.inflate(R.layout.test_report_row, (ViewGroup) container, false);
                TextView left1 = row.findViewById(R.id.rowLeft);
                TextView right1 = row.findViewById(R.id.rowRight);
                left1.setText(testResultString);
                right1.setText(String.format("%.1f", i));
                row.setLayoutParams(lp);
                ((ViewGroup) container).addView(row1);

                check.setVisibility(View.INVISIBLE);

                // Toggling adds or removes list.get(0), the first reading, from total and moves
                // the divisor by one. The updater shows the change on its next tick.
                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;
                            // The stored Float goes through toString and parseFloat, which gives
                            // back the same value.
                            String strNum = list.get(0).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(0).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // From here each block follows one rule: counter n is reached on reading n-1, whose
            // listener reads list.get(n-2). Counter 3 therefore handles the second reading.
            if(counter == 3) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(1).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(1).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;

                        }

                    }
                });
            }

            // Third reading, list index 2.
            if(counter == 4) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(2).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(2).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // Fourth reading, list index 3.
            if(counter == 5) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(3).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(3).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // Fifth reading, list index 4.
            if(counter == 6) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(4).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(4).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }


            if(counter == 7) {
                View row2 = inflater.inflate(R.layout.test_report_row, (ViewGroup) container, false);
                TextView left2 = row.findViewById(R.id.rowLeft);
                TextView right2 = row.findViewById(R.id.rowRight);
                left2.setText(testResultString);
                right2.setText(String.format("%.1f", i));
                row.setLayoutParams(lp);
                ((ViewGroup) container).addView(row2);

                check.setVisibility(View.INVISIBLE);

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(5).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(5).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // Seventh reading, list index 6.
            if(counter == 8) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(6).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(6).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 9) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(7).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(7).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // Ninth reading, list index 8.
            if(counter == 10) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(8).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(8).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 11) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(9).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(9).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 12) {
                View row3 = inflater.inflate(R.layout.test_report_row, (ViewGroup) container, false);
                TextView left3 = row.findViewById(R.id.rowLeft);
                TextView right3 = row.findViewById(R.id.rowRight);
                left3.setText(testResultString);
                right3.setText(String.format("%.1f", i));
                row.setLayoutParams(lp);
                ((ViewGroup) container).addView(row3);

                check.setVisibility(View.INVISIBLE);

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(10).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(10).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // Twelfth reading, list index 11.
            if(counter == 13) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(11).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(11).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 14) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(12).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(12).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 15) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(13).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(13).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // Fifteenth reading, list index 14.
            if(counter == 16) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(14).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(14).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 17) {

                View row4 = inflater.inflate(R.layout.test_report_row, (ViewGroup) container, false);
                TextView left4 = row.findViewById(R.id.rowLeft);
                TextView right4 = row.findViewById(R.id.rowRight);
                left4.setText(testResultString);
                right4.setText(String.format("%.1f", i));
                row.setLayoutParams(lp);
                ((ViewGroup) container).addView(row4);

                check.setVisibility(View.INVISIBLE);

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(15).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(15).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 18) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(16).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(16).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 19) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(17).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(17).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            if(counter == 20) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(18).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(18).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;
                        }

                    }
                });
            }

            // The last of these blocks covers the twentieth reading at index 19. Readings after
            // the twentieth get no listener and simply count toward the average.
            if(counter == 21) {

                check.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (check.isChecked()) {
                            total_list_size += 1;

                            String strNum = list.get(19).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total += string_to_float;

                        } else {
                            total_list_size -= 1;

                            String strNum = list.get(19).toString();
                            string_to_float = Float.parseFloat(strNum);
                            total -= string_to_float;

                        }

                    }
                });
            }

            // The row is attached only after its label, value and listener are set.
            row.setLayoutParams(lp);
            ((ViewGroup) container).addView(row);

            // Stores the value after the 125-to-0 swap, so a listener subtracts exactly what was
            // added to total.
            list.add(i);

            // Example: readings 70.0, 125 and 50.0 give a total of 120.0, a list of three and an
            // average of 40.0.
            total += i;
        }

        // The divisor starts at the number of readings. With no readings it is 0, and 0/0 in float
        // arithmetic yields NaN, which %.1f prints as NaN.
        total_list_size = list.size();


        // Final row for the average, with a bold label. Its value is filled in by the updater
        // below.
        View row = inflater.inflate(R.layout.test_report_row, (ViewGroup) container, false);
        TextView left = row.findViewById(R.id.rowLeft);
        TextView right = row.findViewById(R.id.rowRight);

        left.setText(R.string.Average);
        left.setTypeface(null, Typeface.BOLD);
        // Refreshes the average every 500 ms so checkbox changes are reflected
        final Runnable updater = new Runnable() {
            @Override
            public void run() {
                // Recomputed from the static fields on every tick, so checkbox changes, or resets
                // by the Home and Test List buttons, reach the display within 500 ms.
                right.setText(String.format("%.1f", total / total_list_size));

                right.setTypeface(null, Typeface.BOLD);
                // Reposts itself, so the loop runs until onDestroyView removes all callbacks.
                timerHandler.postDelayed(this,500);
            }
        };
        // The first run happens as soon as the main thread is free, so the average appears without
        // a 500 ms wait.
        timerHandler.post(updater);
        row.setLayoutParams(lp);
        ((ViewGroup) container).addView(row);
        ((ViewGroup) mView.findViewById(R.id.testResultWindow)).addView(container);

        // The print button is shown only once a result has been laid out.
        mView.findViewById(R.id.btnPrint).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the print flow for the current result. Language setting 0 first shows a dialog of five
     * spinners so the user assigns a reading to each pane. Other settings skip the dialog and
     * print readings in stored order.
     */
    private void printReport(){
        // Any exception in here is caught and logged with an empty message, so the dialog simply
        // does not appear.
        try {
            //This should add the frame and populate the spinners.

            ArrayList<String> spinnerStrings = getSpinnerStrings(ma.mOpacityTestResult.getTests());

            AlertDialog.Builder customAlertDialogBuilder = new AlertDialog.Builder(getActivity());
            // Inflated with no parent because the dialog supplies the parent once shown.
            View customLayout = getLayoutInflater().inflate(R.layout.custom_alert_dialog_layout, null);
            customAlertDialogBuilder.setView(customLayout);

            customAlertDialogBuilder.setTitle("Choose Tests");

            // Each spinner gets its own adapter over the same label list, so spinner position k
            // always means reading k+1.
            ArrayAdapter frontPaneAdapter = new ArrayAdapter(getActivity(),R.layout.spinner_item_layout,spinnerStrings);
            final Spinner frontPaneSpinner = customLayout.findViewById(R.id.frontPaneSpinner);
            frontPaneSpinner.setAdapter(frontPaneAdapter);
            // Default selections are positions 0 to 4 in order, so leaving the dialog unchanged
            // maps reading k+1 to pane k+1. Each size check falls back to position 0 when that
            // reading does not exist.
            frontPaneSpinner.setSelection(0);

            ArrayAdapter frontRightPaneAdapter = new ArrayAdapter(getActivity(),R.layout.spinner_item_layout,spinnerStrings);
            final Spinner frontRightPaneSpinner = customLayout.findViewById(R.id.frontRightPaneSpinner);
            frontRightPaneSpinner.setAdapter(frontRightPaneAdapter);
            if(2 <= ma.mOpacityTestResult.getTests().size()) {
                frontRightPaneSpinner.setSelection(1);
            }else {
                frontRightPaneSpinner.setSelection(0);
            }

            ArrayAdapter frontLeftSidePaneAdapter = new ArrayAdapter(getActivity(),R.layout.spinner_item_layout,spinnerStrings);
            final Spinner frontLeftPaneSpinner = customLayout.findViewById(R.id.frontLeftSidePaneSpinner);
            frontLeftPaneSpinner.setAdapter(frontLeftSidePaneAdapter);
            if(3 <= ma.mOpacityTestResult.getTests().size()) {
                frontLeftPaneSpinner.setSelection(2);
            }else {
                frontLeftPaneSpinner.setSelection(0);
            }

            ArrayAdapter rearPaneAdapter = new ArrayAdapter(getActivity(),R.layout.spinner_item_layout,spinnerStrings);
            final Spinner rearPaneSpinner = customLayout.findViewById(R.id.rearPaneSpinner);
            rearPaneSpinner.setAdapter(rearPaneAdapter);
            if(4 <= ma.mOpacityTestResult.getTests().size()) {
                rearPaneSpinner.setSelection(3);
            }else {
                rearPaneSpinner.setSelection(0);
            }

            ArrayAdapter rearRightSidePaneAdapter = new ArrayAdapter(getActivity(),R.layout.spinner_item_layout,spinnerStrings);
            final Spinner rearRightSidePaneSpinner = customLayout.findViewById(R.id.rearRightSidePane);
            rearRightSidePaneSpinner.setAdapter(rearRightSidePaneAdapter);
            if(5 <= ma.mOpacityTestResult.getTests().size()) {
                rearRightSidePaneSpinner.setSelection(4);
            }else {
                rearRightSidePaneSpinner.setSelection(0);
            }

            // OK passes the spinners themselves, not their positions. showPrinterOptionsEnglish
            // reads the positions only after a printer is chosen, and the spinners keep their last
            // selection until then.
            customAlertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    showPrinterOptionsEnglish(
                            ma.mOpacityTestResult.getTests(),
                            frontPaneSpinner,
                            frontRightPaneSpinner,
                            frontLeftPaneSpinner,
                            rearPaneSpinner,
                            rearRightSidePaneSpinner
                    );
                    }
            });

            customAlertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });


            SharedPreferences prefs;
            // The language setting is stored under the key "language" in the private
            // "UPDATE_PREFS" file. When the key is absent it reads as 0.
            prefs = getActivity().getSharedPreferences("UPDATE_PREFS", Context.MODE_PRIVATE);
            int selectedValue = prefs.getInt("language", 0);

            // Only setting 0 shows the pane dialog built above. Any other value never shows it and
            // goes straight to the other-language printer choice with the raw setting.
            if(selectedValue==0){
                AlertDialog customAlertDialog = customAlertDialogBuilder.create();
                customAlertDialog.show();}
            else{
                showPrinterOptionsOtherLanguages(selectedValue);
            }
        } catch (Exception e1) {
            Log.e("", "");

        }

    }

    /**
     * Builds one spinner label per reading by joining its ordinal prefix with the float's string
     * form. Index 0 with value 70.5 gives "1st: 70.5".
     */
    private ArrayList<String> getSpinnerStrings(ArrayList<Float> tests){
        ArrayList<String> stringValues = new ArrayList<>();

        // Readings are taken as stored, without the 125-to-0 swap that updateUI applies.
        for(int i = 0; i < tests.size(); i++) {
            String orderString = getOrderString(i);
            float value = tests.get(i);
            String spinnerString = orderString + value;


            stringValues.add(spinnerString);

        }



        return stringValues;
    }

    /**
     * Turns a zero-based index into a one-based ordinal prefix chosen by the last digit of the
     * number. Index 0 gives "1st: ", index 21 gives "22nd: " and index 3 gives "4th: ".
     */
    private String getOrderString(int i){
        int order = i + 1;
        String orderString = String.valueOf(order);

        String orderStringReturn;
        //check last char
        if(orderString.charAt(orderString.length()-1) == '1') {
            orderStringReturn = orderString + "st: ";
        }else if(orderString.charAt(orderString.length()-1) == '2') {
            orderStringReturn = orderString + "nd: ";
        }else if(orderString.charAt(orderString.length()-1) == '3'){
            orderStringReturn = orderString + "rd: ";
        }else {
            orderStringReturn = orderString + "th: ";
        }

        return orderStringReturn;
    }


    /**
     * Printer step of the English report. It checks for a paired printer and lists paired devices.
     * Once one is picked, it builds and sends a report using the readings the five spinners
     * selected.
     */
    private void showPrinterOptionsEnglish(

            final ArrayList<Float> tests,
            final Spinner frontPaneSpinner,
            final Spinner frontRightPaneSpinner,
            final Spinner frontLeftPaneSpinner,
            final Spinner rearPaneSpinner,
            final Spinner rearRightSidePaneSpinner

    ){

        // Without a paired printer, a non-cancellable dialog explains it, and OK slides the page
        // out and opens the Bluetooth fragment.
        if (!((MainActivity) getActivity()).mBluetoothManager.checkForPairedPrinter()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
            TextView messageText = new TextView(mView.getContext());
            messageText.setText("Must be connected\nto a compatible bluetooth printer.\n" +
                    "You will be redirected now.");
            messageText.setGravity(Gravity.CENTER);
            builder.setView(messageText);
            builder.setCancelable(false).setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // mClickedId still holds the print button here, so onAnimationEnd does
                            // not also navigate home.
                            animationHide();
                            ((MainActivity) getActivity()).changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_BLUETOOTH);
                        }
                    }
            );

            builder.show();
        } else {
            // paired devices..
            Set<BluetoothDevice> pairedDevices = ((MainActivity) getActivity()).mBluetoothManager.getPairedDevices();
            // Two arrays are filled in the same iteration order, so the dialog's item index maps
            // straight back to the chosen device.
            final BluetoothDevice[] devicesArray = new BluetoothDevice[pairedDevices.size()];
            final CharSequence[] values = new CharSequence[pairedDevices.size()];
            Iterator<BluetoothDevice> pairedIterator = pairedDevices.iterator();
            // The set's size is the bound and the iterator is advanced once per pass, so each
            // device is visited exactly once.
            for (int c = 0; c < pairedDevices.size(); c++) {
                BluetoothDevice bt = pairedIterator.next();
                // Each choice shows the device name above its hardware address.
                values[c] = bt.getName() + "\n" + bt.getAddress();
                devicesArray[c] = bt;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
            builder.setTitle("Choose printer:");
            builder.setItems(values, new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {

                    // Lines are collected first and sent in a single sendMessage call, so a
                    // failure while building sends nothing.
                    ArrayList<String> reportLines = new ArrayList<String>();
                    try {
                        // Starts with an empty line ahead of the centred header.
                        reportLines.add("");

                        reportLines.add(mBluetoothManager.formatLine("SAMPLECO Instruments", PRINT_ALIGN_CENTER));
                        reportLines.add(mBluetoothManager.formatLine("SampleCo Meter Software\n", PRINT_ALIGN_CENTER));
                        reportLines.add(mBluetoothManager.formatLine("Test Report Results\n", PRINT_ALIGN_CENTER));
                        reportLines.add(mBluetoothManager.formatLine("------------------------------", PRINT_ALIGN_CENTER));
                        reportLines.add("\n");
                        reportLines.add(mBluetoothManager.formatLine("CERTIFICATE OF TEST RESULTS", PRINT_ALIGN_LEFT));
                        reportLines.add("\n");
                        reportLines.add(mBluetoothManager.formatLine("Light Meter Model:\nAutoLight Plus", PRINT_ALIGN_LEFT));
                        reportLines.add(mBluetoothManager.formatLine("Light Meter Serial Number: " + ma.mOpacityTestResult.getLightMeterId(), PRINT_ALIGN_LEFT));
                        reportLines.add(mBluetoothManager.formatLine("Vehicle Rego: " + rego_print, PRINT_ALIGN_LEFT));
                        reportLines.add(mBluetoothManager.formatLine("Vehicle Model: " + model_print, PRINT_ALIGN_LEFT));
                        // The printed date is the device's current date at print time, in
                        // day/month/year form.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        reportLines.add(mBluetoothManager.formatLine("Date of Test: " + sdf.format(Calendar.getInstance().getTime()), PRINT_ALIGN_LEFT));
                        reportLines.add("\n\n");

                        // The spinner position indexes tests directly, since the labels were built
                        // from the same list in the same order.
                        int selectedPositionFrontPane = frontPaneSpinner.getSelectedItemPosition();
                        float frontPaneValue = tests.get(selectedPositionFrontPane);
                        // Each pane line holds its label and then, on a new line, the value
                        // indented by ten spaces with one decimal.
                        reportLines.add(mBluetoothManager.formatLine(String.format("%s\n          %.1f\n", "1. Front Pane:", frontPaneValue), PRINT_ALIGN_LEFT));

                        int selectedPositionFrontRightPane = frontRightPaneSpinner.getSelectedItemPosition();
                        float frontRightPaneValue = tests.get(selectedPositionFrontRightPane);
                        reportLines.add(mBluetoothManager.formatLine(String.format("%s\n          %.1f\n", "2. Front Right Pane:", frontRightPaneValue), PRINT_ALIGN_LEFT));

                        int selectedPositionFrontLeftPane = frontLeftPaneSpinner.getSelectedItemPosition();
                        float frontLeftSidePaneValue = tests.get(selectedPositionFrontLeftPane);
                        reportLines.add(mBluetoothManager.formatLine(String.format("%s\n          %.1f\n", "3. Front Left Side Pane:", frontLeftSidePaneValue), PRINT_ALIGN_LEFT));

                        int selectedPositionRearPane = rearPaneSpinner.getSelectedItemPosition();
                        float rearPaneValue = tests.get(selectedPositionRearPane);
                        reportLines.add(mBluetoothManager.formatLine(String.format("%s\n          %.1f\n", "4. Rear Pane:", rearPaneValue), PRINT_ALIGN_LEFT));

                        int selectedPositionRearRightPane = rearRightSidePaneSpinner.getSelectedItemPosition();
                        float rearRightSidePaneValue = tests.get(selectedPositionRearRightPane);
                        reportLines.add(mBluetoothManager.formatLine(String.format("%s\n          %.1f\n", "5. Rear Right Side Pane:", rearRightSidePaneValue), PRINT_ALIGN_LEFT));
                        // Plain mean of the five chosen values, which may include the same reading
                        // more than once. Values of 70, 60, 50, 40 and 30 give 50.0.
                        float result = (frontPaneValue + frontRightPaneValue + frontLeftSidePaneValue + rearPaneValue + rearRightSidePaneValue) / 5;
                        reportLines.add(mBluetoothManager.formatLine(String.format("%s\n          %.1f\n", "Average:", result), PRINT_ALIGN_LEFT));

                        reportLines.add("\n");
                        reportLines.add(mBluetoothManager.formatLine("Name/address of\nregistered owner:", PRINT_ALIGN_LEFT));
                        // Owner text comes straight from the result. Driver and card number are
                        // not printed in this layout.
                        reportLines.add(mBluetoothManager.formatLine(ma.mOpacityTestResult.getRegisteredOwner(), PRINT_ALIGN_LEFT));
                        reportLines.add("\n\n");
                        reportLines.add(mBluetoothManager.formatLine("Signature: _______________\n\n\n\n",PRINT_ALIGN_LEFT));

                        // Shown before sendMessage is called.
                        Toast.makeText(ma, "Commencing Print", Toast.LENGTH_LONG).show();
                        mBluetoothManager.sendMessage(
                                reportLines,
                                devicesArray[which]);
                    } catch (Exception e) {
                        // A build or send failure logs an empty message and shows a toast picked
                        // by the settings fragment's static language_value, not by the stored
                        // preference. Values other than 0, 1 and 2 show nothing.
                        Log.e("", "");

                        if(MainActivityFragmentSettings.language_value== 0 ) {
                            Toast.makeText(ma, "Minimum of 5 tests required for print", Toast.LENGTH_LONG).show();
                        }else if(MainActivityFragmentSettings.language_value== 1){
                            Toast.makeText(ma, "8 Tests required for print", Toast.LENGTH_LONG).show();

                        }else if(MainActivityFragmentSettings.language_value == 2){
                            Toast.makeText(ma, "Minimum 3 Tests required for print", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Printer step for non-zero language settings. It uses the same printer check and device list
     * as the English path, then builds a fixed-layout certificate whose contents depend on
     * selectedValue. Values other than 1 and 2 build and send nothing.
     */
    private void showPrinterOptionsOtherLanguages(int selectedValue){

        // Same check and redirect to the Bluetooth fragment as showPrinterOptionsEnglish.
        if (!((MainActivity) getActivity()).mBluetoothManager.checkForPairedPrinter()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
            TextView messageText = new TextView(mView.getContext());
            messageText.setText("Must be connected\nto a compatible bluetooth printer.\n" +
                    "You will be redirected now.");
            messageText.setGravity(Gravity.CENTER);
            builder.setView(messageText);
            builder.setCancelable(false).setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            animationHide();
                            ((MainActivity) getActivity()).changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_BLUETOOTH);
                        }
                    }
            );

            builder.show();
        } else {
            // paired devices..
            Set<BluetoothDevice> pairedDevices = ((MainActivity) getActivity()).mBluetoothManager.getPairedDevices();
            // Same parallel device and label arrays as the English path, so which indexes
            // devicesArray.
            final BluetoothDevice[] devicesArray = new BluetoothDevice[pairedDevices.size()];
            final CharSequence[] values = new CharSequence[pairedDevices.size()];
            Iterator<BluetoothDevice> pairedIterator = pairedDevices.iterator();
            for (int c = 0; c < pairedDevices.size(); c++) {
                BluetoothDevice bt = pairedIterator.next();
                values[c] = bt.getName() + "\n" + bt.getAddress();
                devicesArray[c] = bt;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
            builder.setTitle("Choose printer:");
            builder.setItems(values, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    ArrayList<String> reportLines = new ArrayList<String>();
                    try {
                        // Layout for setting 1: header, vehicle and meter details, the
                        // visible-light thresholds, up to eight readings in stored order, a
                        // wrapped statement and signature lines.
                        if(selectedValue==1) {
                            reportLines.add(BOLDSMALL);
                            reportLines.add(mBluetoothManager.formatLine("AKTA PENGANGKUTAN JALAN 1987", PRINT_ALIGN_CENTER));
                            reportLines.add(mBluetoothManager.formatLine("", PRINT_ALIGN_CENTER));
                            reportLines.add(mBluetoothManager.formatLine("(LARANGAN MENGENAI JENIS-JENIS\n" +
                                    "KACA TERTENTU)(PINDAAN) 2016", PRINT_ALIGN_CENTER));
                            reportLines.add("\n");

                            reportLines.add(SMALLTEXT);
                            reportLines.add(mBluetoothManager.formatLine("", PRINT_ALIGN_CENTER));
                            reportLines.add(BOLDSMALL);
                            reportLines.add(mBluetoothManager.formatLine("PERAKUAN KEPUTUSAN UJIAN", PRINT_ALIGN_CENTER));
                            reportLines.add("\n");
                            reportLines.add(SMALLTEXT);
                            reportLines.add(mBluetoothManager.formatLine("Nombor pendaftaran\nkenderaan/Nombor Casis: " + rego_print, PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Buatan/model: " + model_print, PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Model meter cahaya: AutoLight Plus Magnetic", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Nombor siri meter cahaya: " + ma.mOpacityTestResult.getLightMeterId(), PRINT_ALIGN_LEFT));
                            // MMM prints the month's short name in the default locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
                            reportLines.add(mBluetoothManager.formatLine("Tarikh ujian dijalankan: " + sdf.format(Calendar.getInstance().getTime()), PRINT_ALIGN_LEFT));
                            // location_print comes from updateUI and is null if the detail rows
                            // were never built.
                            reportLines.add(mBluetoothManager.formatLine("Tempat ujian dijalankan: " + location_print, PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Buatan, model dan nombor\nsiri alatan ditetapkan:", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Tarikh alatan ditetapkan\ndiuji dan ditentukur:", PRINT_ALIGN_LEFT));
                            reportLines.add(BOLDSMALL);
                            reportLines.add("\n\n");
                            reportLines.add(mBluetoothManager.formatLine("PERATUSAN CAHAYA TAMPAK", PRINT_ALIGN_CENTER));
                            reportLines.add(SMALLTEXT);
                            reportLines.add(mBluetoothManager.formatLine("Cermin hadapan", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("(>70%) untuk semua jenis kenderaan", PRINT_ALIGN_RIGHT));

                            reportLines.add(mBluetoothManager.formatLine("Cermin sisi kanan dan kiri hadapan", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("(>50%) selain bas dan karav an", PRINT_ALIGN_RIGHT));
                            reportLines.add(mBluetoothManager.formatLine("(>70%) untuk bas dan karav an", PRINT_ALIGN_RIGHT));
                            reportLines.add(mBluetoothManager.formatLine("Cermin sisi kanan dan kiri belakang", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("(>30%) selain bas dan karav an", PRINT_ALIGN_RIGHT));
                            reportLines.add(mBluetoothManager.formatLine("(>70%) untuk bas dan karav an", PRINT_ALIGN_RIGHT));
                            reportLines.add("\n\n");
                            reportLines.add(mBluetoothManager.formatLine("Keputusan Ujian", PRINT_ALIGN_RIGHT));
                            reportLines.add(NORMALTEXT);
                            // Each reading has its own try, so a missing one prints N/A instead of
                            // aborting the report, because ArrayList.get throws
                            // IndexOutOfBoundsException past the end.
                            try {
                                String firstTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        0));
                                // Label and value are separated by fixed spaces inside the format
                                // string before formatLine aligns the whole line.
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "1. Cermin Hadapan                     %s", firstTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "1. Cermin Hadapan                     N/A"),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }

                            try {
                                String secondTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        1));
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "2. Cermin Sisi Kanan Hadapan          %s", secondTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "2. Cermin Sisi Kanan Hadapan          N/A"),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }

                            try {
                                String thirdTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        2));
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "3. Cermin Sisi Kanan Belakang         %s", thirdTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "3. Cermin Sisi Kanan Belakang         N/A"),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }
                            try {
                                String fourthTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        3));
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "4. Cermin Belakang                    %s", fourthTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "4. Cermin Belakang                    N/A"),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }

                            try {
                                String fifthTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        4));
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "5. Cermin Sisi Kiri Hadapan           %s", fifthTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "5. Cermin Sisi Kiri Hadapan           N/A"),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }
                            try {
                                String sixthTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        5));
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "6. Cermin Sisi Kiri Belakang          %s", sixthTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "6. Cermin Sisi Kiri Belakang          N/A"),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }

                            // The seventh and eighth readings are printed without a label, and a
                            // missing one adds an empty formatted line.
                            try {
                                String seventhTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        6));
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "%s", seventhTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        ""),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }
                            try {
                                String eightTest = String.format("%.1f", ma.mOpacityTestResult.getTests().get(
                                        7));
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        "%s", eightTest),
                                        PRINT_ALIGN_LEFT));
                            }
                            catch (Exception e) {
                                reportLines.add(mBluetoothManager.formatLine(String.format(
                                        ""),
                                        PRINT_ALIGN_LEFT));
                                e.printStackTrace();
                            }

                            reportLines.add("\n");
                            reportLines.add(SMALLTEXT);
                            reportLines.add(mBluetoothManager.formatLine("Nama dan alamat pemunya berdaftar:", PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n");
                            reportLines.add(mBluetoothManager.formatLine("Nama dan alamat pemandu:", PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n");
                            reportLines.add(mBluetoothManager.formatLine("Nombor kad pengenalan pemandu /pemunya:", PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n");
                            String message = "Saya ______________________________________________ sebagai Pegawai diberikuasa seperti mana yang dinyatakan dalam kaedah 2 Kaedah-Kaedah Kenderaan Motor (Larangan Mengenai Jenis-Jenis Kaca Tertentu) 1991 telah menguji peratusan cahaya tampak cermin depan, kaca atau bahan utsinar pada sisi pemandu, sisi belakang dan belakang lain pada kenderaan motor yang tersebut di atas dengan menggunakan alatan ditetapkan. Saya sahkan bahawa keputusan ujian peratusan cahaya tampak adalah sebagalmana yang dinyatakan dia atas.";
                            // The statement is wrapped to the small printer width, and each
                            // wrapped line is appended in order.
                            final ArrayList<String> wrapText = mBluetoothManager.formatLines(message, PRINTER_WIDTH_SMALL);
                            for (final String text : wrapText) {
                                reportLines.add(text);
                            }

                            reportLines.add(BOLDSMALL);
                            reportLines.add("\n\n");
                            // toUpperCase uses the default locale.
                            reportLines.add(mBluetoothManager.formatLine("Tandatangan Pegawai diberikuasa".toUpperCase(), PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n");
                            reportLines.add(mBluetoothManager.formatLine("Tandatangan pemandu/pemunya".toUpperCase(), PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n\n");

                            Toast.makeText(ma, "Commencing Print", Toast.LENGTH_LONG).show();
                            mBluetoothManager.sendMessage(
                                    reportLines,
                                    devicesArray[which]);
                        } else if(selectedValue==2) {
                            // Layout for setting 2: header, vehicle details, location, three
                            // readings as padded columns, a wrapped statement and a signature
                            // line.
                            reportLines.add(BOLDSMALL);
                            reportLines.add(mBluetoothManager.formatLine("PRAVILNIK O DIMENZIJAMA,", PRINT_ALIGN_CENTER));
                            reportLines.add(mBluetoothManager.formatLine("UKUPNOJ MASI I OSOVINSKOM ", PRINT_ALIGN_CENTER));
                            reportLines.add(mBluetoothManager.formatLine("OPTERECENJU VOZILA", PRINT_ALIGN_CENTER));
                            reportLines.add(mBluetoothManager.formatLine("", PRINT_ALIGN_CENTER));
                            reportLines.add("\n");
                            reportLines.add(SMALLTEXT);
                            reportLines.add(new String(new byte[]{}));
                            reportLines.add(mBluetoothManager.formatLine("REZULTAT MJERENJA", PRINT_ALIGN_CENTER));
                            reportLines.add(BOLDSMALL);
                            reportLines.add(new String(new byte[]{}));
                            // The registration is printed with no label in this layout.
                            reportLines.add(mBluetoothManager.formatLine("" + rego_print, PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Model:" + model_print, PRINT_ALIGN_LEFT));

                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
                            reportLines.add(mBluetoothManager.formatLine("" + sdf.format(Calendar.getInstance().getTime()), PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Lokacija izvrsenja mjerenja: \n" + location_print, PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("Serijski broj uredaja:\n", PRINT_ALIGN_LEFT));
                            reportLines.add(BOLDSMALL);
                            reportLines.add("\n\n");
                            reportLines.add(new String(new byte[]{}));
                            reportLines.add(mBluetoothManager.formatLine("Datum kalibrisanja uredaja:\n\n", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("STEPEN PROPUSTANJA SVJETLOSTI", PRINT_ALIGN_LEFT));
                            reportLines.add(SMALLTEXT);
                            reportLines.add(mBluetoothManager.formatLine("Prednje vjetrobransko staklo", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("", PRINT_ALIGN_RIGHT));

                            reportLines.add(mBluetoothManager.formatLine("Prednja bocna stakla", PRINT_ALIGN_LEFT));
                            reportLines.add(mBluetoothManager.formatLine("", PRINT_ALIGN_RIGHT));
                            reportLines.add(new String(new byte[]{}));
                            reportLines.add(NORMALTEXT);
                            reportLines.add(mBluetoothManager.formatLine("  -------------------------", PRINT_ALIGN_CENTER));
                            // Readings 1 to 3 are read without their own try. With fewer than
                            // three, get throws and the outer catch shows a toast, so nothing is
                            // sent. Each value prints as its float string plus " %", pushed to the
                            // right edge by splitLine.
                            reportLines.add(splitLine("1. PREDNJE VJETR STAKLO", String.valueOf(ma.mOpacityTestResult.getTests().get(0)) + " %", PRINTER_WIDTH_NORMAL));
                            reportLines.add(splitLine("2. PREDNJE LIJEVO STAKLO", String.valueOf(ma.mOpacityTestResult.getTests().get(1)) + " %", PRINTER_WIDTH_NORMAL));
                            reportLines.add(splitLine("3. PREDNJE DESNO STAKLO", String.valueOf(ma.mOpacityTestResult.getTests().get(2)) + " %", PRINTER_WIDTH_NORMAL));
                            reportLines.add(new String(new byte[]{}));
                            reportLines.add(mBluetoothManager.formatLine("  -------------------------", PRINT_ALIGN_CENTER));
                            reportLines.add(new String(new byte[]{}));
                            reportLines.add(mBluetoothManager.formatLine("", PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n");
                            reportLines.add(new String(new byte[]{}));
                            reportLines.add(mBluetoothManager.formatLine("Broj vozacke dozvole vozaca:\n", PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n");
                            reportLines.add(new String(new byte[]{}));
                            String message = "Shodno pravilniku o dimenzijama,ukupnoj masi i osovinskom  opterecenju vozila, o uredajima i opremi koju moraju imati  vozila i o osnovnim\n"+
                                    "uvjetima koje moraju ispunjavati\n" + "uredaji i oprema u prometu na\n"+ " cestama [Clan 46.] sl.gl.83/20 Izmjeren je postotak\n"+
                                    "propustanja svjetlosti prednjeg\n"+"vjetrobranskog stakla\n"+" i  prednjih bocnih stakla\n"+
                                    "gore spomenutog\n"+"motornog vozila. Potvrdujem\n"+"rezultat mjerenja\n"+"procenta propustanja\n"+
                                    "svjetlosti  kao sto je gore navedeno. ";
                            // Wrapped at the small width, like the statement in the other layout.
                            final ArrayList<String> wrapText = mBluetoothManager.formatLines(message, PRINTER_WIDTH_SMALL);
                            for (final String text : wrapText) {
                                reportLines.add(text);
                            }

                            reportLines.add(new String(new byte[]{}));
                            reportLines.add(BOLDSMALL);
                            reportLines.add("\n\n");
                            reportLines.add(mBluetoothManager.formatLine("Potpis vozaca:\n\n\n" + "________________________".toUpperCase(), PRINT_ALIGN_LEFT));
                            reportLines.add("\n\n");
                            reportLines.add(mBluetoothManager.formatLine("" + "".toUpperCase(), PRINT_ALIGN_LEFT));

                            Toast.makeText(ma, "Commencing Print", Toast.LENGTH_LONG).show();
                            mBluetoothManager.sendMessage(
                                    reportLines,
                                    devicesArray[which]);
                        }
                    } catch (Exception e) {
                        // Same failure handling as the English path: an empty log entry and a
                        // toast chosen by the static language_value.
                        Log.e("", "");
                        if(MainActivityFragmentSettings.language_value== 0 ) {
                            Toast.makeText(ma, "Minimum of 5 tests required for print", Toast.LENGTH_LONG).show();
                        }else if(MainActivityFragmentSettings.language_value== 1){
                            Toast.makeText(ma, "8 Tests required for print", Toast.LENGTH_LONG).show();

                        }else if(MainActivityFragmentSettings.language_value == 2){
                            Toast.makeText(ma, "Minimum 3 Tests required for print", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Averages the first five readings. ArrayList.get throws IndexOutOfBoundsException when fewer
     * than five are stored.
     */
    private float getPrintAverage(ArrayList<Float> tests){
        float sum = 0;

        for(int i = 0; i < 5; i++) {
            sum += tests.get(i);
        }

        return sum / 5;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails early with a clear message when the host activity does not implement
        // OnFragmentInteractionListener, since onAnimationEnd navigates through it.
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
        // Cleared so the fragment does not keep a reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Home is made unclickable while either slide runs, so it cannot start a second transition
        // mid-animation.
        if (animation.equals(mPageSlideIn) || animation.equals(mPageSlideOut)) {
            enableButton(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the slide-in re-enables Home. After the slide-out the page is leaving, so Home
        // stays disabled.
        if (animation.equals(mPageSlideIn)) {
            enableButton(true);
        }
        if (animation.equals(mPageSlideOut)) {
            // Only Home navigates here. The other callers of animationHide change fragment
            // themselves.
            switch (mClickedId) {
                case R.id.btnHome: // Home button
                    mListener.changeFragment(OnFragmentInteractionListener.MAIN_FRAGMENT_HOME);
                    break;
            }
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void animationShow() {
        // Clearing first cancels any running slide, so this one starts from its beginning.
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideIn);
        mView.findViewById(R.id.layPage).setVisibility(View.VISIBLE);
    }

    private void animationHide() {
        mView.findViewById(R.id.layPage).clearAnimation();
        mView.findViewById(R.id.layPage).startAnimation(mPageSlideOut);
        // The view is hidden at once, but a ViewGroup still draws a child with a running
        // animation, so the slide-out plays and the page stays hidden afterwards.
        mView.findViewById(R.id.layPage).setVisibility(View.INVISIBLE);
    }

    /**
     * Only Home's clickability is toggled. The test list and print buttons stay clickable during
     * slides.
     */
    private void enableButton(Boolean enable) {
        mView.findViewById(R.id.btnHome).setClickable(enable);

    }

    /**
     * Builds one printer row that fills lineWidth columns: left text, padding spaces, then right
     * text, ending in a newline. For example, a 23-character label and "70.0 %" at width 48 get 19
     * spaces. When both texts together exceed the width, the count is negative, the loop adds
     * nothing and the row runs long.
     */
    private static String splitLine(String left, String right, int lineWidth) {
        StringBuilder sb = new StringBuilder();
        final int whitespaceCount = lineWidth - (left.length() + right.length());
        sb.append(left);
        for (int i = 0; i < whitespaceCount; i++) {
            sb.append(" ");
        }
        sb.append(right);
        sb.append("\n");
        return sb.toString();
    }
}
