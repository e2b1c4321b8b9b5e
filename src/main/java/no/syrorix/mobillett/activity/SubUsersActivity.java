/*
 * Lets an account holder manage the sub users linked to their account. It lists them, adds new
 * ones from a picked contact or a typed number, resends requests, renames them and deletes them.
 * Each change goes to the server through the user's sub-user link on a background loader, and the
 * whole list is then fetched again. A chosen contact or typed number is held in subUserToAdd. The
 * next downloadSubUsers run shows a confirmation for it when it ends, and only confirming calls
 * addSubUser. While the screen is visible, a local broadcast receiver reloads the list or closes
 * the screen.
 */
package no.syrorix.mobillett.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;

import java.util.List;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.ResourceCollection;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.SubUserAdapter;
import no.syrorix.mobillett.broadcast.SimpleBroadcastReceiver;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.model.SubUser;
import no.syrorix.mobillett.model.SubUserRequest;
import no.syrorix.mobillett.model.SubUserToAdd;
import no.syrorix.mobillett.network.CloudMessaging;
import no.syrorix.mobillett.utility.IntentUtility;
import no.syrorix.mobillett.view.SubUserItemView;

/**
 * Serves as the adapter's listener for the delete and resend buttons and as its item-click
 * listener for renaming. Each of these actions opens a dialog before any network call.
 */
public class SubUsersActivity extends MobillettActivity implements
        SubUserItemView.SubUserClickListener,
        RecyclerViewAdapterBase.OnItemClickListener<SubUser, SubUserItemView> {

    /**
     * onActivityResult of SubUsersActivity_ routes the manual-entry result under this code to
     * onAddSubuserResult.
     */
    static final int REQUEST_ADD_SUBUSER_MANUALLY = 2;

    /**
     * The view fields are filled by SubUsersActivity_.onViewChanged before afterViews runs.
     * afterViews and the loaders use them without null checks.
     */
    protected RecyclerView list;

    protected ViewGroup listWrapper;

    protected ProgressOverlayView progressOverlay;

    protected ViewGroup emptyView;

    protected TextView subUserHelpView;

    /**
     * Its content is replaced by updateSubUserList after each successful load, and its item count
     * decides whether emptyView is shown.
     */
    protected SubUserAdapter adapter;
    /**
     * Both are built once in afterViews, which runs inside onCreate, and are reused by every
     * onResume registration.
     */
    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;

    /**
     * Runs once the layout's views are bound. Besides wiring the list, it builds the reload
     * receiver, starts or resumes the contacts permission request, and fills the help text with
     * the account name.
     */
    protected void afterViews() {
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        list.setNestedScrollingEnabled(false);
        adapter.setSubUserListener(this);
        adapter.setOnItemClickListener(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(CloudMessaging.Action.RELOAD_SUBUSERS);
        intentFilter.addAction(CloudMessaging.Action.RELOAD_USERSTATUS);
        // A broadcast for either action triggers a check. A user who is now a sub user has the
        // screen closed; anyone else gets the list fetched again. A NotLoggedInException restarts
        // the app instead.
        receiver = new SimpleBroadcastReceiver(intent -> {
            try {
                if (app.getUser().isSubUser()) {
                    finish();
                } else {
                    downloadSubUsers();
                }
            } catch (NotLoggedInException e) {
                IntentUtility.restartApp(this);
            }
        });

        // A pending request left over from an earlier instance is resumed first. A new check
        // starts only when no request is ongoing.
        Dexter.continuePendingRequestIfPossible(permissionListener);
        if (!Dexter.isRequestOngoing())
            Dexter.checkPermission(permissionListener, Manifest.permission.READ_CONTACTS);

        try {
            // If the account link is missing or the user is logged out, the help text is left
            // unset and the exception is only printed.
            subUserHelpView.setText(getString(R.string.subusers_help, app.getUser().getAccount().getName()));
        } catch (NoSuchLinkException | LinkNotResolvedException | NotLoggedInException e) {
            e.printStackTrace();
        }
    }

    /**
     * Contact waiting to be invited. It is set by the picker result or by onAddSubuserResult,
     * confirmed and cleared at the end of the next downloadSubUsers, and saved across recreation
     * by SubUsersActivity_.
     */
    protected SubUserToAdd subUserToAdd;

    /**
     * Granting contact access redraws every row. A rationale request is continued at once, so the
     * system prompt appears without a custom explanation.
     */
    private EmptyPermissionListener permissionListener = new EmptyPermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            super.onPermissionGranted(response);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            super.onPermissionRationaleShouldBeShown(permission, token);
            token.continuePermissionRequest();
        }
    };

    /**
     * Registered as a field initialiser so the registration exists before the activity starts, as
     * the result API requires. The picker is launched with the phone content type, so the returned
     * URI points at a single phone entry.
     */
    private ActivityResultLauncher<Intent> addSubUserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (Activity.RESULT_OK == result.getResultCode()) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                            // Only the first row of the picked phone entry is read. A null or
                            // empty cursor leaves subUserToAdd unchanged, so no confirmation
                            // appears.
                            if (cursor != null && cursor.moveToFirst()) {
                                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                subUserToAdd = new SubUserToAdd(phoneNumber, name);
                            }
                            // The cursor is closed whether or not a row was read.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
    );

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is visible, which pairs with the
        // unregister call in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        // This fetch also handles any pending subUserToAdd: results from the picker or from manual
        // entry arrive before onResume, and the load's onLoadEnd opens the confirmation. When the
        // user is logged out nothing loads, and the pending entry waits.
        if (app.isLoggedIn()) {
            downloadSubUsers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Replaces the whole adapter content instead of merging, so the list mirrors the server's
     * latest response. An empty list empties the adapter.
     */
    protected void updateSubUserList(List<SubUser> subUsers) {
        adapter.clear();
        adapter.addAll(subUsers);
    }

    /**
     * Fetches all sub users from the user's sub-user link. onLoadEnd hides the overlay, turns a
     * pending subUserToAdd into a confirmation dialog, and shows emptyView when the adapter has no
     * items.
     */
    public void downloadSubUsers() {
        new BackgroundLoader<List<SubUser>>(this, new SimpleBackgroundTask<List<SubUser>>() {

            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public List<SubUser> onLoadExecute() throws Exception {
                ResourceCollection<SubUser> subUserResources = app.getUser().getSubUserLink().httpGet(api.getRestTemplate());
                return subUserResources.getItems();
            }

            @Override
            public void onLoadSuccess(List<SubUser> data) {
                updateSubUserList(data);
            }

            @Override
            public void onLoadEnd(Context context) {
                progressOverlay.hide();
                // Clearing the field after confirming means a later reload, such as one set off by
                // a broadcast, does not ask again for the same contact.
                if (subUserToAdd != null) {
                    confirmRequest(subUserToAdd);
                    subUserToAdd = null;
                }
                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        }).start();
    }

    /**
     * Sends an invitation and then fetches the list again in the same background run, so the
     * adapter shows the new entry without a second load.
     */
    protected void addSubUser(SubUserToAdd subUserToAdd) {
        new BackgroundLoader<List<SubUser>>(this, new SimpleBackgroundTask<List<SubUser>>() {
            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public List<SubUser> onLoadExecute() throws Exception {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Parsed with Norway as the default region. A number without a leading plus, such
                // as 12345678, gives country code 47 and national number 12345678, while
                // +4612345678 keeps its own code 46. An unparseable string throws before anything
                // is posted.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(subUserToAdd.getPhoneNumber(), "NO");
                app.getUser().getSubUserLink().httpPost(api.getRestTemplate(),
                        new SubUserRequest(phoneNumber.getCountryCode(), phoneNumber.getNationalNumber(), subUserToAdd.getName()));
                return app.getUser().getSubUserLink().httpGet(api.getRestTemplate()).getItems();
            }

            @Override
            public void onLoadSuccess(List<SubUser> data) {
                Toast.makeText(SubUsersActivity.this, R.string.subuser_request_sent, Toast.LENGTH_SHORT).show();
                updateSubUserList(data);
            }

            @Override
            public void onLoadEnd(Context context) {
                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                progressOverlay.hide();
            }
        }).start();
    }

    /**
     * Deletes through the sub user's own self link, then fetches the list again from the account's
     * sub-user link.
     */
    protected void deleteSubUser(SubUser subUser) {
        new BackgroundLoader<List<SubUser>>(this, new SimpleBackgroundTask<List<SubUser>>() {
            @Override
            public void onLoadStart() {
                progressOverlay.show();
            }

            @Override
            public List<SubUser> onLoadExecute() throws Exception {
                subUser.getSelfLink().httpDelete(api.getRestTemplate());
                return app.getUser().getSubUserLink().httpGet(api.getRestTemplate()).getItems();
            }

            @Override
            public void onLoadSuccess(List<SubUser> data) {
                Toast.makeText(SubUsersActivity.this, R.string.toast_subuser_deleted, Toast.LENGTH_SHORT).show();
                updateSubUserList(data);
            }

            @Override
            public void onLoadEnd(Context context) {
                progressOverlay.hide();
                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

        }).start();
    }

    /**
     * Offers two ways to enter a contact: picking a phone contact through addSubUserLauncher, or
     * typing a number in AddSubUserActivity_, whose result returns under
     * REQUEST_ADD_SUBUSER_MANUALLY. Neither way sends an invitation directly; both only set
     * subUserToAdd.
     */
    public void onAddSubUserClick() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.subusers_add_subuser)
                .setPositiveButton(R.string.select_contact, (dialog, which) -> addSubUserLauncher.launch(new Intent(Intent.ACTION_PICK)
                        .setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)))
                .setNeutralButton(R.string.enter_phone_number, (dialog, which) -> AddSubUserActivity_.intent(this).startForResult(REQUEST_ADD_SUBUSER_MANUALLY))
                .show();
    }

    /**
     * Called from SubUsersActivity_.onActivityResult with strings read from the result extras.
     * Only RESULT_OK sets the pending entry, and the parts are joined into international form, so
     * country code 47 and number 12345678 become +4712345678.
     */
    protected void onAddSubuserResult(int resultCode,
                                      String countryCode,
                                      String phoneNumber,
                                      String name) {
        if (resultCode == RESULT_OK) {
            subUserToAdd = new SubUserToAdd("+" + countryCode + phoneNumber, name);
        }
    }

    /**
     * The message takes the name first and the phone number second. Only the positive button sends
     * the request through addSubUser; the null listener gives cancel no extra action.
     */
    private void confirmRequest(SubUserToAdd request) {
        String message = String.format(getString(R.string.msg_add_subuser_added), request.getName(), request.getPhoneNumber());
        new CustomDialog(this,
                getString(R.string.add_subuser_title),
                message,
                getString(R.string.btn_send_request),
                getResources().getString(R.string.cancel),
                (dialog, which) -> addSubUser(request), null);
    }

    @Override
    public void onDeleteClick(final SubUser subUser) {
        new CustomDialog(this,
                R.string.msg_delete_subuser_confirm_title,
                R.string.msg_delete_subuser_confirm,
                R.string.btn_delete,
                R.string.cancel,
                (dialog, which) -> deleteSubUser(subUser), null);
    }

    /**
     * Resending posts a fresh request with the stored full number and name, so it runs the same
     * parse, post and fetch as a new invitation.
     */
    @Override
    public void onResendClick(final SubUser subUser) {
        new CustomDialog(this,
                R.string.msg_new_request_confirm_title,
                R.string.msg_new_request_confirm,
                R.string.ok,
                R.string.cancel,
                (dialog, which) -> addSubUser(new SubUserToAdd(subUser.getFullPhoneNumber(), subUser.getName())), null);
    }

    /**
     * Renaming changes the row's SubUser in place to the trimmed text and then sends it with a PUT
     * to its self link. The reload in onLoadEnd replaces the list with server data. It also hides
     * the overlay shown in onLoadStart, because this task does not hide it itself.
     */
    @Override
    public void onItemClick(final int position, final SubUserItemView itemView, final SubUser user) {
        View view = LayoutInflater.from(this).inflate(R.layout.subuser_edit_dialog, null);
        final EditText editText = view.findViewById(R.id.name_view);
        editText.setHint(R.string.name);
        editText.setText(user.getName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.edit_subuser)
                .setView(view)
                .setPositiveButton(R.string.btn_save, (dialog, which) -> {
                    user.setName(editText.getText().toString().trim());
                    BackgroundLoader loader = new BackgroundLoader<SubUser>(SubUsersActivity.this, new SimpleBackgroundTask<SubUser>() {
                        @Override
                        public void onLoadStart() {
                            super.onLoadStart();
                            progressOverlay.show();
                        }

                        @Override
                        public SubUser onLoadExecute() throws Exception {
                            return user.getSelfLink().httpPut(api.getRestTemplate(), user);
                        }

                        @Override
                        public void onLoadEnd(Context context) {
                            super.onLoadEnd(context);
                            downloadSubUsers();
                        }
                    });
                    loader.start();
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
