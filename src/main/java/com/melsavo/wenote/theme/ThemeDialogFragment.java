/*
 * Shows an alert dialog for picking a Theme in two steps: a first list of the themes passed in the
 * arguments and, for a theme with an icon choice, a second list inside a ViewAnimator. That second
 * list slides in with a back button. newInstance stores the themes and selected index in the
 * arguments, and both onCreateDialog and createView read them back. onCreate loads the slide
 * animations before the dialog view is built. The final choice is delivered to the target fragment
 * if it implements ThemeSelectionListener.
 */
package com.melsavo.wenote.theme;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;

public class ThemeDialogFragment extends DialogFragment {

    /**
     * The right-hand pair animates moving forward to the sub-list, the left-hand pair moving back
     * to the first list.
     */
    private Animation slideInRightAnimation;
    private Animation slideOutLeftAnimation;
    private Animation slideInLeftAnimation;
    private Animation slideOutRightAnimation;

    /**
     * Child 0 holds the first list, child 1 the icon sub-list.
     */
    private ViewAnimator viewAnimator;
    private ImageButton backButton;
    private RelativeLayout backButtonLayout;

    private RecyclerView themeTypeRecyclerView;
    private RecyclerView themeIconRecyclerView;

    private ThemeAdapter adapter;

    /**
     * The index must lie inside the list, e.g. 0 to 4 for five themes; onCreateDialog checks this.
     */
    public static ThemeDialogFragment newInstance(
        ArrayList<Theme> themes,
        int selectedIndex) {
        ThemeDialogFragment fragment = new ThemeDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("INTENT_EXTRA_THEMES", themes);
        args.putInt("INTENT_EXTRA_SELECTED_INDEX", selectedIndex);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();

        @SuppressWarnings("unchecked")
        ArrayList<Theme> themes = arguments.getParcelableArrayList("INTENT_EXTRA_THEMES");

        int selectedIndex = arguments.getInt("INTENT_EXTRA_SELECTED_INDEX");
        ObjectUtils.check(selectedIndex >= 0 && selectedIndex < themes.size());

        // Same fixed brown style as ThemeAdapter uses, so the dialog and its rows match.
        Context context = new ContextThemeWrapper(this.getContext(), R.style.Theme_WeNote_Brown);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.preference_theme_title);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // No container exists yet; the builder places the view in the dialog.
        View view = this.createView(layoutInflater, null);

        builder.setView(view);

        return builder.create();
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        Bundle arguments = this.getArguments();

        ArrayList<Theme> themes = arguments.getParcelableArrayList("INTENT_EXTRA_THEMES");

        int selectedIndex = arguments.getInt("INTENT_EXTRA_SELECTED_INDEX");
        ObjectUtils.check(selectedIndex >= 0 && selectedIndex < themes.size());

        View view = inflater.inflate(R.layout.theme_dialog_fragment, container, false);

        this.backButtonLayout = (RelativeLayout) view.findViewById(R.id.back_image_button_relative_layout);
        this.backButton = (ImageButton) view.findViewById(R.id.back_image_button);
        this.viewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator);

        this.themeTypeRecyclerView = (RecyclerView) view.findViewById(R.id.setup_theme_type);
        this.themeIconRecyclerView = (RecyclerView) view.findViewById(R.id.setup_theme_icon);

        this.themeTypeRecyclerView.setHasFixedSize(true);
        this.themeIconRecyclerView.setHasFixedSize(true);

        this.themeTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.themeIconRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // First list: no icon templates, and the current theme highlighted at selectedIndex.
        this.adapter = new ThemeAdapter(
                this,
                themes.toArray(new Theme[0]),
                false,
                selectedIndex);
        this.themeTypeRecyclerView.setAdapter(this.adapter);
        // The back button only appears while the sub-list is showing.
        this.backButtonLayout.setVisibility(View.GONE);

        this.backButton.setOnClickListener(
                (View listenerView) -> {
                    // Ignored on the first page; otherwise it slides back to child 0 with the
                    // left-hand animations and restores the title that onThemeSelected hid.
                    if (this.viewAnimator.getDisplayedChild() > 0) {
                        ObjectUtils.hideKeyboardFor(this);
                        this.viewAnimator.setInAnimation(this.slideInLeftAnimation);
                        this.viewAnimator.setOutAnimation(this.slideOutRightAnimation);
                        this.viewAnimator.setDisplayedChild(0);
                        this.backButtonLayout.setVisibility(View.GONE);
                        this.setTitleVisibility(View.VISIBLE);
                    }
                });

        // Posted so the scroll runs after the RecyclerView has been attached and laid out,
        // bringing the selected theme into view.
        this.themeTypeRecyclerView.post(
                () -> {
                    ThemeUtils.scrollToPosition(this.themeTypeRecyclerView, selectedIndex);
                });

        return view;
    }

    /**
     * DialogFragment calls onCreate before onCreateDialog, so the animations exist before any
     * click can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initAnimations();
    }

    private void initAnimations() {
        FragmentActivity activity = this.getActivity();
        // Incoming views slide in fast, outgoing ones slide out slowly.
        this.slideInRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right_fast);
        this.slideOutLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left_slow);
        this.slideInLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left_fast);
        this.slideOutRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right_slow);
    }

    /**
     * Hides or shows the dialog title by taking the first TextView that ThemeUtils.findChildView
     * finds under the window's decor view. Each missing step, such as a dialog not yet created,
     * returns without change.
     */
    private void setTitleVisibility(int visibility) {
        Dialog dialog = this.getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        View rootView = window.getDecorView();
        if (rootView == null) {
            return;
        }

        TextView textView = (TextView) ThemeUtils.findChildView(rootView, TextView.class);
        if (textView == null) {
            return;
        }
        textView.setVisibility(visibility);
    }

    /**
     * hasSubTheme is the clicking adapter's showThemeIcons flag, so true means the click came from
     * the icon sub-list and is final. A first-list theme with ThemeIcon.None is final too, and any
     * other first-list theme opens the sub-list instead.
     */
    public void onThemeSelected(Theme theme, boolean hasSubTheme) {
        if (hasSubTheme || theme.themeIcon == ThemeIcon.None) {
            Fragment fragment = this.getTargetFragment();
            // If getTargetFragment() is not a ThemeSelectionListener, the choice is dropped and the dialog stays
            // open.
            if (fragment instanceof ThemeSelectionListener) {
                this.dismiss();
                ((ThemeSelectionListener) fragment).onThemeChosen(theme);
            }
        } else {
            // Built fresh for each such click, replacing any earlier sub-list; -1 leaves no row
            // highlighted.
            ThemeAdapter adapter =
                    new ThemeAdapter(
                            this,
                            Theme.getValuesForArrayAdapter(theme),
                            true,
                            -1);
            this.themeIconRecyclerView.setAdapter(adapter);

            this.viewAnimator.setInAnimation(this.slideInRightAnimation);
            this.viewAnimator.setOutAnimation(this.slideOutLeftAnimation);
            // Showing child 1 goes with showing the back button and hiding the title; the back
            // button listener undoes all three.
            this.viewAnimator.setDisplayedChild(1);
            this.backButtonLayout.setVisibility(View.VISIBLE);
            this.setTitleVisibility(View.GONE);
        }
    }
}
