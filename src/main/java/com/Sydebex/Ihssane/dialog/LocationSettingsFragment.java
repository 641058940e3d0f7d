package com.Sydebex.Ihssane.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.Sydebex.Ihssane.R;

public class LocationSettingsFragment extends DialogFragment {

    private LocationSettingsDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
            .setMessage(R.string.location_disabled_message)
            .setTitle(R.string.location_disabled_title)
            .setPositiveButton(R.string.location_disabled_city, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mListener != null) {
                        mListener.onCityButton(LocationSettingsFragment.this);
                    }
                }
            })
            .setNeutralButton(R.string.decide_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mListener != null) {
                        mListener.onDecideLaterButton(LocationSettingsFragment.this);
                    }
                }
            });
        return builder.create();
    }

    /**
     * Registers a callback function to be invoked when a location settings related event is triggered
     *
     * @param listener
     *  The callback that will run
     */
    public void setLocationSettingsDialogListener(LocationSettingsDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(mListener != null) {
            mListener.onDecideLaterButton(LocationSettingsFragment.this);
        }
    }

    public interface LocationSettingsDialogListener {
        /**
         * User choose to set the location in the cities menu
         *
         * @param fragment
         *  the dialog fragment
         */
        void onCityButton(DialogFragment fragment);

        /**
         * User don't want to do neither of the above option yet
         *
         * @param fragment
         *  the dialog fragment
         */
        void onDecideLaterButton(DialogFragment fragment);
    }

}
