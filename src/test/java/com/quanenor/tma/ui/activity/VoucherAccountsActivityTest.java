/*
 * Exercises VoucherAccountsActivity and VoucherScannerActivity: setUp issues two vouchers on the
 * ApiServer, logs a user in through ApiClient and hands the credentials to App before the screen
 * is built, so the screen's requests are made for PHONE. Tests click views and then wait with
 * dialogWith or waitFor, because lookups, adds and removals finish asynchronously and each step
 * opens a new dialog. Outcomes are checked on both sides, the server's account.vouchers and
 * App.getVouchers. The scanner tests feed a generated QR frame straight into previewCallback, with
 * the camera's preview size set to match.
 */
package com.quanenor.tma.ui.activity;

import static com.quanenor.tma.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiClient;
import api.AuthRequest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The voucher accounts screen as the Drawer opens it, against the stand-in HTTP server and its
 * voucher service; the scanner as the screen opens it, fed a camera frame.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherAccountsActivityTest {
	/**
	 * ID is the voucher id both lists hold; typing the code "TAXI10" finds the same voucher.
	 */
	static final String PHONE = "48500100200", ID = "1234567812345678";
	AppRun run;
	ApiServer server;
	ApiServer.Account account;
	VoucherAccountsActivity activity;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		server = run.api;
		// The entry tests expect TAXI10 to be offered and OLD to be reported expired.
		server.issueVoucher(ID, "TAXI10", "Ten rides", -1, 1);
		server.issueVoucher("8765432187654321", "OLD", "Old rides", 1, 1);
		AuthRequest user = new AuthRequest();
		user.phone = PHONE;
		// getPassword makes the server issue a password for PHONE, which passwordSent reads back
		// to finish the login.
		new ApiClient(user, server.address()).getPassword("app", new Date(), 1);
		user.password = server.passwordSent(PHONE);
		// The server's own record, read later to see which vouchers it holds.
		account = server.accounts.get(PHONE);
		App.getInstance().setAuthRequest(user);
		activity = Robolectric.buildActivity(VoucherAccountsActivity.class,
				new Intent(App.getInstance(), VoucherAccountsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	/** Waits for a new dialog with a view of this id and returns it. */
	static Dialog dialogWith(int id) {
		// All three checks matter: a dismissed dialog can still be the latest one, and an earlier
		// dialog lacks the view, so only the newly shown dialog passes.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens the entry dialog, submits the text and waits for the detail dialog, so it suits only
	 * texts that find a voucher.
	 */
	Dialog enterVoucher(String text) {
		activity.findViewById(R.id.enterVoucherButton).performClick();
		Dialog entry = dialogWith(R.id.card_number_input);
		((EditText) entry.findViewById(R.id.card_number_input)).setText(text);
		entry.findViewById(R.id.ok_button).performClick();
		return dialogWith(R.id.voucher_name);
	}

	ListView list() {
		return activity.findViewById(R.id.voucherList);
	}

	@Test
	public void voucherFoundByCodeIsAddedThenRemoved() throws Exception {
		Dialog detail = enterVoucher("TAXI10");
		assertEquals("Ten rides", ((TextView) detail.findViewById(R.id.voucher_name)).getText().toString());
		// The code shows with a hyphen, "TAXI-10", though "TAXI10" was typed.
		assertEquals("TAXI-10", ((TextView) detail.findViewById(R.id.voucher_code)).getText().toString());
		// Once the image progress is hidden, no toast may have appeared.
		waitFor(() -> !detail.findViewById(R.id.voucher_image_progress).isShown());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.ok_button).performClick();
		// After OK, the list becomes visible with one row once the add has reached the app, and ID
		// then heads both lists.
		waitFor(() -> list().getVisibility() == View.VISIBLE && list().getCount() == 1);
		assertEquals(ID, account.vouchers.get(0).getString("id"));
		assertEquals(ID, App.getInstance().getVouchers().get(0).id);

		// Removal takes three steps: tapping the row reopens the detail, its OK asks for
		// confirmation, and confirming empties both lists and shows the empty text.
		shadowOf(list()).performItemClick(0);
		dialogWith(R.id.voucher_name).findViewById(R.id.ok_button).performClick();
		dialogWith(R.id.confirmOkButton).findViewById(R.id.confirmOkButton).performClick();
		waitFor(() -> activity.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
		assertTrue(account.vouchers.isEmpty());
		assertTrue(App.getInstance().getVouchers().isEmpty());
	}

	@Test
	public void unknownAndInactiveVouchersAreNotOffered() throws Exception {
		activity.findViewById(R.id.enterVoucherButton).performClick();
		Dialog entry = dialogWith(R.id.card_number_input);
		((EditText) entry.findViewById(R.id.card_number_input)).setText("NOPE");
		entry.findViewById(R.id.ok_button).performClick();
		// An unknown code gives a message titled voucherNotFound instead of a detail dialog.
		Dialog message = dialogWith(R.id.confirmTitle);
		assertEquals(activity.getString(R.string.voucherNotFound),
				((TextView) message.findViewById(R.id.confirmTitle)).getText().toString());
		// Dismissed so the next lookup's message can be told apart from this one.
		message.dismiss();

		activity.findViewById(R.id.enterVoucherButton).performClick();
		entry = dialogWith(R.id.card_number_input);
		((EditText) entry.findViewById(R.id.card_number_input)).setText("OLD");
		entry.findViewById(R.id.ok_button).performClick();
		// The check against message makes sure the title read comes from the second lookup, not
		// the first.
		waitFor(() -> ShadowDialog.getLatestDialog() != message && ShadowDialog.getLatestDialog().findViewById(R.id.confirmTitle) != null);
		assertEquals(activity.getString(R.string.voucherExpired),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmTitle)).getText().toString());
	}

	@Test
	public void helpLinkOpensThePaymentInfoPage() {
		activity.findViewById(R.id.cardInfo).performClick();
		assertEquals(App.getInstance().getPaymentInfoUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void scannedVoucherIdIsLookedUp() throws Exception {
		activity.findViewById(R.id.enterVoucherButton).performClick();
		dialogWith(R.id.scan_button).findViewById(R.id.scan_button).performClick();
		// Scanning first asks for the camera permission; granting it and passing the result back
		// makes the screen start the scanner for a result.
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(124, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The scanner is built from the very intent the screen started, which receiveResult later
		// uses to route the reply.
		VoucherScannerActivity scanner = Robolectric.buildActivity(VoucherScannerActivity.class, scan).setup().get();

		// a frame with a QR code of the voucher's JSON, whose text holds "id" before the marker
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// 240 by 240 matches the frame passed below, which is built at the same size.
		parameters.setPreviewSize(240, 240);
		camera.setParameters(parameters);
		// JSON text with valid, type and id is accepted: the scanner finishes with RESULT_OK.
		scanner.previewCallback.onPreviewFrame(frame("{\"valid\":1,\"type\":\"voucher\",\"id\":\"" + ID + "\"}", 240), camera);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

		// Handing the scanner's result back makes the screen look up ID and show the same detail
		// as typing TAXI10.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		Dialog detail = dialogWith(R.id.voucher_name);
		assertEquals("Ten rides", ((TextView) detail.findViewById(R.id.voucher_name)).getText().toString());
	}

	@Test
	public void scannerRejectsATextThatIsNoVoucherId() throws Exception {
		VoucherScannerActivity scanner = Robolectric.buildActivity(VoucherScannerActivity.class).setup().get();
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(240, 240);
		camera.setParameters(parameters);
		// A bare number is rejected with the voucherInvalid toast, and the scanner stays open.
		scanner.previewCallback.onPreviewFrame(frame("12345678", 240), camera);
		assertEquals(scanner.getString(R.string.voucherInvalid), ShadowToast.getTextOfLatestToast());
		assertTrue(!scanner.isFinishing());
	}

	/** A greyscale camera frame (the luminance plane) showing a QR code of the text. */
	static byte[] frame(String text, int size) throws Exception {
		// Encoding at size by size gives one matrix cell per pixel.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// Sized as a YUV 4:2:0 frame, size*size luminance bytes plus half as many again; for 240
		// that is 57600 + 28800 = 86400, and only the luminance part is filled.
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
		return frame;
	}
}
