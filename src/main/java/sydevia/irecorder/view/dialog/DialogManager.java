/*
 * Builds and shows three kinds of custom dialog: a yes/no prompt, a text input prompt and a
 * sign-in prompt. It reports the button the user pressed through the IDialog callback given to the
 * constructor. Each show method creates a fresh title-less Dialog with a transparent window
 * background, fills in an optional logo, the text and the app font loaded once in the constructor,
 * and wires two buttons. Cancel buttons call dialogCancelAction and then dismiss the dialog.
 * Confirm buttons dismiss first and then call dialogConfirmAction, and the input dialog passes the
 * entered text as its single argument.
 */
package sydevia.irecorder.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;

import sydevia.irecorder.R;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;

public class DialogManager
{
    /**
     * Each show method replaces this field, and the click handlers read it only when clicked, so
     * they act on the most recently shown dialog.
     */
    private Dialog dialog = null;
    /**
     * Receives button results and may be null, in which case the buttons only dismiss the dialog.
     */
    private IDialog iDialog = null;
    private Context context = null;
    private Util util = null;
    private ThemeManager.Theme theme = null;
    /**
     * Applied to the text views and plain buttons of every dialog; the sign-in button is the one
     * control it is not set on.
     */
    private Typeface typeface = null;


    /**
     * Both calls come from click listeners on the main thread; varargs let one interface serve
     * dialogs that pass no data and the input dialog that passes one string.
     */
    public interface IDialog
    {
        void dialogConfirmAction(Object... objects);

        void dialogCancelAction(Object... objects);
    }


    /**
     * Constructor method
     *
     * @param context          context
     * @param iDialogAlertImpl iDialogAlertImpl
     */
    public DialogManager (Context context, IDialog iDialogAlertImpl)
    {
        this.context = context;
        this.iDialog = iDialogAlertImpl;
        util = Util.getInstance(this.context);
        theme = util.getApplicationTheme();
        // Reading the font from assets once here lets every dialog this manager shows reuse the
        // same Typeface instead of loading it per dialog.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.appFontPath));
    }

    /**
     * Show yesNO dialog type 1
     *
     * @param imageRes   imageRes
     * @param cancelable cancelable
     * @param txtMessage txtMessage
     */
    public void showYesNoDialogType1 (int imageRes, boolean cancelable, String txtMessage)
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_delete_url);
        // When false, back press and outside touch cannot close the dialog; when true they can,
        // and such a close calls neither callback because no cancel listener is set.
        dialog.setCancelable(cancelable);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView imgLogo = dialog.findViewById(R.id.imgLogo);
        // Zero means no image, and the logo is set to GONE so it takes no space rather than
        // leaving an empty gap.
        if (imageRes == 0)
        {
            imgLogo.setVisibility(View.GONE);
        }
        else
        {
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setImageResource(imageRes);
        }

        Button btnNo = dialog.findViewById(R.id.Exit);
        Button btnYes = dialog.findViewById(R.id.OK);
        TextView txtTitle = dialog.findViewById(R.id.textView);
        txtTitle.setText(txtMessage);
        // Only the confirm label is set in code; the No button keeps the text given in its layout.
        btnYes.setText(context.getResources().getString(R.string.yes));
        btnNo.setTypeface(typeface);
        btnYes.setTypeface(typeface);
        txtTitle.setTypeface(typeface);
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick (View view)
            {
                if (iDialog != null)
                {
                    // The callback runs before dismiss here, so the dialog is still on screen
                    // while it executes.
                    iDialog.dialogCancelAction();
                }
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick (View view)
            {
                // Dismissing first means the dialog is already closed by the time the confirm
                // callback runs.
                dialog.dismiss();
                if (iDialog != null)
                {
                    iDialog.dialogConfirmAction();
                }
            }
        });
    }



    /**
     * Show input dialog
     *
     * @param imageRes   imageRes
     * @param cancelable cancelable
     */
    public void showInputDialog (int imageRes, boolean cancelable)
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_dialog);
        dialog.setCancelable(cancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView imgLogo = dialog.findViewById(R.id.imgLogo);
        if (imageRes == 0)
        {
            imgLogo.setVisibility(View.GONE);
        }
        else
        {
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setImageResource(imageRes);
        }

        EditText editInput = dialog.findViewById(R.id.editInput);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
        btnConfirm.setText(context.getResources().getString(R.string.yes));
        btnCancel.setTypeface(typeface);
        btnConfirm.setTypeface(typeface);
        editInput.setTypeface(typeface);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick (View view)
            {
                if (iDialog != null)
                {
                    iDialog.dialogCancelAction();
                }
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick (View view)
            {
                // A blank or whitespace-only entry such as "   " trims to length 0, so an error is
                // set on the field and the dialog stays open; any other text closes it.
                if (editInput.getText() == null || editInput.getText().toString().trim().length() < 1)
                {
                    editInput.setError(context.getResources().getString(R.string.invalid_input));
                }
                else
                {
                    dialog.dismiss();
                    if (iDialog != null)
                    {
                        // The untrimmed text is passed, so " abc " reaches the callback with its
                        // spaces.
                        iDialog.dialogConfirmAction(editInput.getText().toString());
                    }
                }
            }
        });
    }


    /**
     * Show google sign in dialog
     *
     * @param imageRes   imageRes
     * @param cancelable cancelable
     * @param txtMessage txtMessage
     */
    public void showGoogleSignInDialog (int imageRes, boolean cancelable, String txtMessage)
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.google_sign_in_dialog);
        dialog.setCancelable(cancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView imgLogo = dialog.findViewById(R.id.imgLogo);
        if (imageRes == 0)
        {
            imgLogo.setVisibility(View.GONE);
        }
        else
        {
            imgLogo.setVisibility(View.VISIBLE);
            imgLogo.setImageResource(imageRes);
        }

        Button btnCancel = dialog.findViewById(R.id.Exit);
        SignInButton btnConfirm = dialog.findViewById(R.id.sign_in_button);
        // The SignInButton gets a standard size but not the app typeface, unlike the cancel button
        // below.
        btnConfirm.setSize(SignInButton.SIZE_STANDARD);
        TextView txtTitle = dialog.findViewById(R.id.textView);
        txtTitle.setText(txtMessage);
        btnCancel.setTypeface(typeface);
        txtTitle.setTypeface(typeface);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick (View view)
            {
                if (iDialog != null)
                {
                    iDialog.dialogCancelAction();
                }
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick (View view)
            {
                // Confirm passes no arguments, and the callback alone decides what follows the
                // close.
                dialog.dismiss();
                if (iDialog != null)
                {
                    iDialog.dialogConfirmAction();
                }
            }
        });
    }


}
