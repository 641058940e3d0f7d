/*
 * Shows an alert naming a city and a single OK button. The city name comes from the
 * EXTRA_CITY_NAME argument, which the caller must supply; getArguments must not be null. Pressing
 * OK and cancelling the dialog both call the listener's onDismissed, so the caller handles a
 * single outcome whichever way the dialog closes.
 */
package com.Sydebex.Ihssane.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.Sydebex.Ihssane.R;

public class CityConfirmationFragment extends DialogFragment {

    public static final String EXTRA_CITY_NAME = "EXTRA_CITY_NAME";

    private CityConfirmationDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String cityName = getArguments().getString(EXTRA_CITY_NAME);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is the first string, the city name wrapped in spaced quotes, a blank line
        // and then the second string. For city "X" it reads: message 1, then " X ", then a blank
        // line, then message 2.
        builder
                .setMessage(getString(R.string.city_confirmation_message_1) + " \" " + cityName + " \" \n\n" + getString(R.string.city_confirmation_message_2))
                .setTitle(R.string.city_confirmation_title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(mListener != null) {
                            mListener.onDismissed(CityConfirmationFragment.this);
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Register a new callback to be invoked when
     * a dismissal action is triggered via the confirmation
     * dialog.
     *
     * @param listener
     * the listener to be registered
     */
    public void setCityConfirmationDialogListener(CityConfirmationDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or outside-touch cancels go to the same callback as OK.
        if(mListener != null) {
            mListener.onDismissed(CityConfirmationFragment.this);
        }
    }

    public interface CityConfirmationDialogListener {
        void onDismissed(DialogFragment dialog);
    }

}
