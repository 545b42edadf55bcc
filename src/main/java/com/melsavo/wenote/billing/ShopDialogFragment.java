/*
 * Shows a purchase dialog that lists shops as selectable rows, with buy and free-trial buttons for
 * the selected row and a wait screen while a purchase flow runs. onCreateDialog reads the shop
 * list and start index from the arguments, or takes the index and waiting flag from saved state,
 * then inflates one row per shop, selects the current row and sizes the window once the callback
 * given to ObjectUtils.addLayoutCallback runs. Row clicks move the selection and refresh the
 * buttons. buy starts the billing manager's purchase flow through the activity-scoped
 * BillingViewModel, and its done LiveData ends waiting. setWaiting moves between the main and wait
 * screens of a ViewAnimator.
 */
package com.melsavo.wenote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melsavo.wenote.ObjectUtils.isBlank;
import static com.melsavo.wenote.ObjectUtils.logEvent;
import static com.melsavo.wenote.ObjectUtils.robotoBold;
import static com.melsavo.wenote.ObjectUtils.robotoLight;
import static com.melsavo.wenote.ObjectUtils.robotoMedium;
import static com.melsavo.wenote.ObjectUtils.robotoRegular;
import static com.melsavo.wenote.ObjectUtils.setTypefaceRecursive;
import static com.melsavo.wenote.ObjectUtils.showLongToastMessage;

public class ShopDialogFragment extends DialogFragment {
    /**
     * True while the wait screen is meant to be shown; it is saved under WAIT_KEY so a recreated
     * dialog opens straight on the wait screen.
     */
    private boolean waiting = false;

    /**
     * Index into shops, rows and descriptions at once; the buy and free-trial click listeners read
     * it at click time rather than capturing a row.
     */
    private volatile int selectedPosition = 0;

    private ArrayList<Shop> shops;
    private ScrollView scrollView;
    private View selectedRow = null;
    private View selectedDescription = null;
    /**
     * Filled in step with each other in shop order, so index i in both lists belongs to
     * shops.get(i).
     */
    private List<View> rows = new ArrayList<>();
    private List<View> descriptions = new ArrayList<>();

    /**
     * Scoped to the activity, so it outlives a recreated dialog and is shared with other fragments
     * of the same activity.
     */
    BillingViewModel viewModel;

    /**
     * The inflated root view itself; at inflation, child 1 is used for the wait screen and child 0
     * for the main one.
     */
    private ViewAnimator screenFlipper;
    private View mainScreen;
    private View waitScreen;
    private View waitMessageLayout;
    private TextView waitMessageText;
    private View waitImage;
    private Button buyButton;
    private Button promoBuyButton;
    private TextView orTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachContext(getContext());

        // Must be assigned before observeViewModel, which registers on its LiveData with this
        // fragment as the lifecycle owner.
        viewModel = ViewModelProviders.of(getActivity()).get(BillingViewModel.class);
        observeViewModel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        // Skipped during a configuration change, because the dialog is recreated then, so
        // listeners hear only of a real dismissal; the target fragment takes priority over the
        // activity.
        if (activity != null && (!activity.isChangingConfigurations())) {
            Fragment fragment = getTargetFragment();
            if (fragment instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) fragment).onDismiss(dialog);
            } else if (activity instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
            }
        }

        super.onDismiss(dialog);
    }

    private static final String POSITION_KEY = "POSITION_KEY";
    private static final String WAIT_KEY = "WAIT_KEY";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(POSITION_KEY, selectedPosition);
        outState.putBoolean(WAIT_KEY, waiting);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The shop list is never put in saved state; it is always read again from the arguments
        // set by newInstance.
        shops = args.getParcelableArrayList("INTENT_EXTRA_SHOPS");
        if (savedInstanceState == null) {
            // Negative positions become 0; the position must also be below shops.size(), because
            // rows.get(selectedPosition) further down indexes the inflated rows.
            selectedPosition = Math.max(0, args.getInt("INTENT_EXTRA_POSITION"));
            waiting = false;
        } else {
            selectedPosition = savedInstanceState.getInt(POSITION_KEY);
            waiting = savedInstanceState.getBoolean(WAIT_KEY);
        }

        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);

        View rootView = inflater.inflate(R.layout.shop_dialog_fragment, null);
        mainScreen = rootView.findViewById(R.id.screen_main);
        waitScreen = rootView.findViewById(R.id.screen_wait_frame_layout);
        waitImage = waitScreen.findViewById(R.id.screen_wait_image);
        waitMessageLayout = waitScreen.findViewById(R.id.screen_wait_message_linear_layout);
        waitMessageText = waitScreen.findViewById(R.id.screen_wait_message_text_view);
        screenFlipper = (ViewAnimator) rootView;
        // The child is chosen before any in or out animation is set, so a restored dialog shows
        // the right screen without animating.
        if (waiting) {
            screenFlipper.setDisplayedChild(1);
        } else {
            screenFlipper.setDisplayedChild(0);
        }
        Animation inAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left_fast);
        Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right_slow);
        screenFlipper.setInAnimation(inAnimation);
        screenFlipper.setOutAnimation(outAnimation);
        inAnimation.setAnimationListener(new SlideInAnimationListener(this));

        LinearLayout scrollViewLinearLayout = rootView.findViewById(R.id.scroll_view_linear_layout);
        scrollView = rootView.findViewById(R.id.scroll_view);
        View titleLinearLayout = rootView.findViewById(R.id.title_linear_layout);
        View buttonLinearLayout = rootView.findViewById(R.id.button_linear_layout);
        buyButton = buttonLinearLayout.findViewById(R.id.buy_button);
        promoBuyButton = buttonLinearLayout.findViewById(R.id.promo_buy_button);
        orTextView = buttonLinearLayout.findViewById(R.id.or_text_view);

        setTypefaceRecursive(buyButton, robotoMedium);
        setTypefaceRecursive(promoBuyButton, robotoMedium);
        setTypefaceRecursive(orTextView, robotoMedium);

        int size = shops.size();
        int i = 0;
        for (Shop shop : shops) {
            View shopRow = inflater.inflate(R.layout.shop_row_layout, scrollViewLinearLayout, false);
            // A final copy of the loop index for the click lambda, which compares it with
            // selectedPosition.
            final int row = i;

            // The last row gets a bottom margin equal to its top margin, so the list ends with the
            // same gap it has above each row; for a top margin of 8, the bottom margin becomes 8.
            if (i == size - 1) {
                View innerShopRow = shopRow.findViewById(R.id.inner_shop_row_linear_layout);
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) innerShopRow.getLayoutParams();
                int leftMargin = layoutParams.leftMargin;
                int topMargin = layoutParams.topMargin;
                int rightMargin = layoutParams.rightMargin;
                layoutParams.setMargins(leftMargin, topMargin, rightMargin, topMargin);
                innerShopRow.setLayoutParams(layoutParams);
            }

            scrollViewLinearLayout.addView(shopRow);

            TextView itemTextView = shopRow.findViewById(R.id.item_text_view);
            TextView bestDealTextView = shopRow.findViewById(R.id.best_deal_text_view);
            TextView priceTextView = shopRow.findViewById(R.id.price_text_view);
            ImageView ownedImageView = shopRow.findViewById(R.id.owned_image_view);
            LinearLayout descriptionLinearLayout =
                    shopRow.findViewById(R.id.description_linear_layout);
            TextView descriptionTextView =
                    descriptionLinearLayout.findViewById(R.id.description_text_view);
            Button demoButton = shopRow.findViewById(R.id.demo_button);
            TextView freeTrialMessageView =
                    descriptionLinearLayout.findViewById(R.id.free_trial_text_view);

            setTypefaceRecursive(itemTextView, robotoLight);
            setTypefaceRecursive(bestDealTextView, robotoRegular);
            setTypefaceRecursive(priceTextView, robotoBold);
            setTypefaceRecursive(descriptionTextView, robotoLight);
            setTypefaceRecursive(demoButton, robotoRegular);
            setTypefaceRecursive(freeTrialMessageView, robotoMedium);

            String freeTrialMessage = BillingUtils.getFreeTrialMessage(shop);
            // A blank free-trial message hides its view entirely instead of leaving an empty line.
            if (isBlank(freeTrialMessage)) {
                freeTrialMessageView.setVisibility(View.GONE);
            } else {
                freeTrialMessageView.setVisibility(View.VISIBLE);
                freeTrialMessageView.setText(freeTrialMessage);
            }

            bestDealTextView.setText(getString(R.string.shop_best_deal).toUpperCase());
            itemTextView.setText(getName(shop));
            priceTextView.setText(getPrice(shop));
            descriptionTextView.setText(getDescription(shop), TextView.BufferType.SPANNABLE);

            bestDealTextView.setVisibility(BillingUtils.isComboShop(shop) ? View.VISIBLE : View.GONE);

            // An owned shop shows a check icon in place of the price; below API 23 the color
            // selector is built in code from the two price colors, and from API 23 on the selector
            // resource is used.
            boolean owned = WeNoteOptions.INSTANCE.isShopEnabled(shop);
            if (owned) {
                priceTextView.setVisibility(View.GONE);
                ownedImageView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Drawable drawable = ThemeUtils.createColorSelector(
                            getResources(),
                            R.drawable.baseline_check_circle_outline_white_24,
                            ThemeUtils.getAppColor(R.color.shop_row_price_text_view_color_material_light),
                            ThemeUtils.getAppColor(R.color.shop_row_price_text_view_selected_color_material_light));
                    ownedImageView.setImageDrawable(drawable);
                } else {
                    ownedImageView.setImageResource(R.drawable.shop_icon_selector);
                }
            } else {
                priceTextView.setVisibility(View.VISIBLE);
                ownedImageView.setVisibility(View.GONE);
            }

            // Only feature shops get a demo button; showDemo handles Theme, Recording, Color and
            // NoteList and reaches ObjectUtils.check(false) for any other shop.
            if (BillingUtils.isFeatureShop(shop)) {
                demoButton.setVisibility(View.VISIBLE);
                demoButton.setOnClickListener(view -> showDemo(shop));
            } else {
                demoButton.setVisibility(View.GONE);
            }

            shopRow.setOnClickListener(view -> {
                // Clicking the row that is already selected does nothing, so its description is
                // not collapsed and expanded again.
                if (row == selectedPosition) {
                    return;
                }

                shopRow.setSelected(true);

                if (selectedRow != null) {
                    selectedRow.setSelected(false);
                }

                // The old description is collapsed before the fields are reassigned, because the
                // fields still point at the previous row at this point.
                if (selectedDescription != null) {
                    setupTouchFeedback(selectedDescription);
                }

                setupClickFeedback(descriptionLinearLayout);

                selectedRow = shopRow;
                selectedDescription = descriptionLinearLayout;
                selectedPosition = row;

                updateButtons(row);
            });

            rows.add(shopRow);
            descriptions.add(descriptionLinearLayout);
            ++i;
        }

        // Select the row at the current position and show its description.
        {
            // Locals shadow the fields. The first selected description is made visible directly
            // rather than expanded through setupClickFeedback.
            View selectedRow = rows.get(selectedPosition);
            View selectedDescription = descriptions.get(selectedPosition);

            this.selectedRow = selectedRow;
            this.selectedDescription = selectedDescription;
            selectedRow.setSelected(true);
            selectedDescription.setVisibility(View.VISIBLE);
        }

        updateButtons(selectedPosition);

        setTypefaceRecursive(titleLinearLayout, robotoLight);
        setTypefaceRecursive(buttonLinearLayout, robotoBold);
        setTypefaceRecursive(waitMessageLayout, robotoLight);

        buyButton.setOnClickListener(view -> {
            // Uses the position selected at click time, so the buy acts on whichever row is
            // selected when the button is pressed.
            final Shop shop = shops.get(selectedPosition);
            buy(shop);
        });
        promoBuyButton.setOnClickListener(view -> {
            final Shop shop = shops.get(selectedPosition);
            promoBuy(shop);
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // HONEYCOMB is API 11, so this applies only to older platforms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.setInverseBackgroundForced(true);
        }

        builder.setView(rootView);
        final AlertDialog alertDialog = builder.create();

        // Make the decor view background fully transparent.
        alertDialog.getWindow().getDecorView().getBackground().setAlpha(0);
        // A touch outside the window cancels the dialog, which then goes through onDismiss.
        alertDialog.setCanceledOnTouchOutside(true);

        ObjectUtils.addLayoutCallback(rootView, () -> {
            // Pins the window to the decor view's current measured width and height.
            int width = alertDialog.getWindow().getDecorView().getWidth();
            int height = alertDialog.getWindow().getDecorView().getHeight();
            alertDialog.getWindow().setLayout(width, height);

            // If the selected row's top lies below the visible top, it scrolls at once to bring
            // that top up; a row at top 600 with the view scrolled to 0 scrolls by 600.
            Rect selectedRowRectInScrollView = new Rect();
            Rect drawingRect = new Rect();
            selectedRow.getHitRect(selectedRowRectInScrollView);
            scrollView.getDrawingRect(drawingRect);
            int diff = selectedRowRectInScrollView.top - drawingRect.top;
            if (diff > 0) {
                scrollView.scrollBy(0, diff);
            }
        });

        return alertDialog;
    }

    /**
     * Scrolls up when the selected row starts above the visible area; otherwise it scrolls down by
     * the row's bottom overflow, but never by more than the row's distance from the visible top,
     * so the row's top stays on screen.
     */
    final void scrollSelectedRowIntoView() {
        View selectedRow = this.selectedRow;
        ScrollView scrollView = this.scrollView;
        // Both views are null until onCreateDialog has run, so calls before then do nothing.
        if ((selectedRow == null) || (scrollView == null)) {
            return;
        }

        Rect selectedRowRectInScrollView = new Rect();
        Rect drawingRect = new Rect();
        selectedRow.getHitRect(selectedRowRectInScrollView);
        scrollView.getDrawingRect(drawingRect);
        int diff = selectedRowRectInScrollView.top - drawingRect.top;

        if (diff < 0) {
            scrollView.smoothScrollBy(0, diff);
        } else {
            LinearLayout.LayoutParams layoutParams = null;
            View innerRow = selectedRow.findViewById(R.id.inner_shop_row_linear_layout);
            if (innerRow != null) {
                layoutParams = ((LinearLayout.LayoutParams) innerRow.getLayoutParams());
            }

            // With no bottom margin, the top margin is added so the gap below the row also comes
            // into view. Example: hit rect 500 to 800, visible 0 to 700, top margin 8 gives diff
            // 108; min(500, 108) scrolls by 108.
            if ((layoutParams != null) && (layoutParams.bottomMargin <= 0)) {
                diff = selectedRowRectInScrollView.bottom + layoutParams.topMargin - drawingRect.bottom;
            } else {
                diff = selectedRowRectInScrollView.bottom - drawingRect.bottom;
            }

            if (diff > 0) {
                scrollView.smoothScrollBy(0, Math.min(selectedRowRectInScrollView.top - drawingRect.top, diff));
            }
        }
    }

    public static ShopDialogFragment newInstance(
            ArrayList<Shop> shops,
            int position) {
        // Only the lower bound is checked here; the upper bound depends on the shops list.
        ObjectUtils.check(position >= 0);

        Bundle args = new Bundle();
        args.putParcelableArrayList("INTENT_EXTRA_SHOPS", shops);
        args.putInt("INTENT_EXTRA_POSITION", position);

        ShopDialogFragment fragment = new ShopDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The sku serves both as the logged name and as the product id passed to launchPurchaseFlow.
     */
    private void buy(Shop shop) {
        String shopName = shop.sku;
        logEvent("ShopDialogFragment", "buy", shopName);

        // The message layout stays hidden while waiting, and setWaiting(false) reveals this text
        // when the flow ends.
        waitMessageText.setText(R.string.please_try_again);
        setWaitingOnUiThread(true);

        // The view model holds the shop under purchase until the done observer clears it to null.
        viewModel.setShop(shop);
        viewModel.getBillingManager().launchPurchaseFlow(getActivity(), shopName, shop.sku_type);
    }

    private void observeViewModel() {
        viewModel.getDoneLiveData().observe(this, done -> {
            // Each done event clears the pending shop and leaves the wait screen, whatever the
            // result was.
            viewModel.setShop(null);
            setWaitingOnUiThread(false);
        });

        viewModel.getPurchasesLiveData().observe(this, new PurchaseResultObserver(this));
    }

    private void attachContext(Context context) {
        // Do Nothing
    }

    public static void setupTouchFeedback(View view) {
        // Collapses the view through ThemeUtils.collapse; used to hide the previously selected
        // row's description.
        ThemeUtils.collapse(
                view,
                new ViewTouchRunnable(view));
    }

    private void showDemo(Shop shop) {
        if (shop == Shop.Theme) {
            FragmentManager fragmentManager = getFragmentManager();
            GenericDemoDialogFragment.newInstance().show(fragmentManager, "THEME_DEMO_DIALOG_FRAGMENT");
            logEvent("ShopDialogFragment", "demo", shop.name());
        } else if (shop == Shop.Recording) {
            FragmentManager fragmentManager = getFragmentManager();
            // The drawable and string id lists are paired by index and have the same length: three
            // pages here, two each for Color and NoteList.
            ImagePagerDialogFragment.newInstance(
                    new ArrayList<>(Arrays.asList(R.drawable.recording_input, R.drawable.recording_note, R.drawable.recording_checklist)),
                    new ArrayList<>(Arrays.asList(R.string.demo_recording_input, R.string.demo_recording_in_note, R.string.demo_recording_in_checklist))).
                    show(fragmentManager, "GENERIC_DEMO_DIALOG_FRAGMENT");
            logEvent("ShopDialogFragment", "demo", shop.name());
        } else if (shop == Shop.Color) {
            FragmentManager fragmentManager = getFragmentManager();
            ImagePagerDialogFragment.newInstance(
                    new ArrayList<>(Arrays.asList(R.drawable.color_custom, R.drawable.color_presets)),
                    new ArrayList<>(Arrays.asList(R.string.custom_color, R.string.presets_color))).
                    show(fragmentManager, "GENERIC_DEMO_DIALOG_FRAGMENT");
            logEvent("ShopDialogFragment", "demo", shop.name());
        } else if (shop == Shop.NoteList) {
            FragmentManager fragmentManager = getFragmentManager();
            ImagePagerDialogFragment.newInstance(
                    new ArrayList<>(Arrays.asList(R.drawable.note_list_all, R.drawable.note_list_reminder)),
                    new ArrayList<>(Arrays.asList(R.string.demo_note_list_all_notes, R.string.demo_note_list_upcoming_reminders))).
                    show(fragmentManager, "GENERIC_DEMO_DIALOG_FRAGMENT");
            logEvent("ShopDialogFragment", "demo", shop.name());
        } else {
            ObjectUtils.check(false);
        }
    }

    private SpannableString getDescription(Shop shop) {
        Context context = getActivity();

        // Each shop's string is wrapped in a SpannableString, which matches the SPANNABLE buffer
        // type used when it is set; unmatched values reach ObjectUtils.check(false) and return
        // null.
        switch (shop) {
            case Theme: {
                String string = context.getString(R.string.shop_theme_description);
                return new SpannableString(string);
            }
            case Recording: {
                String string = context.getString(R.string.shop_recording_description);
                return new SpannableString(string);
            }
            case Color: {
                String string = context.getString(R.string.shop_color_description);
                return new SpannableString(string);
            }
            case NoteList: {
                String string = context.getString(R.string.shop_note_list_description);
                return new SpannableString(string);
            }
            case Combo: {
                String string = context.getString(R.string.shop_combo_description);
                return new SpannableString(string);
            }
            case Premium: {
                String string = context.getString(R.string.shop_premium_description);
                return new SpannableString(string);
            }
        }

        ObjectUtils.check(false);
        return null;
    }

    private String getPrice(Shop shop) {
        // Owned in-app shops show the owned label; owned shops that are not in-app reach
        // ObjectUtils.check(false).
        boolean owned = WeNoteOptions.INSTANCE.isShopEnabled(shop);
        if (owned) {
            if (shop.isInApp()) {
                String string = getString(R.string.shop_owned);
                return string;
            } else {
                ObjectUtils.check(false);
                return null;
            }
        }

        // A price stored in WeNoteOptions under the shop's sku takes priority over the fixed
        // fallback below.
        String price = WeNoteOptions.INSTANCE.getSkuPrice(shop.sku);
        if (price != null) {
            if (shop.isInApp()) {
                return price;
            } else {
                ObjectUtils.check(false);
                return null;
            }
        }

        // Fallback prices when none is stored: 4.99 for each single-feature shop and 14.99 for
        // Combo and Premium.
        switch (shop) {
            case Theme:
            case Recording:
            case Color:
            case NoteList: {
                return "$4.99";
            }
            case Combo:
            case Premium: {
                return "$14.99";
            }
        }

        ObjectUtils.check(false);
        return null;
    }

    private String getName(Shop shop) {
        Context context = getActivity();
        switch (shop) {
            case Recording: {
                return context.getString(R.string.shop_recording);
            }
            case Theme: {
                return context.getString(R.string.shop_theme);
            }
            case Color: {
                return context.getString(R.string.shop_color);
            }
            case NoteList: {
                return context.getString(R.string.shop_note_list);
            }
            case Combo: {
                return context.getString(R.string.shop_combo);
            }
            case Premium: {
                return context.getString(R.string.shop_premium);
            }
        }

        ObjectUtils.check(false);
        return null;
    }

    private void setupClickFeedback(View view) {
        // Expands the newly selected description through ThemeUtils.expand with a RowTouchListener
        // bound to this fragment.
        ThemeUtils.expand(view, new RowTouchListener(this));
    }

    private void promoBuy(Shop shop) {
        // The trial starts at the current time; when startShopFreeTrial returns false, nothing is
        // logged, shown or dismissed, and the dialog stays open.
        if (WeNoteOptions.INSTANCE.startShopFreeTrial(shop, System.currentTimeMillis())) {
            logEvent("ShopDialogFragment", "promoBuy", shop.sku);

            String message = getString(R.string.thank_you_for_trying_template, getName(shop));
            showLongToastMessage(message);

            dismiss();
        }
    }

    private void updateButtons(int position) {
        Shop shop = shops.get(position);
        // INVISIBLE rather than GONE keeps the button row's space, so the dialog layout keeps its
        // size for owned shops.
        if (WeNoteOptions.INSTANCE.isShopEnabled(shop)) {
            buyButton.setVisibility(View.INVISIBLE);
            promoBuyButton.setVisibility(View.INVISIBLE);
            orTextView.setVisibility(View.INVISIBLE);
        } else {
            buyButton.setText(getString(R.string.shop_buy).toUpperCase());
            buyButton.setVisibility(View.VISIBLE);

            // The free-trial button and the "or" text appear together, only when both BillingUtils
            // checks hold for the shop.
            boolean isEnablingShop = BillingUtils.isFeatureShopCheck(shop) && BillingUtils.isShopPurchased(shop);
            if (isEnablingShop) {
                promoBuyButton.setText(getString(R.string.shop_free_trial).toUpperCase());
                promoBuyButton.setVisibility(View.VISIBLE);
                orTextView.setVisibility(View.VISIBLE);
            } else {
                promoBuyButton.setVisibility(View.INVISIBLE);
                orTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // This can be called from any thread.
    public void setWaitingOnUiThread(final boolean newWaiting) {
        // Defers the real work to setWaiting on the UI thread through ThemeUtils.runOnUiThread.
        ThemeUtils.runOnUiThread(() -> setWaiting(newWaiting));
    }

    public void setWaiting(boolean newWaiting) {
        // Until onCreateDialog has found these views, the call returns without touching the
        // waiting flag.
        if (mainScreen == null) {
            return;
        }

        if (waitScreen == null) {
            return;
        }

        if (waitImage == null) {
            return;
        }

        if (waitMessageLayout == null) {
            return;
        }

        boolean oldWaiting = waiting;
        waiting = newWaiting;
        // Repeated calls with the same value do nothing, so a second done event does not queue
        // another delayed switch.
        if (oldWaiting == waiting) {
            return;
        }

        // When waiting ends, show the wait message and go back to the main
        // screen after a small delay.
        if (!waiting) {
            waitImage.setVisibility(View.INVISIBLE);
            waitMessageLayout.setVisibility(View.VISIBLE);
            // A local copy for the delayed lambda, which runs 2000 ms later.
            final ViewAnimator flipper = screenFlipper;
            flipper.postDelayed(() -> {
                // Removing and adding mainScreen again makes it the last child, so the last index
                // always targets it, whatever order earlier switches left.
                flipper.removeView(mainScreen);
                flipper.addView(mainScreen);
                flipper.setDisplayedChild(flipper.getChildCount() - 1);
            }, 2000);
        } else {
            waitImage.setVisibility(View.VISIBLE);
            waitMessageLayout.setVisibility(View.INVISIBLE);

            // The animations are removed for this switch so the wait screen appears at once, then
            // restored so the later return to the main screen animates.
            Animation inAnimation = screenFlipper.getInAnimation();
            Animation outAnimation = screenFlipper.getOutAnimation();
            screenFlipper.setInAnimation(null);
            screenFlipper.setOutAnimation(null);
            screenFlipper.removeView(waitScreen);
            screenFlipper.addView(waitScreen);
            screenFlipper.setDisplayedChild(screenFlipper.getChildCount() - 1);
            screenFlipper.setInAnimation(inAnimation);
            screenFlipper.setOutAnimation(outAnimation);
        }
    }
}
