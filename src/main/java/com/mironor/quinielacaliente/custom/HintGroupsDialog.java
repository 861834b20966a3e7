/*
 * Hint dialog that offers creating or joining a group through a floating action menu. The menu
 * opens by itself one second after construction. Pressing either button calls the matching
 * listener method and then closes the dialog, and collapsing the menu closes it as well.
 */
package com.mironor.quinielacaliente.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.mironor.quinielacaliente.R;

public class HintGroupsDialog extends Dialog {

    private OnHintGroupsListener mListener;

    /**
     * The listener must be non-null by the time a button is pressed, because both handlers call it
     * without a check.
     */
    public HintGroupsDialog(Context context, final OnHintGroupsListener listener) {
        super(context, R.style.ProgressDialog);
        setCanceledOnTouchOutside(false);
        setTitle(null);
        setCancelable(true);

        mListener = listener;

        View view = getLayoutInflater().inflate(R.layout.dialog_hint_groups, null);

        final FloatingActionButton fabCreateGroup = (FloatingActionButton) view.findViewById(R.id.fab_create_group);
        final FloatingActionButton fabJoinGroup = (FloatingActionButton) view.findViewById(R.id.fab_join_group);
        final FloatingActionsMenu fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/opensans/OpenSans-Light.ttf");

        TextView txtHint = (TextView) view.findViewById(R.id.txt_hint_groups);
        txtHint.setTypeface(font);

        setContentView(view);

        // The Handler binds to the constructing thread's Looper, so the dialog has to be built on
        // a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.expand();
            }
        }, 1000);

        // The listener is told before dismiss, so its code runs while the dialog is still on
        // screen.
        fabCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCreateGroupPressed();
                dismiss();
            }
        });

        fabJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onJoinGroupPressed();
                dismiss();
            }
        });

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {

            }

            @Override
            public void onMenuCollapsed() {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnHintGroupsListener {
        public void onCreateGroupPressed();
        public void onJoinGroupPressed();
    }
}
