package com.Sydebex.Ihssane.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.Sydebex.Ihssane.R;

public class LocationPermissionDeniedFragment extends DialogFragment {

    private LocationPermissionDeniedDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
            .setMessage(R.string.location_permission_denied_message)
            .setPositiveButton(R.string.location_permission_denied_add, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mListener != null) {
                        mListener.onPositiveButton(LocationPermissionDeniedFragment.this);
                    }
                }
            })
            .setNegativeButton(R.string.location_permission_denied_select_city, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mListener != null) {
                        mListener.onNegativeButton(LocationPermissionDeniedFragment.this);
                    }
                }
            })
            .setNeutralButton(R.string.location_permission_denied_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mListener != null) {
                        mListener.onNeutralButton(LocationPermissionDeniedFragment.this);
                    }
                }
            });
        return builder.create();
    }

    /**
     * Registers a callback function to be invoked when a location permission related event is triggered
     *
     * @param listener
     *  The callback that will run
     */
    public void setLocationPermissionDeniedDialogListener(LocationPermissionDeniedDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(mListener != null) {
            mListener.onNeutralButton(this);
        }
    }

    public interface LocationPermissionDeniedDialogListener {
        /**
         * User pressed the add button
         *
         * @param fragment
         *  the dialog fragment
         */
        void onPositiveButton(DialogFragment fragment);

        /**
         * User choose to set the location in the cities menu
         *
         * @param fragment
         *  the dialog fragment
         */
        void onNegativeButton(DialogFragment fragment);

        /**
         * User don't choose neither opted (cancel or close)
         *
         * @param fragment
         *  the dialog fragment
         */
        void onNeutralButton(DialogFragment fragment);
    }

}
