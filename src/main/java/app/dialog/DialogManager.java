/*
 * Shows modal dialogs and a loading popup through static entry points that all funnel into
 * showDialog. showDialog first calls dismissDialogs and then picks a path by type. Non-cancellable
 * messages and yes/no prompts, item lists and single-choice lists use stock AlertDialog.Builder
 * dialogs. Cancellable messages and yes/no prompts fall through to showCustomDialog, which lays
 * out a title bar, divider, message panel and button bar by hand. The loading type goes to
 * showLoadingPopup, which shows an animated PopupWindow. The static fields dialog, loadingPopup
 * and loadingAnimation hold what the custom and loading paths last showed, so dismissDialogs can
 * close it before the next call.
 */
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

    /**
     * Passes cancellable true, so the message skips the stock branch and is drawn by
     * showCustomDialog with a single OK button.
     */
    public static void showMessage(Context context, String title, String message, final DialogInterface.OnClickListener clickListener) {
        showDialog(context, DIALOG_TYPE_MESSAGE, clickListener, null, title, message, null, -1, true, -1);
    }

    /**
     * Only the title and items are shown, because the message is replaced by an empty string. With
     * cancellable false the call takes the stock list branch, and a null itemList shows nothing.
     */
    public static void showItemList(Context context, String title, String message, String[] itemList, final DialogInterface.OnClickListener clickListener) {
        showDialog(context, DIALOG_TYPE_LIST, clickListener, null, title, "", itemList,-1, false, -1);
    }

    /**
     * Cancellable true routes this to showCustomDialog, where this type relabels the positive
     * button Yes and adds a No button. The listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showYesNo(Context context, String title, String message, final DialogInterface.OnClickListener clickListener) {
        showDialog(context, DIALOG_TYPE_YESNO, clickListener, null, title, message, null, -1, true, -1);
    }

    /**
     * customView and position are read only by the loading type, and selectedItem only by the
     * choice type. title must be non-null because its length is read below.
     */
    private static void showDialog(Context context, int type, final DialogInterface.OnClickListener clickListener, View customView, String title, String message, String[] items, int selectedItem, boolean cancellable, int position) {
        // Closes any tracked loading popup or custom dialog before a new one is built. Dialogs
        // from the stock branches are not stored in the dialog field, so this call does not close
        // them.
        dismissDialogs();
        // Runs before the layout code further down, which converts every size with dpToPx.
        DisplayUtils.initMetrics(context);
        DialogInterface.OnClickListener finalClickListener;
        // The caller's listener is kept as given, null included, for the loading type, when one
        // was passed, or when the call is cancellable. Example: showItemList with a null listener
        // is non-cancellable, so it gets the no-op listener below instead.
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
        String dialogTitle;
        // An empty title falls back to the confirm string.
        if (title.length() == 0)
        {
            dialogTitle = context.getResources().getString(R.string.ADialogMan_sConfirm);
        }
        else
        {
            dialogTitle = title;
        }

        switch (type)
        {
            case DIALOG_TYPE_MESSAGE:
                // A non-cancellable message uses a stock dialog that back and outside touches
                // cannot close, only its confirm button. A cancellable one breaks out of the
                // switch to the custom layout.
                if (!cancellable)
                {
                    new AlertDialog.Builder(context).setTitle(dialogTitle).setMessage(message).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.ADialogMan_sConfirm), finalClickListener).show();
                    return;
                }
                break;
            case DIALOG_TYPE_YESNO:
                // Yes and No share one listener, which tells them apart by the which argument
                // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
                if (!cancellable)
                {
                    new AlertDialog.Builder(context).setTitle(dialogTitle).setMessage(message).setPositiveButton(context.getResources().getString(R.string.ADialogMan_sYes), finalClickListener).setNegativeButton(context.getResources().getString(R.string.ADialogMan_sNo), finalClickListener).show();
                    return;
                }
                break;
            case DIALOG_TYPE_LIST:
                // Picking an item calls the listener with that item's index. Cancel has a null
                // listener, so it only closes the dialog.
                if (items != null)
                {
                    new AlertDialog.Builder(context).setTitle(dialogTitle).setItems(items, finalClickListener).setNegativeButton(context.getResources().getString(R.string.ADialogMan_sCancel), null).show();
                }
                return;
            case DIALOG_TYPE_CHOICE:
                // selectedItem is the row checked at first, with -1 meaning none. Each tap calls
                // the listener with the tapped index, while Confirm and Cancel only close the
                // dialog.
                if (items != null)
                {
                    (  new AlertDialog.Builder(context).setTitle(dialogTitle).setSingleChoiceItems(items, selectedItem, finalClickListener).setPositiveButton(context.getResources().getString(R.string.ADialogMan_sConfirm), null)).setNegativeButton(context.getResources().getString(R.string.ADialogMan_sCancel), null).show();
                }
                return;
            case DIALOG_TYPE_LOADING:
                // The loading popup gets the ground view as its anchor and the position code that
                // sets its gravity.
                showLoadingPopup(context, DIALOG_TYPE_LOADING, customView, message, position, finalClickListener);
                return;
            default:
                return;
        }
        // Reached only by cancellable message and yes/no calls, the two cases that break out of
        // the switch.
        showCustomDialog(context, type, dialogTitle, message, finalClickListener);
    }

    /**
     * Type codes compared in showDialog, showCustomDialog and showLoadingPopup.
     */
    public static final int DIALOG_TYPE_MESSAGE = 0;
    public static final int DIALOG_TYPE_YESNO = 1;
    public static final int DIALOG_TYPE_LIST = 2;
    public static final int DIALOG_TYPE_CHOICE = 3;
    public static final int DIALOG_TYPE_LOADING = 4;

    /**
     * The animation is stopped before its popup is dismissed, and both are nulled, so a later call
     * skips them. The dialog field is dismissed but not cleared, so repeated calls dismiss the
     * same dialog again. Any exception thrown while dismissing is swallowed.
     */
    public static void dismissDialogs()
    {
        try
        {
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
            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Position 900 makes showLoadingPopup center the popup. groundView is the view whose window
     * the popup is shown over.
     */
    public static void showLoading(Context context, View groundView, String message) {
        showDialog(context, DIALOG_TYPE_LOADING, null, groundView, "", message, null, -1, false, 900);
    }

    /**
     * The custom dialog last shown by showCustomDialog. It is read by dismissDialogs and by the
     * button handlers.
     */
    static AlertDialog dialog;
    /**
     * Stacks a white title bar, a 1dp gray divider, a message panel and a light gray button bar in
     * a vertical layout. It then shows that layout as the only view of a non-cancellable
     * AlertDialog, so the dialog closes only through its buttons.
     */
    static void showCustomDialog(Context context, int type, String title, String message, final DialogInterface.OnClickListener clickListener)
    {
        int headerLineColor = Color.rgb(130, 130, 130);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topBar.setOrientation(LinearLayout.VERTICAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setMinimumHeight(DisplayUtils.dpToPx(54));
        topBar.setBackgroundColor(Color.WHITE);


            TextView titleText = new TextView(context);
            titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleText.setText(title);
            titleText.setTextSize(18.0f);
            titleText.setTextColor(Color.BLACK);
            titleText.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(9));
            topBar.addView(titleText);

        LinearLayout headerLine = new LinearLayout(context);
        headerLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1)));
        headerLine.setBackgroundColor(headerLineColor);

        LinearLayout messagePanel;

        messagePanel = new LinearLayout(context);
        // Weight 1 gives the message panel any spare height in the vertical content layout.
        messagePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        messagePanel.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(30));


            messagePanel.setBackgroundColor(Color.WHITE);


                TextView messageText = new TextView(context);
                messageText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                messageText.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
                messageText.setGravity(Gravity.CENTER_VERTICAL);

                // Pad short messages with spaces to at least 100 characters.
                String paddedMessage = message;
                    // message must be non-null here. Example: a 30-character message gets 70
                    // trailing spaces to reach 100. A message of 100 or more characters is used
                    // unchanged.
                    int messageLength = message.length();
                    if (messageLength < 100)
                    {
                        StringBuilder builder = new StringBuilder(200);
                        builder.append(message);
                        for (int i = 0; i < 100 - messageLength; i++)
                        {
                            builder.append(" ");
                        }
                        paddedMessage = builder.toString();
                    }

                messageText.setText(paddedMessage);
                messageText.setTextSize(16.0f);
                messageText.setBackgroundColor(Color.WHITE);
                messageText.setTextColor(Color.BLACK);
                messagePanel.addView(messageText);

        // The positive label is OK unless the type is yes/no, which makes it Yes. The No label is
        // always loaded but only shown for yes/no.
        String positiveButtonText = context.getResources().getString(R.string.ADialogMan_sOk);

            String negativeButtonText = context.getResources().getString(R.string.ADialogMan_sNo);
            if (type == DIALOG_TYPE_YESNO) {
                positiveButtonText = context.getResources().getString(R.string.ADialogMan_sYes);
            }

            LinearLayout buttonBar = new LinearLayout(context);
            buttonBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonBar.setOrientation(LinearLayout.HORIZONTAL);
            buttonBar.setPadding(DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(6));
            buttonBar.setBackgroundColor(Color.rgb(235, 235, 235));
            buttonBar.setMinimumHeight(DisplayUtils.dpToPx(54));

                LinearLayout leftSpacer = new LinearLayout(context);
                // The left and right spacers take weight 0.25 each, around buttons weighted 0.5
                // and 1, so the buttons sit between equal side gaps.
                leftSpacer.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(0), 0.25f));
                leftSpacer.setMinimumHeight(DisplayUtils.dpToPx(54));
                buttonBar.addView(leftSpacer);

                final Button positiveButton = new Button(context);
                LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(50), 0.5f);
                positiveParams.setMargins(DisplayUtils.dpToPx(5), 0, 0, 0);
                positiveButton.setLayoutParams(positiveParams);
                positiveButton.setTextSize(15.0f);
                positiveButton.setBackgroundColor(Color.GRAY);
                // The drawable resource replaces the gray color set on the line above as the
                // button's background.
                positiveButton.setBackgroundResource(R.drawable.back_autotrace);
                positiveButton.setTextColor(Color.WHITE);
                positiveButton.setText(positiveButtonText);
                buttonBar.addView(positiveButton);

                final Button negativeButton = new Button(context);
                LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(50), 1f);
                negativeParams.setMargins(DisplayUtils.dpToPx(5), 0, 0, 0);
                negativeButton.setLayoutParams(negativeParams);
                negativeButton.setTextSize(15.0f);
                negativeButton.setText(negativeButtonText);
                negativeButton.setBackgroundColor(Color.GRAY);
                negativeButton.setBackgroundResource(R.drawable.back_autotrace);
                negativeButton.setTextColor(Color.WHITE);
                // The negative button is only shown for yes/no dialogs.
                if (type == DIALOG_TYPE_YESNO) {
                    buttonBar.addView(negativeButton);
                }

                LinearLayout rightSpacer = new LinearLayout(context);
                rightSpacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(0), 0.25f));
                rightSpacer.setMinimumHeight(DisplayUtils.dpToPx(54));
                buttonBar.addView(rightSpacer);


        LinearLayout contentView = new LinearLayout(context);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.addView(topBar);
        contentView.addView(headerLine);
        contentView.addView(messagePanel);
        contentView.addView(buttonBar);

        dialog = null;
        // The button handlers are wired after show(). They close this dialog through shown, as
        // the listener may already have put a newer dialog in the static field.
        dialog = (new AlertDialog.Builder(context).setView(contentView).setCancelable(false)).show();
        final AlertDialog shown = dialog;

        // Each handler calls the listener first and then dismisses. The listener receives the
        // static dialog field as its DialogInterface.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener sees the same button value as for a stock dialog.
                    clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                if (shown != null)
                    shown.dismiss();
            }

        }
        );

        // Reachable only for yes/no, since the negative button is not added to the bar otherwise.
        negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    if (shown != null)
                        shown.dismiss();
                }
            });

        // Once show() has attached the content view, the parent's padding is cleared so the custom
        // layout reaches the dialog's edges.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null)
        {
            parent.setPadding(0, 0, 0, 0);
        }
}

    /**
     * The running loading animation and its popup, both cleared by dismissDialogs. The two
     * resource IDs supply the animation frames and the backdrop used when a message is shown.
     */
    static AnimationDrawable loadingAnimation;
    static PopupWindow loadingPopup;
    static int loadingFrameRes = R.drawable.frame_loading_bubble;
    static int loadingBackgroundRes = R.drawable.progress_blue_back;


    /**
     * Builds a horizontal row holding a 50dp animated image and, for a non-empty message, a text
     * label. It shows the row as a focusable 200 by 85dp popup. Any exception, including a null
     * message or a wrong drawable type, is swallowed, and then no popup appears.
     */
    static void showLoadingPopup(Context context, int type, View groundView, String message, int position, DialogInterface.OnClickListener clickListener) {

        if (type == DIALOG_TYPE_LOADING)
        {
            try {
                LinearLayout mainLayout = new LinearLayout(context);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                mainLayout.setGravity(Gravity.CENTER);

                ImageView img = new ImageView(context);
                img.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(50), DisplayUtils.dpToPx(50)));

                            int x=-1, y=-1;
                            // Position 900 or 901 gives gravity CENTER with a y offset of 0. Any
                            // other value leaves x and y at -1, and these go to showAtLocation
                            // unchanged.
                            if (position == 900 || position == 901)
                            {
                                x=Gravity.CENTER;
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

                // The frame resource must inflate to an AnimationDrawable for this cast. Any other
                // drawable type throws, the catch ends the method, and no popup is shown.
                loadingAnimation = (AnimationDrawable) img.getBackground();
                loadingAnimation.start();

                // The backdrop is set only when there is a message. With an empty message the
                // animation shows alone, with no background on the layout.
                if (message.length()>0)
                {
                    mainLayout.setBackgroundResource(loadingBackgroundRes);

                    TextView loadingText = new TextView(context);
                    loadingText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    loadingText.setTextColor(Color.WHITE);
                    loadingText.setTextSize(19);
                    loadingText.setText(message);
                    loadingText.setGravity(Gravity.CENTER);
                    mainLayout.addView(loadingText);
                }

                loadingPopup = new PopupWindow(mainLayout, DisplayUtils.dpToPx(200), DisplayUtils.dpToPx(85), true);
                // x is passed as the gravity and y as the vertical offset, and the horizontal
                // offset is always 0.
                loadingPopup.showAtLocation(groundView, x, 0, y);

            } catch (Exception e) {
            }
        }

    }
}
