package com.telratro.magoesyllabaire.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A progress dialog shown through the framework FragmentManager under TAG_PROGRESS_DIALOG, so a
 * screen can find it again and dismiss it.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG_PROGRESS_DIALOG = "progress_dialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Patienter SVP...");
        progressDialog.setMessage("Téléchargement en cours ...");
        progressDialog.setIndeterminate(true);
        setCancelable(false);
        return progressDialog;
    }
}
