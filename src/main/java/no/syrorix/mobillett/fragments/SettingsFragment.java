/*
 * Settings screen for the current user: it shows login state, phone number, email, payment
 * channel, account refill with balance, credit card count, security type, parent-user chip and an
 * auto receipt toggle, and it opens the activities that edit them. bind() rebuilds every row from
 * app.getUser() and is called on resume, on the RELOAD_FUNDS and RELOAD_USERSTATUS local
 * broadcasts, after the contacts permission is granted and at the end of each background task.
 * afterViews must run before onResume because it creates the receiver and filter registered there.
 * Email and auto receipt edits send the user with a PUT and restore the local values on failure,
 * and enableAutoReceiptAfterEmailUpdate links an email entry to a later auto receipt enable.
 */
package no.syrorix.mobillett.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.chip.Chip;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;

import no.syrorix.android.architectureutils.util.Keyboard;
import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.CreditCardListActivity_;
import no.syrorix.mobillett.activity.PaymentChannelSelectionActivity_;
import no.syrorix.mobillett.activity.RefillSelectAmountActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.activity.SecurityActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.activity.SubUsersActivity_;
import no.syrorix.mobillett.broadcast.SimpleBroadcastReceiver;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.exception.PaymentChannelNotFoundException;
import no.syrorix.mobillett.model.Contact;
import no.syrorix.mobillett.model.ListData;
import no.syrorix.mobillett.model.ParentUser;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.PaymentChannelType;
import no.syrorix.mobillett.model.Security;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.network.CloudMessaging;
import no.syrorix.mobillett.prefs.SecurityPreferences_;
import no.syrorix.mobillett.utility.IntentUtility;
import no.syrorix.mobillett.view.LoginView;
import no.syrorix.mobillett.view.SimpleListItemView;
import no.syrorix.mobillett.view.ToggleListItemView;

public class SettingsFragment extends MobillettFragment {

	/**
	 * Visible only while the user is logged in.
	 */
	protected ViewGroup contentWrapper;

	protected ProgressOverlayView progressOverlay;
	protected SimpleListItemView usernameView;
	protected SimpleListItemView emailView;
	protected SimpleListItemView creditCardsView;
	protected SimpleListItemView refillView;
	protected SimpleListItemView securityView;
	protected SimpleListItemView childUserView;
	protected SimpleListItemView paymentChannelView;
	protected LoginView loginView;
	protected ToggleListItemView autoReceiptView;
	/**
	 * Hidden at the start of every bind and shown again only for sub users.
	 */
	protected ViewGroup subUserWrapper;
	protected Chip chipView;

	/**
	 * Request code for the refill activity started in onRefillClick.
	 */
	public static final int REFILL_ACTIVITY_CODE = 1;

	private IntentFilter intentFilter;
	private BroadcastReceiver receiver;
	/**
	 * Set when auto receipt is turned on without an email; cleared by cancelling the email dialog,
	 * by a failed save or by the chained enable in updateUserData.
	 */
	private boolean enableAutoReceiptAfterEmailUpdate;

	protected void afterViews() {
		intentFilter = new IntentFilter();
		intentFilter.addAction(CloudMessaging.Action.RELOAD_FUNDS);
		intentFilter.addAction(CloudMessaging.Action.RELOAD_USERSTATUS);
		// Any matching broadcast simply rebinds the whole screen.
		receiver = new SimpleBroadcastReceiver(intent -> bind());
		loginView.setOnLoginClickListener(() -> RegisterActivity_.intent(getActivity()).startForResult(SideMenuActivity.REQUEST_REGISTER));

		autoReceiptView.setOnToggleListener(this::onAutoReceiptToggle);

		try {
			// The contacts permission is requested only for sub users, whose parent-user chip is
			// filled from the contacts; when nobody is logged in, nothing is requested.
			if (app.getUser().isSubUser()) {
				// Resumes a request left pending and starts a new check only when none is running,
				// so the same permission is never requested twice at once.
				Dexter.continuePendingRequestIfPossible(permissionListener);
				if (!Dexter.isRequestOngoing()) {
					Dexter.checkPermission(
							permissionListener,
							Manifest.permission.READ_CONTACTS
					);
				}
			}
		} catch (NotLoggedInException ignored) {
		}
	}

	private EmptyPermissionListener permissionListener = new EmptyPermissionListener() {
		@Override
		public void onPermissionGranted(PermissionGrantedResponse response) {
			super.onPermissionGranted(response);
			// Rebinding after the grant lets the parent-user chip be built from the contacts.
			bind();
		}

		@Override
		public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
			super.onPermissionRationaleShouldBeShown(permission, token);
			// Continues straight to the system prompt without showing a rationale.
			token.continuePermissionRequest();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only while resumed, paired with the unregister in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
		downloadPaymentDetailsIfNeeded();
		bind();
	}

	private void downloadPaymentDetailsIfNeeded() {
		try {
			// Payment details are downloaded only while the payment channels link is unresolved; a
			// missing link or logged-out state is only logged.
			if (!User_LinkyExtKt.getPaymentChannelsLink(app.getUser()).isResolved()) {
				new BackgroundLoader<User>(getContext(), new SimpleBackgroundTask<User>() {

					@Override
					public void onLoadStart() {
						super.onLoadStart();
						// The task can outlive the fragment, so views are touched only while it is
						// still added.
						if (isAdded()) {
							progressOverlay.show();
						}
					}

					@Override
					public User onLoadExecute() throws Exception {
						return app.getUser().downloadPaymentDetails(api.getRestTemplate());
					}

					@Override
					public void onLoadEnd(Context context) {
						super.onLoadEnd(context);
						if (isAdded()) {
							bind();
							progressOverlay.hide();
						}
					}
				}).start();
			}
		} catch (NoSuchLinkException | NotLoggedInException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	/**
	 * Reads the user fresh each time; when nobody is logged in, getUser throws, the rows below are
	 * skipped and the catch at the end hides the child-user row.
	 */
	protected void bind() {
		loginView.bind(app);
		contentWrapper.setVisibility(app.isLoggedIn() ? View.VISIBLE : View.GONE);
		subUserWrapper.setVisibility(View.GONE);
		try {
			User user = app.getUser();

			// Stays empty when no selected payment channel can be resolved.
			String paymentChannelName = "";
			try {
				PaymentChannel paymentChannel = PaymentChannel.getSelectedPaymentChannel(app);
				paymentChannelName = paymentChannel.getName();
			} catch (NoSuchLinkException | LinkNotResolvedException | PaymentChannelNotFoundException ignored) {
			}
			paymentChannelView.bind(new ListData(getString(R.string.userprofile_pay_with), paymentChannelName, R.drawable.ic_default_payment_method_48px));

			// Refill is offered only to non-sub users whose payment channel types include ACCOUNT.
			refillView.setVisibility(!user.isSubUser() && user.getPaymentChannelTypes().contains(PaymentChannelType.ACCOUNT) ? View.VISIBLE : View.GONE);
			String accountName;
			try {
				accountName = user.getAccount().getName();
			} catch (LinkNotResolvedException | NoSuchLinkException e) {
				// Falls back to a generic account label when the account link is missing or
				// unresolved.
				accountName = getString(R.string.paymentoption_account);
			}
			refillView.bind(new ListData(
					getString(R.string.refill_mobile_account, accountName),
					getContext().getString(R.string.period_confirmation_saldo, user.getFundsFormatted()),
					R.drawable.ic_account_balance_wallet_black_24dp)
			);
			// The stored number gets a "+" prefix and each "__" becomes a space, so "47__12345678"
			// is shown as "+47 12345678".
			usernameView.bind(new ListData(
					getString(R.string.logged_in_as),
					"+" + app.getPrefs().getNumber().replace("__", " "),
					R.drawable.ic_person_black_24dp
			));
			emailView.bind(new ListData(
					getString(R.string.email),
					user.getEmail(),
					R.drawable.ic_mail_outline_black_24dp
			));

			// Same condition as the refill row.
			childUserView.setVisibility(user.getPaymentChannelTypes().contains(PaymentChannelType.ACCOUNT) && !user.isSubUser() ? View.VISIBLE : View.GONE);
			if (user.isSubUser()) {
				subUserWrapper.setVisibility(View.VISIBLE);
				try {
					bindParentUserChip(User_LinkyExtKt.getParentUserLink(user).getResource());
				} catch (LinkNotResolvedException | NoSuchLinkException e) {
					e.printStackTrace();
				}
			}

			try {
				// The card count is passed twice: once to pick the plural form and once as its
				// format argument.
				creditCardsView.bind(new ListData(
						getString(R.string.my_credit_cards),
						getResources().getQuantityString(R.plurals.credit_cards_plurals, user.getCreditCards().size(), user.getCreditCards().size()),
						R.drawable.ic_credit_card_black_24dp
				));
			} catch (LinkNotResolvedException | NoSuchLinkException e) {
				// When the card list can't be read, the row keeps its title with no subtitle.
				creditCardsView.bind(new ListData(
						getString(R.string.my_credit_cards),
						null,
						R.drawable.ic_credit_card_black_24dp
				));
			}

			// The subtitle is the title of the security type stored in the security preferences.
			securityView.bind(new ListData(
					getString(R.string.userprofile_security),
					getString(Security.Type.fromString(new SecurityPreferences_(getContext()).securityType().get()).getTitleResId()),
					R.drawable.ic_security_black_24dp
			));

			// The toggle is shown only when the feature is enabled for this user, and it appears
			// checked only when auto receipt is on and an email exists.
			autoReceiptView.setVisibility(user.isAutoReceiptEnabled() ? View.VISIBLE : View.GONE);
			autoReceiptView.bind(user.hasAutoReceipt() && !TextUtils.isEmpty(user.getEmail()));
		} catch (NotLoggedInException e) {
			childUserView.setVisibility(View.GONE);
		}
	}

	private void bindParentUserChip(ParentUser parentUser) {
		Contact contact = Contact.findContact(getContext(), parentUser);
		chipView.setText(contact.getName());
		chipView.setContentDescription(contact.getName());

		// The contact picture is scaled to the chip icon size, and a corner radius of half that
		// size makes it round; a 48 px icon gets a radius of 24.
		int size = (int) chipView.getChipIconSize();
		Bitmap imageBitmap = Bitmap.createScaledBitmap(contact.getProfileImage(), size, size, false);
		RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
		imageDrawable.setCornerRadius(size / 2);
		chipView.setChipIcon(imageDrawable);
		chipView.setOnClickListener(v -> {
			// Tapping the chip opens the parent user's phone number as a tel: URI.
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("tel:" + parentUser.getPhoneNumber()));
			startActivity(intent);
		});
	}

	protected void onRemoveParentUserButtonClick() {
		new CustomDialog(getContext(), R.string.msg_remove_superuser_title, R.string.msg_remove_superuser, R.string.ok, R.string.cancel,
				(dialog, which) -> {
							// A confirmation that arrives after the fragment is detached does
							// nothing.
							if (!isAdded()) {
								return;
							}
							new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<User>() {
								@Override
								public User onLoadExecute() throws Exception {
									// The parent link is deleted first, then the user and its
									// details are fetched again so the stored user no longer
									// carries the parent.
									User_LinkyExtKt.getParentUserLink(app.getUser()).httpDelete(api.getRestTemplate());
									return app.getUser().getSelfLink().httpGet(api.getRestTemplate()).downloadDetails(api.getRestTemplate(), true);
								}

								@Override
								public void onLoadSuccess(User user) {
									app.setUser(user);
									if (isAdded()) {
										Toast.makeText(getContext(), R.string.toast_superuser_removed, Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onLoadEnd(Context context) {
									// The broadcast is sent whether the removal worked or not,
									// using the application context, so a resumed settings screen
									// rebinds either way.
									LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(CloudMessaging.Action.RELOAD_USERSTATUS));
								}
							}).start();
						}
						, null);
	}

	public void onRefillResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			Toast.makeText(getActivity(), R.string.toast_refill_success, Toast.LENGTH_LONG).show();
		}
	}

	protected void onRefillClick() {
		// Started from the fragment with REFILL_ACTIVITY_CODE so the result can be told apart from
		// other requests.
		RefillSelectAmountActivity_.intent(this).startForResult(REFILL_ACTIVITY_CODE);
	}

	protected void onPaymentChannelClick() {
		PaymentChannelSelectionActivity_.intent(this).start();
	}

	protected void onCreditCardClick() {
		CreditCardListActivity_.intent(this).start();
	}

	protected void onChildUserClick() {
		SubUsersActivity_.intent(this).start();
	}

	protected void onSecurityClick() {
		SecurityActivity_.intent(getActivity()).start();
	}

	protected void onEmailSettingClick() {
		try {
			// updateUserData receives the saved email; the cancel listener handles a dismissed
			// dialog.
			Dialog dialog = DialogFactory.createEditEmailDialog(getContext(), this::updateUserData, dialogInterface -> {
				// A cancelled dialog also drops a pending auto receipt enable.
				enableAutoReceiptAfterEmailUpdate = false;
				bind();
			});
			dialog.show();
			// The keyboard opens at once so the email can be typed right away.
			Keyboard.show(dialog);
		} catch (NotLoggedInException e) {
			e.printStackTrace();
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	protected void onNotificationsSettingClick() {
		startActivity(IntentUtility.getNotificationSettingIntent(getContext()));
	}

	/**
	 * Turning the toggle on with no email opens the email dialog instead and sets the flag;
	 * otherwise the new state is saved right away.
	 */
	private void onAutoReceiptToggle(boolean isChecked) {
		try {
			if (isChecked && TextUtils.isEmpty(app.getUser().getEmail())) {
				enableAutoReceiptAfterEmailUpdate = true;
				onEmailSettingClick();
			} else {
				new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<User>() {
					boolean isAutoReceipt = false;

					@Override
					public User onLoadExecute() throws Exception {
						// The old value is captured before the change so onLoadError can restore
						// it if the PUT fails.
						isAutoReceipt = app.getUser().hasAutoReceipt();
						app.getUser().setHasAutoReceipt(isChecked);
						return app.getUser().getSelfLink().httpPut(api.getRestTemplate(), app.getUser());
					}

					@Override
					public void onLoadError(Context context, Exception exception) {
						super.onLoadError(context, exception);
						try {
							app.getUser().setHasAutoReceipt(isAutoReceipt);
						} catch (NotLoggedInException ignored) {
						}
					}

					@Override
					public void onLoadEnd(Context context) {
						super.onLoadEnd(context);
						if (isAdded()) {
							// Rebinding whatever the outcome makes the toggle show the value the
							// user object ends up with.
							bind();
						}
					}
				}).start();
			}
		} catch (NotLoggedInException ignore) {
		}
	}

	private void updateUserData(String email) {
		try {
			// The old email and auto receipt flag are read before the task starts so a failed save
			// can restore them.
			String previousEmail = app.getUser().getEmail();
			boolean previousAutoReceipt = app.getUser().hasAutoReceipt();
			new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<User>() {
				@Override
				public void onLoadStart() {
					if (isAdded()) {
						progressOverlay.show();
					}
				}

				@Override
				public User onLoadExecute() throws Exception {
					app.getUser().setEmail(email);
					// Clearing the email turns auto receipt off too, matching bind, which shows
					// the toggle checked only when an email exists.
					if (TextUtils.isEmpty(email)) {
						app.getUser().setHasAutoReceipt(false);
					}
					return app.getUser().getSelfLink().httpPut(api.getRestTemplate(), app.getUser());
				}

				@Override
				public void onLoadSuccess(User user) {
					if (isAdded()) {
						Toast.makeText(getContext(), R.string.toast_userdata_changed, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadError(Context context, Exception e) {
					super.onLoadError(context, e);
					// A failed save cancels the pending auto receipt enable and restores the old
					// email and auto receipt locally.
					enableAutoReceiptAfterEmailUpdate = false;
					try {
						app.getUser().setEmail(previousEmail);
						app.getUser().setHasAutoReceipt(previousAutoReceipt);
					} catch (NotLoggedInException ignored) {
					}

				}

				@Override
				public void onLoadEnd(Context context) {
					if (isAdded()) {
						progressOverlay.hide();
						// Example: the toggle is turned on with no email, the flag is set, "a@b"
						// is entered and saved; here the flag is cleared first so the chain runs
						// only once, and onAutoReceiptToggle(true) now finds an email and saves
						// auto receipt, while its own task rebinds at the end, which is why bind
						// is skipped on this branch.
						if (enableAutoReceiptAfterEmailUpdate && !TextUtils.isEmpty(email)) {
							enableAutoReceiptAfterEmailUpdate = false;
							onAutoReceiptToggle(true);
						} else {
							bind();
						}
					}
				}
			}).start();
		} catch (NotLoggedInException ignored) {
		}
	}
}
