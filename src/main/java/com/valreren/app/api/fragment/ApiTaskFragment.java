/*
 * Starts API requests and shows their progress from a fragment that is kept across activity
 * recreation. Each public request method wraps its arguments in a task that reports to this
 * fragment, adds it to the shared ManagerTask and launches it. Tasks call onTaskStarted,
 * setMessage, setProgress and onTaskFinished, which keep isTaskRunning, the dialog text and the
 * last progress and show them in a CustomProgressDialog. Because that state outlives the activity,
 * onDetach dismisses the old dialog and onActivityCreated rebuilds it while a task still runs.
 * Finished results go to the host activity through ApiTaskFragmentListener, tagged with the task's
 * action code.
 */
package com.valreren.app.api.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.WindowManager;

import com.valreren.app.R;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.ApiAttendeeSyncTask;
import com.valreren.app.api.ApiCheckNotificationsTask;
import com.valreren.app.api.ApiCommentsListTask;
import com.valreren.app.api.ApiCommentsNewCommentsTask;
import com.valreren.app.api.ApiCreateCommentTask;
import com.valreren.app.api.ApiDeviceRegisterAppEventTask;
import com.valreren.app.api.ApiDeviceUnRegisterAppEventTask;
import com.valreren.app.api.ApiDownloadDocumentTask;
import com.valreren.app.api.ApiEventAttendTask;
import com.valreren.app.api.ApiEventInfoTask;
import com.valreren.app.api.ApiEventSyncTask;
import com.valreren.app.api.ApiEventUnAttendTask;
import com.valreren.app.api.ApiGetAgendaQuestionsTask;
import com.valreren.app.api.ApiGlobalLoginTask;
import com.valreren.app.api.ApiInstallTask;
import com.valreren.app.api.ApiLoginOtherServiceTask;
import com.valreren.app.api.ApiLoginTask;
import com.valreren.app.api.ApiMessageCreateTask;
import com.valreren.app.api.ApiMessageMarkReadTask;
import com.valreren.app.api.ApiMessageReplayTask;
import com.valreren.app.api.ApiProfileUpdateTask;
import com.valreren.app.api.ApiRedeemEventTask;
import com.valreren.app.api.ApiRegisterTask;
import com.valreren.app.api.ApiSendAgendaQuestionTask;
import com.valreren.app.api.ApiSendSurveyTask;
import com.valreren.app.api.ApiSyncTask;
import com.valreren.app.api.CreateRatingTask;
import com.valreren.app.api.ResendActivationTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.dialog.CustomProgressDialog;

import java.io.File;
import java.util.Date;

public class ApiTaskFragment extends Fragment implements ApiTaskListener
{

    //
    // Actions
    //

    public static final int ACTION_APP_INSTALL = 0;
    /**
     * Codes that tasks return from getAction and that onTaskFinished passes on to the activity.
     * Each value from 0 to 34 is used once, so a code names one kind of request; CreateRatingTask,
     * for instance, reports 32.
     */
    public static final int ACTION_SYNC = 1;
    public static final int ACTION_DOWNLOAD_DOCUMENT = 2;
    public static final int ACTION_SYNC_EVENT = 3;
    public static final int ACTION_SYNC_ATTENDEE = 4;
    public static final int ACTION_LOGIN = 5;
    public static final int ACTION_REGISTER = 6;
    public static final int ACTION_SEND_SURVEY = 7;
    public static final int ACTION_COMMENT_LIST = 8;
    public static final int ACTION_COMMENT_CREATE = 9;
    public static final int ACTION_COMMENT_NEW_COMMENTS = 10;
    public static final int ACTION_MESSAGE_THREADS = 11;
    public static final int ACTION_MESSAGE_MARK_READ = 12;
    public static final int ACTION_MESSAGE_REPLY = 13;
    public static final int ACTION_MESSAGE_CREATE = 14;
    public static final int ACTION_UPDATE_PROFILE = 15;
    public static final int ACTION_EVENT_ATTEND = 16;
    public static final int ACTION_DEVICE_REGISTER_APP_EVENT = 17;
    public static final int ACTION_ATTENDEE_PROFILE = 18;
    public static final int ACTION_APP_CONFIG = 19;
    public static final int ACTION_SYNC_CHECK_EVENT = 20;
    public static final int ACTION_CHECK_NOTIFICATION = 21;
    public static final int ACTION_COMMENT_CHECK_UNREAD = 22;
    public static final int ACTION_EVENT_REDEEM_CODE = 23;
    public static final int ACTION_EVENT_INFO = 24;
    public static final int ACTION_DEVICE_UNREGISTER_APP_EVENT = 25;
    public static final int ACTION_COMMENT_IMAGE = 26;
    public static final int ACTION_LOGIN_OTHER_SERVICE = 27;
    public static final int ACTION_GET_AGENDA_QUESTIONS = 28;
    public static final int ACTION_SEND_AGENDA_QUESTION = 29;
    public static final int ACTION_EVENT_UNATTEND = 30;
    public static final int ACTION_RESEND_ACTIVATION = 31;
    public static final int ACTION_RATING_CREATE = 32;
    public static final int ACTION_GALLERY_IMAGES = 33;
    public static final int ACTION_GLOBAL_LOGIN = 34;

    //
    // Fields
    //
    ManagerTask managerTask;
    /**
     * True from onTaskStarted until onTaskFinished. It gates markMessageThreadAsRead and tells
     * onActivityCreated to rebuild the dialog.
     */
    protected boolean isTaskRunning;
    protected CustomProgressDialog progressDialog;
    protected String dialogMessage;
    private boolean showDialog;
    /**
     * 1 by default. Type 2 puts the dialog at the bottom, undimmed and with a transparent
     * background, and any other value keeps the default layout. It is read only when a dialog is
     * built, so set it before the task starts.
     */
    private int progressDialogType;
    /**
     * Last progress the running task reported; null means none yet, so a new dialog shows no
     * progress.
     */
    private Integer totalItems;
    private Integer actualItem;

    /**
     * Takes the shared ManagerTask from the context once, so every request from this fragment goes
     * through that one manager.
     */
    public ApiTaskFragment()
    {
        this.progressDialogType = 1;
        this.managerTask = ValrerenContext.getInstance().getManagerTask();
        this.isTaskRunning = false;
        this.showDialog = true;
    }

    //
    // Tasks
    //

    public void sync(AppEvent appEvent)
    {
        // Every request method here takes the same two steps: queue the task, then launch the
        // manager.
        managerTask.addTask(new ApiSyncTask(this, appEvent));
        managerTask.launch();
    }

    public void syncEvents()
    {
        managerTask.addTask(new ApiEventSyncTask(this));
        managerTask.launch();
    }

    public void getAgendaQuestions(AppEvent appEvent, AgendaItem agendaItem)
    {
        managerTask.addTask(new ApiGetAgendaQuestionsTask(this, appEvent, agendaItem));
        managerTask.launch();
    }

    public void sendAgendaQuestion(AppEvent appEvent, AgendaItem agendaItem, Speaker selectedSpeaker, String fullname, String question)
    {
        managerTask.addTask(new ApiSendAgendaQuestionTask(this, appEvent, agendaItem, selectedSpeaker, fullname, question));
        managerTask.launch();
    }

    public void syncAttendees(AppEvent appEvent, boolean listener)
    {
        // With listener false the task gets null instead of this fragment, so this fragment shows
        // no dialog and gets no result for that sync.
        managerTask.addTask(new ApiAttendeeSyncTask((listener) ? this : null, appEvent));
        managerTask.launch();
    }

    public void redeemEvent(String identifier)
    {
        managerTask.addTask(new ApiRedeemEventTask(this, identifier));
        managerTask.launch();
    }

    public void eventInfo(String identifier)
    {
        managerTask.addTask(new ApiEventInfoTask(this, identifier));
        managerTask.launch();
    }

    public void downloadDocument(String doc)
    {
        managerTask.addTask(new ApiDownloadDocumentTask(this, doc));
        managerTask.launch();
    }

    public void resendActivation(String email)
    {
        managerTask.addTask(new ResendActivationTask(this, email));
        managerTask.launch();
    }

    public void checkNotifications(AppEvent appEvent)
    {
        // Always queued with a null listener, so it runs without this fragment's dialog or result
        // callback.
        managerTask.addTask(new ApiCheckNotificationsTask(null, appEvent));
        managerTask.launch();
    }

    public void sendSurvey(AppEvent appEvent, Survey survey)
    {
        managerTask.addTask(new ApiSendSurveyTask(this, survey));
        managerTask.launch();
    }

    public void login(String username, String password)
    {
        managerTask.addTask(new ApiLoginTask(this, username, password));
        managerTask.launch();
    }

    public void globalLogin(String password)
    {
        managerTask.addTask(new ApiGlobalLoginTask(this, password));
        managerTask.launch();
    }

    public void loginOtherService(OtherServiceActivity.OtherService otherService)
    {
        managerTask.addTask(new ApiLoginOtherServiceTask(this, otherService));
        managerTask.launch();
    }

    public void register(Register register)
    {
        managerTask.addTask(new ApiRegisterTask(this, register));
        managerTask.launch();
    }

    public void getCommentsList(AppEvent appEvent, Integer page, String agendaId)
    {
        managerTask.addTask(new ApiCommentsListTask(this, appEvent, page, agendaId));
        managerTask.launch();
    }

    public void sendComment(AppEvent appEvent, String body, String agendaId, File image)
    {
        managerTask.addTask(new ApiCreateCommentTask(this, appEvent, body, agendaId, image));
        managerTask.launch();
    }

    public void checkNewComments(AppEvent appEvent, Date lastCheck)
    {
        managerTask.addTask(new ApiCommentsNewCommentsTask(this, appEvent, lastCheck));
        managerTask.launch();
    }

    public void markMessageThreadAsRead(MessageThread messageThread)
    {
        // While any task reporting to this fragment runs, the request is dropped, not queued for
        // later.
        if (!isTaskRunning)
        {
            managerTask.addTask(new ApiMessageMarkReadTask(this, messageThread));
            managerTask.launch();
        }
    }

    public void sendMessage(AppEvent appEvent, String txtMessage, MessageThread messageThread)
    {
        managerTask.addTask(new ApiMessageReplayTask(this, txtMessage, messageThread));
        managerTask.launch();
    }

    public void createThread(String subject, String body, Attendee attendee)
    {
        managerTask.addTask(new ApiMessageCreateTask(this, subject, body, attendee));
        managerTask.launch();
    }

    public void profileUpdate(Register register)
    {
        managerTask.addTask(new ApiProfileUpdateTask(this, register));
        managerTask.launch();
    }

    public void eventAttend(AppEvent appEvent)
    {
        managerTask.addTask(new ApiEventAttendTask(this, appEvent));
        managerTask.launch();
    }

    public void eventUnAttend(AppEvent appEvent)
    {
        managerTask.addTask(new ApiEventUnAttendTask(this, appEvent));
        managerTask.launch();
    }

    public void registerAppEvent(AppEvent appEvent, String regId)
    {
        managerTask.addTask(new ApiDeviceRegisterAppEventTask(this, appEvent, regId));
        managerTask.launch();
    }

    public void unRegisterAppEvent(String appEventId)
    {
        managerTask.addTask(new ApiDeviceUnRegisterAppEventTask(this, appEventId));
        managerTask.launch();
    }

    public void installApp()
    {
        // Needs an attached fragment whose application is an ValrerenApplication; otherwise this
        // fails.
        managerTask.addTask(new ApiInstallTask(this, ((ValrerenApplication) getActivity().getApplication())));
        managerTask.launch();
    }

    public void createRating(AppEvent appEvent, Ratingable ratingable, float value)
    {
        managerTask.addTask(new CreateRatingTask(this, appEvent, ratingable, value));
        managerTask.launch();
    }

    //
    // Tasks listener
    //

    @Override
    public void onTaskStarted()
    {
        // Set before the dialog is built so that a later onActivityCreated knows to restore it.
        isTaskRunning = true;
        createDialog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // After activity recreation the retained fragment still has isTaskRunning set, so the
        // dialog dismissed in onDetach is rebuilt on the new activity.
        if (isTaskRunning)
        {
            createDialog();
        }
    }

    //
    // Dialogs
    //

    public void setProgressDialogType(int typeDialog)
    {
        this.progressDialogType = typeDialog;
    }

    private void createDialog()
    {
        // A new dialog is built only when dialogs are enabled and none is showing, so repeated
        // onTaskStarted or onActivityCreated calls don't stack dialogs.
        if (showDialog && (progressDialog == null || !progressDialog.isShowing()))
        {
            // Uses the current activity as its context, so the fragment must be attached when this
            // runs.
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setType(progressDialogType);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The message is the loading string and the title is dialogMessage, which is the last
            // text given to setMessage or the default from onCreate.
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setTitle(dialogMessage);

            switch (progressDialogType)
            {
                case 2:
                    progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                    progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    break;
                default:
                    break;
            }

            // totalItems is null until the running task's setProgress has run; after that a new
            // dialog starts with the last progress reached.
            if (totalItems != null)
            {
                // For example, after setProgress(10, 3) and a rotation, the rebuilt dialog opens
                // at 3 of 10.
                progressDialog.setProgress(totalItems, actualItem);
            }
        }
    }

    @Override
    public void setMessage(final String message)
    {
        // Stored first so that a dialog created later picks it up, even when no dialog exists now
        // or the fragment is detached.
        dialogMessage = message;
        if (getActivity() != null)
        {
            // Posted to the UI thread so a task may call this from its background thread. The null
            // check inside covers the case where no dialog has been built yet.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (progressDialog != null)
                    {
                        progressDialog.setMessage(message);
                    }
                }
            });
        }
}

    @Override
    public void setProgress(final int totalItems, final int actualItem)
    {
        // Kept in fields so createDialog can restore this progress on a rebuilt dialog.
        this.totalItems = totalItems;
        this.actualItem = actualItem;
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (progressDialog != null)
                    {
                        progressDialog.setProgress(totalItems, actualItem);
                    }
                }
            });
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object result, ApiException e)
    {
        // The dialog reference is kept after dismissing; createDialog replaces it because it is no
        // longer showing.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        isTaskRunning = false;
        // The next task's dialog starts without this task's progress.
        totalItems = null;
	    // The host activity must implement ApiTaskFragmentListener or this cast throws. While the
	    // fragment is detached, getActivity is null and the result is dropped.
	    ApiTaskFragmentListener apiTaskFragmentListener = (ApiTaskFragmentListener) getActivity();
        if (apiTaskFragmentListener != null)
        {
	        apiTaskFragmentListener.onTaskFinished(action, result, e);
        }
    }

    //
    // Fragment life cycle
    //

    @Override
    public void onAttach(Activity activity)
    {
            super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The dialog belongs to the activity being left, which this retained fragment outlives.
        // onActivityCreated builds a new dialog if a task is still running.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with isTaskRunning, dialogMessage and the progress fields, across
        // activity recreation instead of building a new fragment.
        setRetainInstance(true);
        // Default dialog title until a task calls setMessage.
        dialogMessage = getString(R.string.please_wait);
    }

    //
    // Getters & Setters
    //

    public boolean isTaskRunning()
    {
        return isTaskRunning;
    }

    /**
     * Read only in createDialog. False stops new dialogs but leaves one that is already showing.
     */
    public void setShowDialog(boolean showDialog)
    {
        this.showDialog = showDialog;
    }
}
