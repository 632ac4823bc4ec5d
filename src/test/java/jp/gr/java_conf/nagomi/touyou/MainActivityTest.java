/*
 * Each test launches a new MainActivity through Robolectric and reads its list rows, dialogs,
 * WebView and options menu through Robolectric shadows, then compares them with fixed expected
 * text. The helpers find a row by its on-screen child index, turn a row's buttons into one string,
 * and read the WebView's last loaded URL. setLanguage writes straight into the app's database
 * before a launch, so the launch after it reads that value. The database handle is the static
 * field MainActivity.db, which outlives any one activity; the lifecycle test checks when it is
 * closed and when it is opened again.
 */
package jp.gr.java_conf.nagomi.touyou;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * getChildAt counts laid-out child views, not adapter positions, so a position matches a row
	 * only while the list is unscrolled, and it gives null past the last visible row.
	 */
	private static View row(MainActivity activity, int position) {
		return ((ListView) activity.findViewById(R.id.LSTV)).getChildAt(position);
	}

	/** The row's six button texts joined by spaces; Launch prints rows with it too. */
	static String rowText(View view) {
		// Every child must be a Button or the cast throws. A space goes before every text but the
		// first, so the buttons 五行, 木, 火, 土, 金 and 水 give "五行 木 火 土 金 水".
		ViewGroup row = (ViewGroup) view;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			text.append(i == 0 ? "" : " ").append(((Button) row.getChildAt(i)).getText());
		}
		return text.toString();
	}

	private static String lastUrl(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webw)).getLastLoadedUrl();
	}

	/**
	 * getLatestAlertDialog returns the most recently shown dialog, so the click must come first;
	 * Vtxt is then looked up inside that dialog.
	 */
	private static TextView tapForDialog(View button) {
		button.performClick();
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Vtxt);
	}

	/**
	 * The helper runs on the application context and changes only the Ehome row with _id 1. It
	 * closes its handle so the next launch opens the database itself and reads the new e0.
	 */
	private static void setLanguage(String e0) {
		SQLiteDatabase db = new MainActivity.MyDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("e0", e0);
		db.update("Ehome", values, "_id = ?", new String[] {"1"});
		db.close();
	}

	@Test
	public void launchSeedsTheDatabaseAndShowsTheTable() {
		MainActivity activity = launch();
		// The adapter holds 38 rows even though only some of them are laid out as children.
		assertEquals(38, ((ListView) activity.findViewById(R.id.LSTV)).getAdapter().getCount());
		assertEquals("五行 木 火 土 金 水", rowText(row(activity, 0)));
		assertEquals("五行", ((TextView) activity.findViewById(R.id.Mtxt)).getText().toString());
		// The single child is the placeholder TextView that ImobileSdkAd.showAd puts in the
		// container after clearing it.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.trget)).getChildCount());
		assertEquals("https://maker-home.example/", lastUrl(activity));
	}

	@Test
	public void ehomeE0PicksTheListLanguage() {
		// In the shown cases, "3" gives the Japanese row text and "2" gives the English one.
		setLanguage("3");
		assertEquals("五行 木 火 土 金 水", rowText(row(launch(), 0)));
		setLanguage("2");
		assertEquals("Movement Wood Fire Earth Metal Water", rowText(row(launch(), 0)));
	}

	@Test
	public void noticeButtonOpensTheInsuranceDialog() {
		launch().findViewById(R.id.imgbtn0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保険取扱に関して", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("●最近、整骨院"));
		assertEquals(R.drawable.pic0, shadowOf(dialog).getIconId());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void entryButtonOpensTheWordDialogAndEveryThirdTapLoadsTheNextPage() {
		MainActivity activity = launch();
		View wood = row(activity, 0).findViewById(R.id.btn0);
		assertEquals("木 :もく(き)", tapForDialog(wood).getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ImageView picture = dialog.findViewById(R.id.simgV);
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(
				BitmapFactory.decodeResource(activity.getResources(), R.drawable.b00)));
		assertEquals(0, ((ListView) dialog.findViewById(R.id.SLTV)).getAdapter().getCount());
		String[] pages = {"https://maker-home.example/", "https://shop-review.example/",
				"https://salon-guide.example/", "https://maker-home.example/"};
		// The first tap already happened in tapForDialog. Integer division maps taps 2 to 0, taps
		// 3 to 5 to 1, taps 6 to 8 to 2 and tap 9 to 3, so the page changes on every third tap and
		// comes back to the first URL.
		for (int tap = 2; tap <= 9; tap++) {
			wood.performClick();
			assertEquals(pages[tap / 3], lastUrl(activity));
		}
	}

	@Test
	public void categoryButtonOpensTheWordDialogForTheCategory() {
		assertEquals("五行 :ごぎょう", tapForDialog(row(launch(), 0).findViewById(R.id.txt1)).getText().toString());
	}

	@Test
	public void menuHpShowsTheMakersPageAndTheNoteChangesNothing() {
		MainActivity activity = launch();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("♬", menu.getItem(0).getTitle().toString());
		assertEquals("HP", menu.getItem(1).getTitle().toString());
		// clickMenuItem takes a menu item id, not a position. Id 1 leaves the list showing, while
		// id 4 swaps the content for a WebView, so LSTV can no longer be found.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(activity.findViewById(R.id.LSTV).isShown());
		shadowOf(activity).clickMenuItem(4);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first child of android.R.id.content is the view last passed to setContentView.
		WebView page = (WebView) content.getChildAt(0);
		assertEquals("https://maker-home.example/", shadowOf(page).getLastLoadedUrl());
		assertEquals(null, activity.findViewById(R.id.LSTV));
	}

	@Test
	public void recreatingOrBackClosesTheDatabaseAndANewLaunchReopensIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The first handle is kept so the test can check that recreate closed it while the new
		// activity opened a new one.
		SQLiteDatabase first = MainActivity.db;
		MainActivity activity = controller.recreate().get();
		assertFalse(first.isOpen());
		assertTrue(MainActivity.db.isOpen());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(MainActivity.db.isOpen());
		assertTrue(activity.isFinishing());
		launch();
		assertTrue(MainActivity.db.isOpen());
	}

	@Test
	public void selectingARowShowsItsFirstEntryAndTheButtonsStillWork() {
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.LSTV);
		// performItemClick calls the list's item-click listener with the row view, position 1 and
		// that row's id.
		list.performItemClick(row(activity, 1), 1, list.getItemIdAtPosition(1));
		assertEquals("春", ((TextView) activity.findViewById(R.id.Mtxt)).getText().toString());
		assertEquals("夏 :なつ", tapForDialog(row(activity, 1).findViewById(R.id.btn1)).getText().toString());
	}
}
