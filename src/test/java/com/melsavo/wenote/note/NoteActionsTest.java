/*
 * Selects note cards on the Notes screen and runs its action mode items, then waits until both the
 * list and the stored note reflect the action. Stored state is read back through
 * TestSupport.storedNote, which the tests poll rather than read once. sectionOf finds which
 * section of the sectioned adapter shows a card, and shownColour digs the fill colour out of a
 * card's background. Archive and delete are each undone once through the snackbar, then repeated
 * without undo and checked on the target screen.
 */
package com.melsavo.wenote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.PlainNote;
import com.milo.postNotes.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The action mode of the Notes screen: pin, colour, archive and delete the selected notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoteActionsTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void pinMovesTheNoteToThePinnedSectionAndUnpinBack() {
        long id = TestSupport.insert(TestSupport.note("Shopping list", ""));
        TestSupport.insert(TestSupport.note("Recipes", ""));
        MainActivity activity = TestSupport.launch();

        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_pin);

        TestSupport.waitUntil("pinned row", () -> sectionOf(activity, "Shopping list") == NoteSection.Type.Pinned);
        // Only the selected note moves; the other stays in the normal section.
        assertEquals(NoteSection.Type.Normal, sectionOf(activity, "Recipes"));
        TestSupport.waitUntil("stored pinned", () -> TestSupport.storedNote(id).getPlainNote().isPinned());

        // Pin on an already pinned note unpins it.
        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_pin);

        TestSupport.waitUntil("normal row", () -> sectionOf(activity, "Shopping list") == NoteSection.Type.Normal);
        TestSupport.waitUntil("stored unpinned", () -> !TestSupport.storedNote(id).getPlainNote().isPinned());
    }

    @Test
    public void colourStoresTheChosenPresetAndTheCardShowsIt() {
        long id = TestSupport.insert(TestSupport.note("Shopping list", ""));
        MainActivity activity = TestSupport.launch();
        // Preset 1 in the colour table; the card is expected to show this value once the swatch at
        // index 1 is clicked.
        int red = PlainNote.getColors()[1];

        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_color);
        GridLayout swatches = ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout);
        // There is one swatch per preset, in table order, so child 1 is preset 1.
        assertEquals(PlainNote.getColors().length, swatches.getChildCount());
        swatches.getChildAt(1).performClick();

        TestSupport.waitUntil("stored colour", () -> TestSupport.storedNote(id).getPlainNote().getColorIndex() == 1);
        TestSupport.waitUntil("red card", () -> shownColour(TestSupport.noteCard(activity, "Shopping list")) == red);
    }

    @Test
    public void aNewCustomColourWithoutThePurchaseOpensTheShopInstead() {
        long id = TestSupport.insert(TestSupport.note("Shopping list", ""));
        MainActivity activity = TestSupport.launch();

        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_color);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.red_seek_bar)).setProgress(17);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(3);

        // The dialog shown last must be a new one, the shop, and it must be showing.
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop != dialog && shop.isShowing());
        assertNotNull(shop.findViewById(R.id.screen_main));
        PlainNote stored = TestSupport.storedNote(id).getPlainNote();
        // Nothing was stored: the colour index and the custom colour are both still 0.
        assertEquals(0, stored.getColorIndex());
        assertEquals(0, stored.getCustomColor());
    }

    @Test
    public void archiveMovesTheNoteToTheArchiveScreenAndUndoBringsItBack() {
        long id = TestSupport.insert(TestSupport.note("Shopping list", ""));
        MainActivity activity = TestSupport.launch();

        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_archive);
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Shopping list") == null);
        TestSupport.waitUntil("stored archived", () -> TestSupport.storedNote(id).getPlainNote().isArchived());

        // The snackbar's action undoes the archive, so the card returns and the flag clears.
        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Shopping list");
        TestSupport.waitUntil("stored unarchived", () -> !TestSupport.storedNote(id).getPlainNote().isArchived());

        // Archived again without undo, the note must then be listed on the Archive screen.
        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_archive);
        TestSupport.navigate(activity, R.id.nav_archive);
        TestSupport.awaitCard(activity, "Shopping list");
    }

    @Test
    public void deleteMovesTheNoteToTheTrashScreenAndUndoBringsItBack() {
        long id = TestSupport.insert(TestSupport.note("Shopping list", ""));
        MainActivity activity = TestSupport.launch();

        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_delete);
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Shopping list") == null);
        TestSupport.waitUntil("stored trashed", () -> TestSupport.storedNote(id).getPlainNote().isTrashed());

        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Shopping list");
        TestSupport.waitUntil("stored untrashed", () -> !TestSupport.storedNote(id).getPlainNote().isTrashed());

        // Deleted again without undo, the note must then show on the Trash screen.
        TestSupport.select(activity, "Shopping list");
        TestSupport.actionModeItem(activity, R.id.action_delete);
        TestSupport.navigate(activity, R.id.nav_trash);
        TestSupport.awaitCard(activity, "Shopping list");
    }

    /** The type of the section that shows the card with this title, or null. */
    private static NoteSection.Type sectionOf(MainActivity activity, String title) {
        View card = TestSupport.noteCard(activity, title);
        if (card == null) {
            return null;
        }
        // A shown card's parent is the notes RecyclerView, whose adapter is the sectioned one.
        RecyclerView list = (RecyclerView) card.getParent();
        SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
        int position = list.getChildAdapterPosition(card);
        // A card that is being removed or is not yet bound has no adapter position, -1, and gives
        // null just like a missing card.
        return position < 0 ? null : ((NoteSection) adapter.getSectionForPosition(position)).getType();
    }

    /** The colour of the card shape that the card's background shows now, or 0. */
    private static int shownColour(View card) {
        // Walks down the background until it reaches a GradientDrawable, whose default colour is
        // the fill with no state applied.
        Drawable drawable = card == null ? null : card.getBackground();
        while (drawable != null) {
            if (drawable instanceof GradientDrawable) {
                return ((GradientDrawable) drawable).getColor().getDefaultColor();
            } else if (drawable instanceof LayerDrawable) {
                // The card_shape layer is preferred; without it the ripple selector layer is
                // followed, and if neither exists drawable becomes null and the loop ends with 0.
                LayerDrawable layers = (LayerDrawable) drawable;
                drawable = layers.findDrawableByLayerId(R.id.card_shape) != null
                        ? layers.findDrawableByLayerId(R.id.card_shape)
                        : layers.findDrawableByLayerId(R.id.card_selector_for_ripple);
            } else if (drawable.getCurrent() != drawable) {
                // State-switching drawables such as a selector report their current child, and the
                // walk follows it, so a layer list whose card_shape layer is a selector reaches
                // that selector's current shape.
                drawable = drawable.getCurrent();
            } else {
                // Any other drawable carries no shape colour to read.
                return 0;
            }
        }
        return 0;
    }
}
