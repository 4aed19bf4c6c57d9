package com.galvonex.lab.ar.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.galvonex.lab.augmentedreality.AppUtils;

/**
 * The base class of various types of dialogs. This dialog is to encapsulate the
 * progress dialog and alert dialog while connecting and fetching data.
 */
public class DialogHelper implements SearchUi {

    /**
     * Static, so it is shared by every helper. It is set when the progress dialog is prepared and
     * read by restoreProgressDialog.
     */
    private static boolean progressShowing;

    /**
     * new Handler() binds to the looper of the constructing thread, so the helper must be created
     * on a thread that has one.
     */
    final Handler handler = new Handler();

    protected DialogListener listener;

    final Runnable resultRunnable = new ResultRunnable(this);

    protected Context context;

    private boolean suppressDialogs;

    private boolean managedByActivity;

    SearchRequest request;

    private boolean retryable = true;

    private Dialog currentDialog;

    /**
     * Status from SearchRequest.execute. 10002 means success, every other value is shown as an
     * error.
     */
    int errorCode;

    /**
     * Creates a new dialog by the const dialog ID. Currently we have progress
     * dialog and alert dialog (a.k.a. response dialog).
     * 
     * @param id The specified dialog ID.
     * @return The new dialog instance.
     */
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        // No dialog while suppressed or before a request is attached. ID 1000 is progress and 1001
        // is the error dialog.
        if ((suppressDialogs) || (request == null)) {
            return null;
        }
        switch (id) {
            case 1000:
                dialog = createProgressDialog();
                break;
            case 1001:
                dialog = createErrorDialog();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Prepares every dialog for specified dialog ID.
     * 
     * @param id The specified dialog ID.
     * @param dialog The dialog instance.
     */
    public void prepareDialog(int id, Dialog dialog) {
        if ((suppressDialogs) || (request == null)) {
            return;
        }
        if (id == 1000) {
            progressShowing = true;
            ((ProgressDialog)dialog).setMessage(this.context.getString(request
                    .getRequestMessageId()));
            this.request.onProgressDialog(dialog);
        } else if (id == 1001) {
            // No retry for 10001 (no data) or 10007 (restricted). For other codes the retry hint
            // is appended to the message.
            boolean retryable = (this.retryable) && (errorCode != 10001)
                    && (errorCode != 10007);
            String message = context.getString(request.getErrorStringId(errorCode))
                    + (retryable ?
                            this.context.getString(AppUtils.getResourceId(context, "string",
                                    "search_dial_response_retry")) : "");
            AlertDialog alertDialog = (AlertDialog)dialog;
            alertDialog.setMessage(message);
            // getButton returns null until the dialog is shown, so this must run after show.
            // showManagedDialog calls show before prepareDialog for that reason.
            Button retry = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Without retry, the positive button is hidden and the negative one reads OK.
            retry.setVisibility(retryable ?
                    View.VISIBLE : View.GONE);
            cancel
                    .setText(retryable ?
                            android.R.string.cancel : android.R.string.ok);
            this.request.onAlertDialog(dialog);
        }
    }

    /**
     * A default progress dialog. This is a customized progress dialog.
     * 
     * @return The progress dialog.
     */
    public Dialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(context);
        // The progress dialog is not cancelable here. showManagedDialog sets cancelable again from
        // its argument.
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Called when the search has finished successfully. Does nothing by default.
     */
    public void onRetry() {}

    /**
     * Invoked when the negative button of the error dialog is clicked.
     * 
     * @param errorCode the error code
     */
    public void onErrorDismissed(int errorCode) {}

    /**
     * Invoked when the search failed, before the error dialog is shown.
     * 
     * @param errorCode the error code
     */
    public void onErrorPrepared(int errorCode) {}

    /**
     * This method is to create a default dialog for during data fetching and
     * returns its corresponding status. This is a customized alert dialog.
     * 
     * @return The alert dialog.
     */
    public Dialog createErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(context.getString(AppUtils.getResourceId(context, "string",
                "search_dial_response_title")));
        builder.setMessage(context.getString(AppUtils.getResourceId(context, "string",
                "search_dial_response_failed")));
        builder.setCancelable(true);
        // Positive restarts the search through RetryClickListener. Negative reports through
        // onErrorDismissed.
        builder.setPositiveButton(context.getString(android.R.string.ok), new RetryClickListener(
                this));
        builder.setNegativeButton(context.getString(android.R.string.cancel),
                new CancelClickListener(this));
        return builder.create();
    }

    /**
     * The method that checks the result of the status of fetching data.
     */
    public void handleResult() {
        progressShowing = false;
        // The cast runs on every path, so context must always be an Activity.
        Activity ctx = (Activity)context;
        if (!suppressDialogs) {
            if (managedByActivity) {
                dismissDialog();
            } else {
                // Removing the dialog, rather than only dismissing it, makes the next
                // showDialog(1000) build a new one.
                ctx.removeDialog(1000);
            }
        }
        // Despite its name, onRetry is the success callback.
        if (errorCode == 10002) {
            this.onRetry();
        } else {
            // Subclasses get the code before the error dialog is prepared.
            onErrorPrepared(errorCode);
            if (!suppressDialogs) {
                if (managedByActivity) {
                    showManagedDialog(false, 1001);
                } else {
                    ctx.showDialog(1001);
                }
            }
        }
    }

    /**
     * Clears the listener of the dialog. This is to break down the relation
     * between the dialog and dialog listener.
     */
    public void clearListener() {
        setListener(null);
    }

    /**
     * Sets the dialog listener.
     * 
     * @param listener The listener to set.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Attaches a search request to current dialog. This will call the
     * attachRequest(request, true).
     */
    public void attachRequest(SearchBase request) {
        attachRequest(request, true);
    }

    /**
     * Attaches a new search request to current dialog.
     * 
     * @param request The SearchRequest instance used to attach.
     * @param refresh A boolean value to determine if request the new content of
     *            the request.
     */
    public void attachRequest(SearchBase request, boolean refresh) {
        // The request must be a SearchRequest. Its context is set before the search starts.
        this.request = ((SearchRequest)request);
        this.request.context = context;
        startSearch(refresh);
    }

    /**
     * Starts a new search request.
     * 
     * @param refresh A boolean value to determine if request the new content of
     *            the request.
     */
    public void startSearch(boolean refresh) {
        if (!suppressDialogs) {
            if (managedByActivity) {
                showManagedDialog(false, 1000);
            } else {
                ((Activity)this.context).showDialog(1000);
            }
        }
        // The progress dialog is shown first, so it is up before the search thread reports a
        // result.
        new SearchThread(this, refresh).start();
    }

    /**
     * Sets an indicator of whether to suppress this dialog or not.
     * 
     * @param suppress the new suppress dialogs
     */
    public void setSuppressDialogs(boolean suppress) {
        this.suppressDialogs = suppress;
    }

    /**
     * Sets whether the dialog is managed by the activity or not.
     * 
     * @param enable A boolean value to determine if managed by the
     *            activity.
     */
    public void setManagedByActivity(boolean enable) {
        this.managedByActivity = enable;
    }

    /**
     * Sets the error code.
     * 
     * @param code The error code.
     */
    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    /**
     * Gets the error code.
     * 
     * @return the error code
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Restores the progress dialog.
     */
    public void restoreProgressDialog() {
        // Only dialogs shown by the activity leave progressShowing true, because showManagedDialog
        // clears it.
        if ((progressShowing) && (!suppressDialogs)) {
            if (managedByActivity) {
                showManagedDialog(false, 1000);
            } else {
                ((Activity)context).showDialog(1000);
            }
        }
    }

    /**
     * Creates, shows and prepares the dialog specified by its ID. The ID can be
     * the progress dialog ID or the alert dialog ID.
     * 
     * @param refresh Whether the dialog is cancelable.
     * @param dialogId The dialog ID.
     */
    public void showManagedDialog(boolean refresh, int dialogId) {
        // Despite its name, refresh controls whether the dialog can be cancelled.
        currentDialog = (dialogId == 1000 ?
                createProgressDialog() : createErrorDialog());
        currentDialog.setCancelable(refresh);
        currentDialog.show();
        prepareDialog(dialogId, currentDialog);
        // Cleared even for the progress dialog, so restoreProgressDialog does not show a managed
        // dialog again.
        progressShowing = false;
    }

    /**
     * Dismisses the current dialog.
     */
    public void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Hides the current progress dialog.
     */
    public void hideProgressDialog() {
        if (!suppressDialogs) {
            if (managedByActivity) {
                dismissDialog();
            } else {
                ((Activity)this.context).removeDialog(1000);
            }
        }
    }

    /**
     * Checks whether this dialog is suppressed or not.
     * 
     * @return True if this dialog is suppressed.
     */
    public boolean isSuppressDialogs() {
        return suppressDialogs;
    }

    /**
     * Gets the current search request.
     * 
     * @return The current search request.
     */
    public SearchRequest getRequest() {
        return request;
    }

    /**
     * Instantiates a new dialog helper with the context.
     * 
     * @param ctx the ctx
     */
    public DialogHelper(Context ctx) {
        context = ctx;
    }

}
