/*
 * Layout that routes clicks to a ConfirmListener. A click on the done view triggers onDone and
 * then onDismiss; a click on any other view triggers only onDismiss.
 */
package com.mivivel.voice.dialog;

import android.view.View;
import android.widget.LinearLayout;

import c.f.a.p.a;

import com.mivivel.voice.R;

public class ConfirmLayout extends LinearLayout implements View.OnClickListener
{
    public ConfirmListener listener;

    @Override
    public void onClick(View view)
    {
        a.a(view);
        // With no listener set, clicks are ignored after the a.a call.
        if (listener == null)
            return;
        if (view.getId() == R.id.tv_dialog_favorite_done)
        {
            // onDone runs before onDismiss, so the done action finishes before dismissal handling.
            listener.onDone();
            listener.onDismiss();
        }
        else
        {
            listener.onDismiss();
        }
    }

    public void setListener(ConfirmListener listener)
    {
        this.listener = listener;
    }

    protected ConfirmLayout()
    {
        super(null);
    }

    public interface ConfirmListener
    {
        void onDone();
        void onDismiss();
    }
}
