package com.home.projection.fragment.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs; context is set on attach, before onCreateView.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
