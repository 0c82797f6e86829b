package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornelio.sonjaq.R;

import app.util.DisplayUtils;

public class DialogManager {

    public static void showMessage(Context context, String title, String message, final DialogInterface.OnClickListener clickListener) {
        showDialog(context, DIALOG_TYPE_MESSAGE, clickListener, null, title, message, null, -1, true, -1);
    }

    public static void showItemList(Context context, String title, String message, String[] itemList, final DialogInterface.OnClickListener clickListener) {
        showDialog(context, DIALOG_TYPE_LIST, clickListener, null, title, "", itemList,-1, false, -1);
    }

    public static void showYesNo(Context context, String title, String message, final DialogInterface.OnClickListener clickListener) {
        showDialog(context, DIALOG_TYPE_YESNO, clickListener, null, title, message, null, -1, true, -1);
    }

    private static void showDialog(Context context, int type, final DialogInterface.OnClickListener clickListener, View customView, String title, String message, String[] items, int selectedItem, boolean cancellable, int position) {
        // Any loading popup or stored dialog is closed first, so the static loadingPopup and
        // loadingAnimation fields only ever describe the newest popup.
        dismissDialogs();
        // Initialized here, before any dpToPx call in the dialog or popup builders below.
        DisplayUtils.initMetrics(context);
        DialogInterface.OnClickListener finalClickListener;
        // A non-cancellable, non-loading dialog with no listener gets a no-op listener. A loading
        // popup, a supplied listener or a cancellable dialog passes the caller's listener through,
        // which may be null.
        if (type == DIALOG_TYPE_LOADING || clickListener != null || cancellable) {
            finalClickListener = clickListener;
        }
        else {
            finalClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // No action; the dialog just closes.
                }
            };
        }
        String str;
        // An empty title falls back to the confirm string. A null title throws here.
        if (title.length() == 0)
        {
            str = context.getResources().getString(R.string.ADialogMan_sConfirm);
        }
        else
        {
            str = title;
        }

        // Message and yes/no dialogs use the stock builder only when not cancellable. With
        // cancellable true they break out to showCustomDialog, so showMessage and showYesNo always
        // get the custom layout.
        switch (type)
        {
            case DIALOG_TYPE_MESSAGE:
                if (!cancellable)
                {
                    AlertDialog.Builder initMessage = new AlertDialog.Builder(context).setTitle(str).setMessage(message).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.ADialogMan_sConfirm), finalClickListener);
                    (initMessage).show();
                    return;
                }
                break;
            case DIALOG_TYPE_YESNO:
                if (!cancellable)
                {
                    AlertDialog.Builder initYesno = (new AlertDialog.Builder(context).setTitle(str).setMessage(message)).setPositiveButton(context.getResources().getString(R.string.ADialogMan_sYes), finalClickListener).setNegativeButton(context.getResources().getString(R.string.ADialogMan_sNo), finalClickListener);
                    (initYesno).show();
                    return;
                }
                break;
            case DIALOG_TYPE_LIST:
                if (items != null)
                {
                    AlertDialog.Builder initSingleSelect = (new AlertDialog.Builder(context).setTitle(str)).setItems(items, finalClickListener);
                    (initSingleSelect).setNegativeButton(context.getResources().getString(R.string.ADialogMan_sCancel), null).show();
                }
                // List and choice dialogs return without showing anything when items is null.
                return;
            case DIALOG_TYPE_CHOICE:
                if (items != null)
                {
                    (  new AlertDialog.Builder(context).setTitle(str).setSingleChoiceItems(items, selectedItem, finalClickListener).setPositiveButton(context.getResources().getString(R.string.ADialogMan_sConfirm), null)).setNegativeButton(context.getResources().getString(R.string.ADialogMan_sCancel), null).show();
                }
                return;
            case DIALOG_TYPE_LOADING:
                showLoadingPopup(context, DIALOG_TYPE_LOADING, customView, message, position, finalClickListener);
                return;
            default:
                return;
        }
        showCustomDialog(context, type, str, message, finalClickListener);
    }

    public static final int DIALOG_TYPE_MESSAGE = 0;
    public static final int DIALOG_TYPE_YESNO = 1;
    public static final int DIALOG_TYPE_LIST = 2;
    public static final int DIALOG_TYPE_CHOICE = 3;
    public static final int DIALOG_TYPE_LOADING = 4;

    public static void dismissDialogs()
    {
        try
        {
            // The animation is stopped before its popup is dismissed, and both fields are cleared
            // so the next popup starts from null.
            if (loadingPopup != null)
            {
                if (loadingAnimation != null)
                {
                    loadingAnimation.stop();
                    loadingAnimation = null;
                }
                loadingPopup.dismiss();
                loadingPopup = null;
            }
            // The field is not cleared here, so a later call may dismiss an already closed dialog.
            // Dialogs from the stock builder are never stored and are not closed by this method.
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
        catch (Exception ignored) {

        }
    }

    public static void showLoading(Context context, View groundView, String message) {
        // Position 900 makes showLoadingPopup place the popup with gravity 17 (Gravity.CENTER) and
        // zero offsets.
        showDialog(context, DIALOG_TYPE_LOADING, null, groundView, "", message, null, -1, false, 900);
    }

    /**
     * Holds only the most recent custom dialog; each showCustomDialog call overwrites it.
     */
    static AlertDialog dialog;
    static void showCustomDialog(Context context, int type, String title, String message, final DialogInterface.OnClickListener clickListener)
    {
        int header_bottom_line_color = Color.rgb(130, 130, 130);

        LinearLayout topBar = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; orientation 1 is vertical. Color -1 is
        // white and -16777216 is opaque black.
        topBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        topBar.setOrientation(1);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setMinimumHeight(DisplayUtils.dpToPx(54));
        topBar.setBackgroundColor(-1);


            TextView textView1 = new TextView(context);
            textView1.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            textView1.setText(title);
            textView1.setTextSize(18.0f);
            textView1.setTextColor(-16777216);
            textView1.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(9));
            topBar.addView(textView1);

        LinearLayout line1 = new LinearLayout(context);
        line1.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(1)));
        line1.setBackgroundColor(header_bottom_line_color);

        LinearLayout bg2;

        bg2 = new LinearLayout(context);
        bg2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2,1));
        bg2.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30));


            bg2.setBackgroundColor(-1);


                TextView textView2 = new TextView(context);
                textView2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                textView2.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
                textView2.setGravity(Gravity.CENTER_VERTICAL);

                // Pad short messages with spaces to at least 100 characters.
                String message2 = message;
                    int len2 = message.length();
                    // For example, a 30-character message gets 70 trailing spaces; messages of 100
                    // characters or more are left as they are.
                    if (len2 < 100)
                    {
                        StringBuilder builder = new StringBuilder(200);
                        builder.append(message);
                        for (int i = 0; i < 100 - len2; i++)
                        {
                            builder.append(" ");
                        }
                        message2 = builder.toString();
                    }

                textView2.setText(message2);
                textView2.setTextSize(16.0f);
                textView2.setBackgroundColor(-1);
                textView2.setTextColor(-16777216);
                bg2.addView(textView2);

        String positiveButtonText = context.getResources().getString(R.string.ADialogMan_sOk);

            String negativeButtonText = context.getResources().getString(R.string.ADialogMan_sNo);
            if (type == DIALOG_TYPE_YESNO) {
                positiveButtonText = context.getResources().getString(R.string.ADialogMan_sYes);
            }

            LinearLayout line2 = new LinearLayout(context);
            line2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            line2.setOrientation(0);
            line2.setPadding(DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(6));
            line2.setBackgroundColor(Color.rgb(235, 235, 235));
            line2.setMinimumHeight(DisplayUtils.dpToPx(54));

                LinearLayout line3 = new LinearLayout(context);
                // Row weights are 0.25 spacer, 0.5 positive, 1 negative (yes/no only), 0.25
                // spacer. A message dialog's single button thus sits between equal spacers.
                line3.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(0), 0.25f));
                line3.setMinimumHeight(DisplayUtils.dpToPx(54));
                line2.addView(line3);

                final Button button1 = new android.widget.Button(context);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(50), 0.5f);
                params1.setMargins(DisplayUtils.dpToPx(5), 0, 0, 0);
                button1.setLayoutParams(params1);
                button1.setTextSize(15.0f);
                button1.setBackgroundColor(-7829368);
                button1.setBackgroundResource(R.drawable.back_autotrace);
                button1.setTextColor(-1);
                button1.setText(positiveButtonText);
                line2.addView(button1);

                final Button button2 = new android.widget.Button(context);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(50), 1f);
                params2.setMargins(DisplayUtils.dpToPx(5), 0, 0, 0);
                button2.setLayoutParams(params2);
                button2.setTextSize(15.0f);
                button2.setText(negativeButtonText);
                button2.setBackgroundColor(-7829368);
                button2.setBackgroundResource(R.drawable.back_autotrace);
                button2.setTextColor(-1);
                // The negative button is only shown for yes/no dialogs.
                if (type == DIALOG_TYPE_YESNO) {
                    line2.addView(button2);
                }

                LinearLayout line5 = new LinearLayout(context);
                line5.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(0), 0.25f));
                line5.setMinimumHeight(DisplayUtils.dpToPx(54));
                line2.addView(line5);


        LinearLayout collecteView = new LinearLayout(context);
        collecteView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        collecteView.setOrientation(1);
        collecteView.setBackgroundColor(-1);
        collecteView.addView(topBar);
        collecteView.addView(line1);
        collecteView.addView(bg2);
        collecteView.addView(line2);

        dialog = null;
        // The button handlers are wired after show(). They close this dialog through shown, as
        // the listener may already have put a newer dialog in the static field.
        dialog = (new AlertDialog.Builder(context).setView(collecteView).setCancelable(false)).show();
        final AlertDialog shown = dialog;

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // -1 matches DialogInterface.BUTTON_POSITIVE, so the listener sees the same
                    // value as for a stock dialog.
                    clickListener.onClick(dialog, -1);
                }
                if (shown != null)
                    shown.dismiss();
            }

        }
        );

        button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // -2 matches DialogInterface.BUTTON_NEGATIVE.
                        clickListener.onClick(dialog, -2);
                    }
                    if (shown != null)
                        shown.dismiss();
                }
            });

        // After show(), AlertDialog wraps the custom view in a parent; its padding is zeroed so
        // the white layout fills the dialog.
        ViewGroup parent = (ViewGroup) collecteView.getParent();
        if (parent != null)
        {
            parent.setPadding(0, 0, 0, 0);
        }
}

    static AnimationDrawable loadingAnimation;
    static PopupWindow loadingPopup;
    static int loadingFrameRes = R.drawable.frame_loading_bubble;
    static int loadingBackgroundRes = R.drawable.progress_blue_back;


    static void showLoadingPopup(Context context, int type, View groundView, String message, int position, DialogInterface.OnClickListener clickListener) {

        if (type == DIALOG_TYPE_LOADING)
        {
            try {
                LinearLayout mainLayout = new LinearLayout(context);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

                mainLayout.setGravity(Gravity.CENTER);

                ImageView img = new ImageView(context);
                img.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(50), DisplayUtils.dpToPx(50)));

                            // Positions other than 900 and 901 leave gravity and offset at -1.
                            int x=-1, y=-1;
                            if (position == 900 || position == 901)
                            {
                                x=17;
                                y=0;
                            }
                            else if (position == 901)
                            {
                                x=49;
                                y=0;
                            }
                            mainLayout.addView(img);

                img.setBackgroundResource(loadingFrameRes);
                if (loadingAnimation != null) {
                    loadingAnimation = null;
                }

                // The cast requires loadingFrameRes to be an animation drawable. Otherwise the
                // exception is caught below and no popup appears.
                loadingAnimation = (AnimationDrawable) img.getBackground();
                loadingAnimation.start();

                // A null message throws here after the animation has started; the catch below
                // swallows it and no popup is shown.
                if (message.length()>0)
                {
                    mainLayout.setBackgroundResource(loadingBackgroundRes);

                    TextView loadingText = new TextView(context);
                    loadingText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 1f));
                    loadingText.setTextColor(Color.WHITE);
                    loadingText.setTextSize(19);
                    loadingText.setText(message);
                    loadingText.setGravity(Gravity.CENTER);
                    mainLayout.addView(loadingText);
                }

                // The popup is focusable and fixed at 200 x 85 dp regardless of message length.
                loadingPopup = new PopupWindow(mainLayout, DisplayUtils.dpToPx(200), DisplayUtils.dpToPx(85), true);
                // The first int argument is the gravity, not an x offset; x is always 0 and y is
                // the vertical offset.
                loadingPopup.showAtLocation(groundView, x, 0, y);

            } catch (Exception e) {
            }
        }

    }
}
