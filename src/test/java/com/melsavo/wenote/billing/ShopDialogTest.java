/*
 * Robolectric tests open the shop dialog from MainActivity's drawer and from the note editor's
 * attachment sheet, then check its rows, prices, buttons and which features are unlocked.
 * Purchases come in two ways: storeReports sets what BillingClient reports before a launch, and
 * setting BillingViewModel's purchases LiveData plays the role of already verified purchases that
 * MainActivity records. Trials live in the WeNoteOptions.INSTANCE singleton, so the @After method
 * resets the store report, BillingUtils' purchases and the trial map after every test. Helpers
 * find dialogs by fragment tag and rows by their visible name, and call TestSupport.idle after
 * taps so that posted work runs before the assertions.
 */
package com.melsavo.wenote.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.WeNoteOptions;
import com.milo.postNotes.R;

import org.json.JSONException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The shop, from the drawer and from a locked feature. Billing is the stand-in store: it answers
 * unpaid, and only these tests give it purchases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ShopDialogTest {
    /**
     * One day in milliseconds, 86,400,000; the trailing 1000L makes the product a long, so the 7 *
     * DAY offset below is also computed in long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * JUnit wraps each test in this ExternalResource's before and after steps.
     */
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    /** The store stand-in and WeNoteOptions.INSTANCE outlive a test: clear what these tests set. */
    @After
    public void clearPurchasesAndTrials() throws Exception {
        // Null makes BillingClient report nothing bought for whichever test runs next.
        storeReports(null);
        // Null is passed to BillingUtils so that purchases recorded in one test do not unlock
        // features in the next.
        BillingUtils.updatePurchases(null);
        // The trial map is private, so reflection reads it; clearing it in place empties the same
        // map the singleton keeps using.
        Field trials = WeNoteOptions.class.getDeclaredField("shopFreeTrialTimestamps");
        trials.setAccessible(true);
        ((Map<?, ?>) trials.get(WeNoteOptions.INSTANCE)).clear();
    }

    @Test
    public void shopListsEveryItemUnboughtAndACancelledPurchaseLeavesItLocked() {
        MainActivity activity = TestSupport.launch();
        View shop = openShop(activity).getDialog().getWindow().getDecorView();

        LinearLayout rows = shop.findViewById(R.id.scroll_view_linear_layout);
        int[] names = {R.string.shop_combo, R.string.shop_color, R.string.shop_theme, R.string.shop_recording, R.string.shop_note_list};
        // There are five rows, in the order of names: Combo first at $14.99 and every other item
        // at $4.99, with none showing the owned icon.
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(activity.getString(names[i]), text(row, R.id.item_text_view));
            assertEquals(i == 0 ? "$14.99" : "$4.99", text(row, R.id.price_text_view));
            assertEquals(View.GONE, row.findViewById(R.id.owned_image_view).getVisibility());
        }
        // Combo comes selected: it can be bought, but has no free trial.
        assertTrue(rows.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buy_button).getVisibility());
        // The promo button starts the free trial, as the editor test shows; INVISIBLE rather than
        // GONE keeps its space in the layout.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.promo_buy_button).getVisibility());

        View recording = row(shop, activity.getString(R.string.shop_recording));
        recording.performClick();
        // The tap's effects are posted, so the test idles before it reads selection or visibility.
        TestSupport.idle(2);
        assertTrue(recording.isSelected());
        // Selecting a row expands its description.
        assertEquals(View.VISIBLE, recording.findViewById(R.id.description_linear_layout).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.promo_buy_button).getVisibility());

        shop.findViewById(R.id.buy_button).performClick();
        // The wait screen's parent is the ViewAnimator that switches between the item list and the
        // wait screen.
        ViewAnimator screens = (ViewAnimator) shop.findViewById(R.id.screen_wait_frame_layout).getParent();
        assertEquals(R.id.screen_wait_frame_layout, screens.getCurrentView().getId());
        // The store ends the purchase as cancelled: the wait screen says so, then the list returns.
        TestSupport.idle(2);
        TextView message = shop.findViewById(R.id.screen_wait_message_text_view);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.screen_wait_message_linear_layout).getVisibility());
        assertEquals(activity.getString(R.string.please_try_again), message.getText().toString());
        // This advances the main looper's clock by two seconds so that the delayed switch back to
        // the list runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.id.screen_main, screens.getCurrentView().getId());

        // After the cancel, neither the options nor BillingUtils count Recording as owned, and Buy
        // is still offered.
        assertFalse(WeNoteOptions.INSTANCE.isShopEnabled(Shop.Recording));
        assertFalse(BillingUtils.isFeatureUnlocked(Feature.Recording));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buy_button).getVisibility());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // The store reports this purchase before launch, so its signature is checked at startup
        // and fails.
        storeReports(Collections.singletonList(purchase(Shop.Recording, "bm90IGEgc2lnbmF0dXJl")));
        MainActivity activity = TestSupport.launch();

        // The predicate accepts any value, so this returns the first list the LiveData holds.
        List<Purchase> verified = TestSupport.await(billing(activity).getPurchasesLiveData(), list -> true);
        // The list is empty because the only reported purchase failed verification.
        assertTrue(verified.isEmpty());
        assertFalse(BillingUtils.isFeatureUnlocked(Feature.Recording));
        View shop = openShop(activity).getDialog().getWindow().getDecorView();
        View recording = row(shop, activity.getString(R.string.shop_recording));
        assertEquals("$4.99", text(recording, R.id.price_text_view));
        assertEquals(View.GONE, recording.findViewById(R.id.owned_image_view).getVisibility());
    }

    @Test
    public void recordedPurchaseUnlocksItsFeatureAndTheShopNoLongerOffersIt() throws Exception {
        MainActivity activity = TestSupport.launch();
        BillingViewModel billing = billing(activity);
        // Waits until the first list has arrived, so the value set next comes after it.
        TestSupport.await(billing.getPurchasesLiveData(), list -> true);
        // Where the manager hands on the purchases whose signature verified; MainActivity records them.
        billing.getPurchasesLiveData().setValue(Collections.singletonList(purchase(Shop.Recording, "")));

        assertTrue(BillingUtils.isFeatureUnlocked(Feature.Recording));
        assertFalse(BillingUtils.isFeatureUnlocked(Feature.Color));
        View shop = openShop(activity).getDialog().getWindow().getDecorView();
        View recording = row(shop, activity.getString(R.string.shop_recording));
        // An owned item hides its price and shows the owned icon instead.
        assertEquals(View.GONE, recording.findViewById(R.id.price_text_view).getVisibility());
        assertEquals(View.VISIBLE, recording.findViewById(R.id.owned_image_view).getVisibility());
        recording.performClick();
        TestSupport.idle(2);
        // With the item owned, neither Buy nor the free trial is offered.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.promo_buy_button).getVisibility());

        // With Combo bought the next start no longer offers the shop in the drawer.
        billing.getPurchasesLiveData().setValue(Collections.singletonList(purchase(Shop.Combo, "")));
        // The new launch reads the recorded Combo purchase, so the drawer's assertion in openShop
        // would now fail; the test checks the item directly.
        MainActivity next = TestSupport.launch();
        NavigationView drawer = next.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_shop).isVisible());
    }

    @Test
    public void lockedRecordingInTheEditorOpensTheShopAndItsFreeTrialUnlocksIt() {
        MainActivity main = TestSupport.launch();
        // Adds a note so the editor opens, where Recording is still locked.
        TestSupport.menuItem(main, R.id.action_add_note);
        TestSupport.Editor editor = TestSupport.openEditor(main);
        tapRecording(editor.activity);

        // A locked feature shows the shop on the editor's activity rather than on MainActivity.
        View shop = shown(editor.activity).getDialog().getWindow().getDecorView();
        View recording = row(shop, main.getString(R.string.shop_recording));
        assertTrue(recording.isSelected());
        // No trial has started yet, so there is no days-left text.
        assertEquals(View.GONE, recording.findViewById(R.id.free_trial_text_view).getVisibility());
        shop.findViewById(R.id.promo_buy_button).performClick();
        TestSupport.idle(2);
        // The toast fills the template with the item's name.
        assertEquals(main.getString(R.string.thank_you_for_trying_template, main.getString(R.string.shop_recording)),
                ShadowToast.getTextOfLatestToast());
        // Null here means the dialog closed after the trial started.
        assertNull(shown(editor.activity));

        // Recording now asks for the microphone instead of showing the shop.
        tapRecording(editor.activity);
        assertNull(shown(editor.activity));
        // The requested permission is the microphone, which shows that the trial unlocked
        // Recording.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(editor.activity).getLastRequestedPermission().requestedPermissions[0]);

        // The shop tells the days left and offers no second trial.
        shop = openShop(main).getDialog().getWindow().getDecorView();
        recording = row(shop, main.getString(R.string.shop_recording));
        // The trial started just now, so 7 days remain: the quantity 7 picks the plural form and
        // 7L fills its number.
        assertEquals(main.getResources().getQuantityString(R.plurals.free_trial_remain_message_template, 7, 7L),
                text(recording, R.id.free_trial_text_view));
        recording.performClick();
        TestSupport.idle(2);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buy_button).getVisibility());
        // A used trial leaves only Buy; the promo button is not offered a second time.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.promo_buy_button).getVisibility());
    }

    @Test
    public void freeTrialPastItsSevenDaysLocksTheFeatureAgain() {
        long now = System.currentTimeMillis();
        // This start lies 7 days and one minute in the past, one minute beyond the trial's seven
        // days.
        WeNoteOptions.INSTANCE.startShopFreeTrial(Shop.Recording, now - 7 * DAY - 60000);
        // A start ahead of the clock (the clock was put back) is no trial either.
        WeNoteOptions.INSTANCE.startShopFreeTrial(Shop.Color, now + 60000);
        MainActivity activity = TestSupport.launch();

        assertFalse(BillingUtils.isFeatureUnlocked(Feature.Recording));
        assertFalse(BillingUtils.isFeatureUnlocked(Feature.Color));
        View shop = openShop(activity).getDialog().getWindow().getDecorView();
        View recording = row(shop, activity.getString(R.string.shop_recording));
        // Neither expired trial shows a days-left line.
        assertEquals(View.GONE, recording.findViewById(R.id.free_trial_text_view).getVisibility());
        recording.performClick();
        TestSupport.idle(2);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buy_button).getVisibility());
        // An expired trial is not offered again, only Buy.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.promo_buy_button).getVisibility());
    }

    @Test
    public void demoButtonsPageThroughTheirPictures() {
        MainActivity activity = TestSupport.launch();
        View shop = openShop(activity).getDialog().getWindow().getDecorView();
        // Combo has no demo, so its button is GONE.
        assertEquals(View.GONE, row(shop, activity.getString(R.string.shop_combo))
                .findViewById(R.id.demo_button).getVisibility());

        // Recording's demo uses the generic demo fragment, found by this tag.
        View demo = demo(activity, row(shop, activity.getString(R.string.shop_recording)), "GENERIC_DEMO_DIALOG_FRAGMENT");
        assertEquals(activity.getString(R.string.demo_recording_input), text(demo, R.id.text_view));
        demo.findViewById(R.id.right_image_button).performClick();
        TestSupport.idle(2);
        // The right arrow moves the pager from page 0 to page 1, which changes the caption and
        // shows the left arrow.
        assertEquals(1, ((ViewPager) demo.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(activity.getString(R.string.demo_recording_in_note), text(demo, R.id.text_view));
        assertEquals(View.VISIBLE, demo.findViewById(R.id.left_image_button).getVisibility());

        // The theme demo has one page per theme returned by Theme.getValuesForDemo.
        Theme[] themes = Theme.getValuesForDemo();
        demo = demo(activity, row(shop, activity.getString(R.string.shop_theme)), "THEME_DEMO_DIALOG_FRAGMENT");
        assertEquals(themes.length, ((ViewPager) demo.findViewById(R.id.view_pager)).getAdapter().getCount());
        demo.findViewById(R.id.right_image_button).performClick();
        TestSupport.idle(2);
        // The caption contains the theme's name among other text, so contains is checked rather
        // than equals.
        assertTrue(text(demo, R.id.text_view).contains(activity.getString(themes[1].stringResourceId)));
    }

    /** Taps Shop in the drawer. */
    private static ShopDialogFragment openShop(MainActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        MenuItem item = drawer.getMenu().findItem(R.id.nav_shop);
        // The shop entry must be visible; it is hidden once Combo is owned.
        assertTrue(item.isVisible());
        // This calls the activity's drawer handler directly instead of clicking the menu view.
        activity.onNavigationItemSelected(item);
        TestSupport.idle(3);
        return shown(activity);
    }

    private static ShopDialogFragment shown(FragmentActivity activity) {
        // Returns null when no shop dialog is attached under this tag, which the editor test uses
        // to check that the dialog closed.
        return (ShopDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SHOP_DIALOG_FRAGMENT");
    }

    /** The shop's row of the item with this name. */
    private static View row(View shop, String name) {
        LinearLayout rows = shop.findViewById(R.id.scroll_view_linear_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched by visible name, not by index, so only the listing test depends on
            // their order.
            if (name.equals(text(rows.getChildAt(i), R.id.item_text_view))) {
                return rows.getChildAt(i);
            }
        }
        // An unknown name fails the test at once, with the name in the message.
        throw new AssertionError("no row " + name);
    }

    /** Selects the row, taps its Demo button and returns the demo's view. */
    private static View demo(FragmentActivity activity, View row, String tag) {
        row.performClick();
        TestSupport.idle(2);
        row.findViewById(R.id.demo_button).performClick();
        TestSupport.idle(3);
        DialogFragment demo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return demo.getView();
    }

    /** Opens the editor's attachment sheet and taps Recording. */
    private static void tapRecording(FragmentActivity editor) {
        // The attachment sheet opens only after the idle that follows.
        editor.findViewById(R.id.attachment_image_button).performClick();
        TestSupport.idle(2);
        editor.findViewById(R.id.add_attachment_bottom_sheet_linear_layout)
                .findViewById(R.id.recording_linear_layout).performClick();
        TestSupport.idle(3);
    }

    private static String text(View parent, int id) {
        // The view found must be a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static BillingViewModel billing(FragmentActivity activity) {
        // The provider is scoped to the activity, so this returns the same BillingViewModel the
        // activity uses.
        return new ViewModelProvider(activity).get(BillingViewModel.class);
    }

    private static Purchase purchase(Shop shop, String signature) throws JSONException {
        // The JSON carries only the item's sku and a fixed token; the signature passes through
        // unchanged, so an empty one serves tests that skip verification.
        return new Purchase("{\"productId\":\"" + shop.sku + "\",\"purchaseToken\":\"token\"}", signature);
    }

    /** What the store stand-in reports as bought from now on (null: nothing); a test-only call. */
    private static void storeReports(List<Purchase> purchases) throws Exception {
        // The method is looked up among BillingClient's declared methods and made accessible
        // before the call.
        Method set = BillingClient.class.getDeclaredMethod("setPurchasesForTest", String.class, List.class);
        set.setAccessible(true);
        // A null receiver means a static call; the report applies to in-app items.
        set.invoke(null, BillingClient.SkuType.INAPP, purchases);
    }
}
