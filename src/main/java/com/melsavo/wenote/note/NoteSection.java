/*
 * Binds notes to note cards as one section of a sectioned RecyclerView adapter, which also shows a
 * header, an optional footer spacer, an empty-state view and a loading view. The host callbacks
 * supply the notes, context, adapter, layout type and listeners, and the section asks for them on
 * every bind. onBindItemViewHolder chooses which text, collage, lock and icon views to show from
 * the layout, the card display option, and the note's lock and checked state. It then sizes the
 * card and tints its background. Selection is kept here as a set of positions within the section:
 * clicks and long clicks toggle it, and getSelectedNotes reads it back. The note the host reports
 * as current plays a card animation once and is then cleared on the host.
 */
package com.melsavo.wenote.note;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.SparseBooleanArrayParcelable;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.CollageView;
import com.melsavo.wenote.font.Typefaces;
import com.melsavo.wenote.listitem.CallbackAnimationDrawable;
import com.melsavo.wenote.listitem.ItemMoveListener;
import com.melsavo.wenote.listitem.SwipeStateListener;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.ui.CardDisplay;
import com.melsavo.wenote.ui.EllipsizeTextView;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteSection extends Section implements ItemMoveListener {
    /**
     * Source of everything outside the section: notes, context, adapter, RecyclerView, layout
     * type, listeners and the current note. It is package-private, and the inner view holders
     * reach it through NoteSection.this.
     */
    final NoteSectionCallbacks host;
    private final Type sectionType;
    /**
     * Selection keyed by a note's position within this section, not by its adapter position. A key
     * exists only while that card is selected, because toggleSelection deletes the key instead of
     * storing false. The map's size is therefore the selected count.
     */
    private final SparseBooleanArrayParcelable selectedItems = new SparseBooleanArrayParcelable();
    /**
     * Cached card heights, one for each grid layout and orientation. Zero means not computed yet.
     * getGridHeight fills a slot on first use and keeps it only when the value is positive.
     * Nothing in this class resets these fields.
     */
    private int gridHeight;
    private int compactGridHeight;
    private int landscapeGridHeight;
    private int landscapeCompactGridHeight;
    /**
     * Resolved once from the theme in initResources. It replaces the note's colour as the base for
     * card text and icon colours while a card is selected.
     */
    private int selectedColor;
    /**
     * Platform medium animation time in milliseconds, used as both the enter and the exit fade of
     * the current-note card animation.
     */
    private int fadeDuration;
    /**
     * 8dp in pixels. computeCardWidth removes it once at each outer edge and twice between each
     * pair of neighbouring columns.
     */
    private final int cardSpacing;
    /**
     * Bottom margins. The collage gets bodyBottomMarginWithText when body text follows it, and
     * minus collageOverlap otherwise. The header gets bodyBottomMargin whenever anything is shown
     * below it.
     */
    private final int bodyBottomMarginWithText;
    private final int collageOverlap;
    private final int bodyBottomMargin;

    /**
     * The first layout id becomes the section's empty-state view, and placeholderLayoutId becomes
     * its footer, bound with SpacerViewHolder. initResources reads host.getContext(), so host must
     * be assigned before that call and must already have a context.
     */
    public NoteSection(NoteSectionCallbacks host, int footerLayoutId, int placeholderLayoutId, Type type) {
        super(createParameters(footerLayoutId, placeholderLayoutId));
        this.host = host;
        this.sectionType = type;
        initResources();
        this.cardSpacing = ObjectUtils.dpToPixelsInt(8.0f);
        this.bodyBottomMarginWithText = ObjectUtils.dpToPixelsInt(11.0f);
        this.collageOverlap = ObjectUtils.dpToPixelsInt(1.0f);
        this.bodyBottomMargin = ObjectUtils.dpToPixelsInt(12.0f);
    }

    /**
     * Same as the four-argument constructor, except that no footer resource is set, so the section
     * has no spacer footer.
     */
    public NoteSection(NoteSectionCallbacks host, int footerLayoutId, Type type) {
        super(createParameters(footerLayoutId));
        this.host = host;
        this.sectionType = type;
        initResources();
        this.cardSpacing = ObjectUtils.dpToPixelsInt(8.0f);
        this.bodyBottomMarginWithText = ObjectUtils.dpToPixelsInt(11.0f);
        this.collageOverlap = ObjectUtils.dpToPixelsInt(1.0f);
        this.bodyBottomMargin = ObjectUtils.dpToPixelsInt(12.0f);
    }

    /**
     * Both variants share the item, header and loading layouts. They differ only in whether a
     * footer layout is set.
     */
    private static SectionParameters createParameters(int footerLayoutId, int placeholderLayoutId) {
        SectionParameters.Builder builder = SectionParameters.builder();
        builder.itemResourceId(R.layout.note_item_section);
        builder.headerResourceId(R.layout.note_header_section);
        builder.footerResourceId(placeholderLayoutId);
        builder.loadingResourceId(R.layout.note_loading_section);
        builder.emptyResourceId(footerLayoutId);
        return builder.build();
    }

    private static SectionParameters createParameters(int footerLayoutId) {
        SectionParameters.Builder builder = SectionParameters.builder();
        builder.itemResourceId(R.layout.note_item_section);
        builder.headerResourceId(R.layout.note_header_section);
        builder.loadingResourceId(R.layout.note_loading_section);
        builder.emptyResourceId(footerLayoutId);
        return builder.build();
    }

    // Grid cards are as tall as they are wide; the value is cached separately for each orientation.
    private int getGridHeight(Layout layoutType) {
        // Orientation is tested first, so portrait and landscape keep separate cached values, and
        // a value computed in one orientation is never returned in the other.
        if (ObjectUtils.isLandscape()) {
            if (layoutType == Layout.Grid) {
                if (this.landscapeGridHeight <= 0) {
                    // The column count comes from the host's layout type, not from layoutType.
                    // Example: a RecyclerView 1080px wide, cardSpacing 24px and 2 columns give
                    // (1080 - 24 - 24 - 1*2*24) / 2 = 492, so each card becomes 492px tall.
                    this.landscapeGridHeight = computeCardWidth(ObjectUtils.getGridColumnCount(this.host.getLayoutType()));
                }
                return this.landscapeGridHeight;
            } else if (layoutType == Layout.CompactGrid) {
                if (this.landscapeCompactGridHeight <= 0) {
                    this.landscapeCompactGridHeight = computeCardWidth(ObjectUtils.getGridColumnCount(this.host.getLayoutType()));
                }
                return this.landscapeCompactGridHeight;
            } else {
                // onBindItemViewHolder calls this only for Grid and CompactGrid. Any other layout
                // is passed to ObjectUtils.check as false and gets -1.
                ObjectUtils.check(false);
                return -1;
            }
        } else if (layoutType == Layout.Grid) {
            if (this.gridHeight <= 0) {
                this.gridHeight = computeCardWidth(ObjectUtils.getGridColumnCount(this.host.getLayoutType()));
            }
            return this.gridHeight;
        } else if (layoutType == Layout.CompactGrid) {
            if (this.compactGridHeight <= 0) {
                this.compactGridHeight = computeCardWidth(ObjectUtils.getGridColumnCount(this.host.getLayoutType()));
            }
            return this.compactGridHeight;
        } else {
            ObjectUtils.check(false);
            return -1;
        }
    }

    // Tints the card shape inside the last state of the card selector.
    private void applyCardColor(Drawable background, int color) {
        StateListDrawable selector;
        // From API 21 the selector is expected to be the layer card_selector_for_ripple inside a
        // RippleDrawable. Below API 21 the background itself must be a StateListDrawable. Any
        // other background type is left as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            if (background instanceof RippleDrawable) {
                selector = (StateListDrawable) ((RippleDrawable) background)
                        .findDrawableByLayerId(R.id.card_selector_for_ripple);
            } else {
                selector = null;
            }
        } else if (background instanceof StateListDrawable) {
            selector = (StateListDrawable) background;
        } else {
            selector = null;
        }
        if (selector == null) {
            return;
        }
        // The children come from the selector's constant state, and only the last entry is tinted.
        // Earlier state entries keep the colours from their resource. An empty selector would make
        // the index -1, so the theme's selector must hold at least one state.
        DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) selector.getConstantState();
        Drawable lastChild = state.getChildren()[state.getChildCount() - 1];
        if (lastChild instanceof LayerDrawable) {
            Drawable cardShape = ((LayerDrawable) lastChild).findDrawableByLayerId(R.id.card_shape);
            // Nothing changes when the last entry is not a LayerDrawable, or when its card_shape
            // layer is missing or is not a GradientDrawable.
            if (cardShape instanceof GradientDrawable) {
                ((GradientDrawable) cardShape).setColor(color);
            }
        }
    }

    // Plays the card animation, then puts the regular card selector back as background.
    private void setCardBackground(View view, int color) {
        // The wrapper carries the end listener. When the animation finishes, the listener swaps in
        // a freshly built, tinted card selector as the view's lasting background.
        CallbackAnimationDrawable animation = new CallbackAnimationDrawable(this.createCardAnimation(color));
        animation.setOnEndListener(() -> {
            Drawable d = this.createCardSelector(color);
            // createCardSelector returns null when host.getContext() is null. The animation then
            // stays as the background.
            if (d == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(d);
            } else {
                view.setBackgroundDrawable(d);
            }
        });
        // setBackground exists from API 16. Older versions use the deprecated
        // setBackgroundDrawable for the same effect. The same split appears in the end listener
        // above.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(animation);
        } else {
            view.setBackgroundDrawable(animation);
        }
        // Fade durations on a DrawableContainer exist only from API 11. They blend each frame into
        // the next over fadeDuration milliseconds. Start is called only after the drawable is
        // attached and configured.
        if (Build.VERSION.SDK_INT >= 11) {
            animation.setEnterFadeDuration(this.fadeDuration);
            animation.setExitFadeDuration(this.fadeDuration);
        }
        animation.start();
    }

    /**
     * Pins the body to the parent's left (rule 9, ALIGN_PARENT_LEFT) and, from API 17, to its
     * start (rule 20, ALIGN_PARENT_START), where -1 means TRUE. It also places the body below the
     * header (rule 3, BELOW) and above the bottom bar (rule 2, ABOVE). On a fixed-height grid
     * card, the body therefore fills the space between the two.
     */
    private static void layoutGridParams(RelativeLayout.LayoutParams params) {
        params.addRule(9, -1);
        if (Build.VERSION.SDK_INT >= 17) {
            params.addRule(20, -1);
        }
        params.addRule(3, R.id.header_relative_layout);
        params.addRule(2, R.id.bottom_relative_layout);
    }

    /**
     * Splits the RecyclerView width into equal columns after removing the edge and gap spacing,
     * and integer division drops any remainder. Before layout the width is 0, which gives a
     * non-positive result for any positive column count. getGridHeight does not cache that result,
     * so it is computed again on a later bind.
     */
    private int computeCardWidth(int columns) {
        int width = this.host.getRecyclerView().getWidth();
        return (width - this.cardSpacing - this.cardSpacing - (columns - 1) * 2 * this.cardSpacing) / columns;
    }

    /**
     * Recolours the view's present background in place, unlike setCardBackground, which installs
     * new drawables.
     */
    private void applyViewCardColor(View view, int color) {
        this.applyCardColor(view.getBackground(), color);
    }

    /**
     * Same left, start and below-header rules as the grid. Passing 0 to rule 2 removes ABOVE, so
     * the body's height follows its content on wrap_content cards.
     */
    private static void layoutStaggeredParams(RelativeLayout.LayoutParams params) {
        params.addRule(9, -1);
        if (Build.VERSION.SDK_INT >= 17) {
            params.addRule(20, -1);
        }
        params.addRule(3, R.id.header_relative_layout);
        params.addRule(2, 0);
    }

    /**
     * Resolves the theme attribute cardAnimationList to a drawable id and loads it. The resource
     * must be an AnimationDrawable, or the cast throws. From API 21 the theme is passed, so theme
     * attributes inside the drawable resolve against it.
     */
    private AnimationDrawable createCardAnimation(int color) {
        TypedValue value = new TypedValue();
        Context context = this.host.getContext();
        Resources.Theme theme = context.getTheme();
        Resources resources = context.getResources();
        theme.resolveAttribute(R.attr.cardAnimationList, value, true);
        AnimationDrawable animation;
        if (Build.VERSION.SDK_INT >= 21) {
            animation = (AnimationDrawable) resources.getDrawable(value.resourceId, theme);
        } else {
            animation = (AnimationDrawable) resources.getDrawable(value.resourceId);
        }
        // Only frame index 1, the second frame, is tinted with the given colour. All other frames
        // keep the colours from the resource.
        Drawable frame = animation.getFrame(1);
        if (frame instanceof LayerDrawable) {
            Drawable cardShape = ((LayerDrawable) frame).findDrawableByLayerId(R.id.card_shape);
            if (cardShape instanceof GradientDrawable) {
                ((GradientDrawable) cardShape).setColor(color);
            }
        }
        return animation;
    }

    /**
     * Anchors the bottom bar to the parent's bottom (rule 12, ALIGN_PARENT_BOTTOM) and removes
     * BELOW by passing 0. On fixed-height grid cards the bar therefore sits at the card's bottom
     * edge.
     */
    private static void layoutCompactParams(RelativeLayout.LayoutParams params) {
        params.addRule(9, -1);
        if (Build.VERSION.SDK_INT >= 17) {
            params.addRule(20, -1);
        }
        params.addRule(12, -1);
        params.addRule(3, 0);
    }

    /**
     * Loads a fresh copy of the theme's cardSelector drawable and tints its default state through
     * applyCardColor. It returns null when the host has no context.
     */
    private Drawable createCardSelector(int color) {
        Context context = this.host.getContext();
        if (context == null) {
            return null;
        }
        TypedValue value = new TypedValue();
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.cardSelector, value, true);
        Drawable selector;
        if (Build.VERSION.SDK_INT >= 21) {
            selector = resources.getDrawable(value.resourceId, theme);
        } else {
            selector = resources.getDrawable(value.resourceId);
        }
        this.applyCardColor(selector, color);
        return selector;
    }

    /**
     * Bottom-aligns the bottom bar and places it below the body (rule 3 with body_linear_layout).
     * This suits wrap_content cards, where the bar follows the body directly.
     */
    private static void layoutListParams(RelativeLayout.LayoutParams params) {
        params.addRule(9, -1);
        if (Build.VERSION.SDK_INT >= 17) {
            params.addRule(20, -1);
        }
        params.addRule(12, -1);
        params.addRule(3, R.id.body_linear_layout);
    }

    /**
     * Flips one position. A selected entry is removed and an unselected one is stored as true, so
     * calling this twice restores the earlier state.
     */
    private void toggleSelection(int n) {
        if (this.selectedItems.get(n, false)) {
            this.selectedItems.delete(n);
        } else {
            this.selectedItems.put(n, true);
        }
    }

    /**
     * Runs once per section from the constructors. A theme change made later does not update
     * selectedColor or fadeDuration in an existing section.
     */
    private void initResources() {
        Context c = this.host.getContext();
        TypedValue value = new TypedValue();
        Resources.Theme theme = c.getTheme();
        Resources resources = c.getResources();
        this.fadeDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
        // With resolveRefs true the attribute is followed to its final value, so value.data holds
        // the colour itself.
        theme.resolveAttribute(R.attr.cardSelectedColor, value, true);
        this.selectedColor = value.data;
    }

    @Override
    public int getContentItemsTotal() {
        // Reads the host's list on every call, so the count follows whatever list the host holds
        // at that moment.
        return this.getNotes().size();
    }

    @Override
    public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
        // The layout passed to the constructor as footerLayoutId is the empty-state view. It is
        // wrapped in FooterViewHolder.
        return new FooterViewHolder(view);
    }

    /**
     * Swipes change nothing in this section.
     */
    @Override
    public void onItemSwiped(int n) {
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder footerViewHolder) {
        // The host fills the empty-state view's icon and text. The container's click listener was
        // already set when the holder was created.
        this.host.bindFooterViewHolder((FooterViewHolder) footerViewHolder);
    }

    /**
     * A move is reported only when both positions lie within the adapter's count and
     * adapter.getSectionForPosition(fromPosition) is this section. toPosition is not checked against the section.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        SectionedRecyclerViewAdapter adapter = this.host.getAdapter();
        if (fromPosition >= 0 && toPosition >= 0) {
            int itemCount = adapter.getItemCount();
            if (fromPosition < itemCount && toPosition < itemCount) {
                if (adapter.getSectionForPosition(fromPosition) != this) {
                    return false;
                }
                // The listener receives adapter positions, not positions within this section.
                this.host.getSectionListener().onItemsSwapped(fromPosition, toPosition);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, int n) {
        // n is the position within this section. It indexes both getNotes() and selectedItems.
        Note note = this.getNotes().get(n);
        Note currentNote = this.host.getCurrentNote();
        boolean isCurrentNote = false;
        // The current note is matched by UUID, so a different Note object for the same note still
        // counts. The match is used at the end of the bind to play the card animation once.
        if (currentNote != null) {
            isCurrentNote = note.getPlainNote().getUuid().equals(currentNote.getPlainNote().getUuid());
        }
        ItemViewHolder h = (ItemViewHolder) itemViewHolder;
        PlainNote plainNote = note.getPlainNote();
        int color = plainNote.getColor();
        String title = plainNote.getTitle();
        String plainBody = plainNote.getPlainBody();
        String label = plainNote.getLabel();
        boolean bChecked = plainNote.isChecked();
        boolean bLocked = plainNote.isLocked();
        List<Attachment> attachments = note.getAttachments();
        RelativeLayout headerRelativeLayout = h.headerLayout;
        TextView titleTextView = h.titleText;
        LinearLayout bodyLinearLayout = h.bodyLayout;
        ScrollView collageScrollView = h.collageScrollView;
        TextView singleLineTextView = h.collageSingleLineText;
        CollageView collageView = h.collageView;
        EllipsizeTextView bodyTextView = h.bodyText;
        ImageView lockedImageView = h.lockedImageInBody;
        ImageView largeLockedImageView = h.lockedImage;
        ImageView checkCircleImageView = h.checkCircleImage;
        ImageView solidCheckCircleImageView = h.solidCheckCircleImage;
        LinearLayout iconLinearLayout = h.iconLayout;
        ImageView smallLockedImageView = h.smallLockedImage;
        ImageView attachmentImageView = h.attachmentImage;
        ImageView micImageView = h.micImage;
        ImageView reminderImageView = h.reminderImage;
        ImageView pinImageView = h.pinImage;
        RelativeLayout bottomRelativeLayout = h.bottomLayout;
        TextView labelTextView = h.labelText;
        TextView reminderTextView = h.reminderTimestampText;
        boolean isSelected = this.selectedItems.get(n, false);
        int displayColor;
        // A selected card draws all text and icon colours against selectedColor instead of the
        // note's own colour, through displayColor.
        if (isSelected) {
            displayColor = this.selectedColor;
        } else {
            displayColor = color;
        }
        int textColor = ThemeUtils.getPrimaryTextColor(displayColor);
        int secondaryTextColor = ThemeUtils.getSecondaryTextColor(displayColor);
        titleTextView.setText(plainNote.getTitleAsRichText(), TextView.BufferType.SPANNABLE);
        labelTextView.setText(label);
        // Checked notes get a struck-through title in the secondary colour. The flag is cleared
        // explicitly otherwise, because a reused holder may still carry it from an earlier note.
        if (bChecked) {
            titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            titleTextView.setTextColor(secondaryTextColor);
        } else {
            titleTextView.setPaintFlags(titleTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            titleTextView.setTextColor(textColor);
        }
        Layout layout = WeNoteOptions.INSTANCE.getLayout(this.host.getLayoutType());
        int listMaxLines = WeNoteOptions.getListViewMaxLines();
        // The label shows only in Grid, StaggeredGrid or List, only with a non-null label, and
        // only while the host is in multi-select mode. INVISIBLE, unlike GONE, keeps its space in
        // the layout.
        if (layout != Layout.Grid && layout != Layout.StaggeredGrid && layout != Layout.List) {
            labelTextView.setVisibility(View.INVISIBLE);
        } else if (label == null) {
            labelTextView.setVisibility(View.INVISIBLE);
        } else if (this.host.isMultiSelectMode()) {
            labelTextView.setTextColor(secondaryTextColor);
            labelTextView.setVisibility(View.VISIBLE);
        } else {
            labelTextView.setVisibility(View.INVISIBLE);
        }
        // CompactList shows a single view: the title if there is one, otherwise the body. With
        // only attachments, none of the four content views is shown. A note with no title, body or
        // attachments is logged, and these views keep whatever state the holder had before.
        if (layout == Layout.CompactList) {
            if (!ObjectUtils.isNullOrEmpty(title)) {
                titleTextView.setVisibility(View.VISIBLE);
                bodyTextView.setVisibility(View.GONE);
                singleLineTextView.setVisibility(View.GONE);
                collageView.setVisibility(View.GONE);
            } else if (!ObjectUtils.isNullOrEmpty(plainBody)) {
                titleTextView.setVisibility(View.GONE);
                bodyTextView.setVisibility(View.VISIBLE);
                singleLineTextView.setVisibility(View.GONE);
                collageView.setVisibility(View.GONE);
            } else if (!attachments.isEmpty()) {
                titleTextView.setVisibility(View.GONE);
                bodyTextView.setVisibility(View.GONE);
                singleLineTextView.setVisibility(View.GONE);
                collageView.setVisibility(View.GONE);
            } else {
                ObjectUtils.logEvent("NoteSection", "onBindItemViewHolder", "fatal");
            }
            // CompactList keeps the body on one line with the ellipsize workaround off. Multi-line
            // layouts set their own line values further down.
            bodyTextView.setSingleLine(true);
            bodyTextView.setEnableEllipsizeWorkaround(false);
        } else {
            if (ObjectUtils.isNullOrEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
            }
            // With no body text, the collage alone stands for the attachments, and the single-line
            // view stays hidden.
            if (ObjectUtils.isNullOrEmpty(plainBody)) {
                singleLineTextView.setVisibility(View.GONE);
                collageView.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
                bodyTextView.setVisibility(View.GONE);
            } else {
                if (attachments.isEmpty()) {
                    singleLineTextView.setVisibility(View.GONE);
                    collageView.setVisibility(View.GONE);
                    bodyTextView.setVisibility(View.VISIBLE);
                } else {
                    // When a note has both body text and attachments, the global card display
                    // option picks text, collage or both for Grid and CompactGrid. List and
                    // StaggeredGrid always show both the full body and the collage.
                    CardDisplay cardDisplay = WeNoteOptions.INSTANCE.getCardDisplay();
                    if (layout == Layout.Grid) {
                        if (cardDisplay == CardDisplay.TextAndAttachment) {
                            singleLineTextView.setVisibility(View.VISIBLE);
                            collageView.setVisibility(View.VISIBLE);
                            bodyTextView.setVisibility(View.GONE);
                        } else if (cardDisplay == CardDisplay.PreferText) {
                            singleLineTextView.setVisibility(View.GONE);
                            collageView.setVisibility(View.GONE);
                            bodyTextView.setVisibility(View.VISIBLE);
                        } else if (cardDisplay == CardDisplay.PreferAttachment) {
                            singleLineTextView.setVisibility(View.GONE);
                            collageView.setVisibility(View.VISIBLE);
                            bodyTextView.setVisibility(View.GONE);
                        }
                    } else if (layout == Layout.CompactGrid) {
                        // CompactGrid with TextAndAttachment shows the single-line body above the
                        // collage only when there is no title, so a title and a single-line body
                        // never appear together there.
                        if (cardDisplay == CardDisplay.TextAndAttachment) {
                            if (ObjectUtils.isNullOrEmpty(title)) {
                                singleLineTextView.setVisibility(View.VISIBLE);
                            } else {
                                singleLineTextView.setVisibility(View.GONE);
                            }
                            collageView.setVisibility(View.VISIBLE);
                            bodyTextView.setVisibility(View.GONE);
                        } else if (cardDisplay == CardDisplay.PreferText) {
                            singleLineTextView.setVisibility(View.GONE);
                            collageView.setVisibility(View.GONE);
                            bodyTextView.setVisibility(View.VISIBLE);
                        } else if (cardDisplay == CardDisplay.PreferAttachment) {
                            singleLineTextView.setVisibility(View.GONE);
                            collageView.setVisibility(View.VISIBLE);
                            bodyTextView.setVisibility(View.GONE);
                        }
                    } else {
                        ObjectUtils.check(layout == Layout.List || layout == Layout.StaggeredGrid);
                        singleLineTextView.setVisibility(View.GONE);
                        collageView.setVisibility(View.VISIBLE);
                        bodyTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
            bodyTextView.setSingleLine(false);
            // List cards are limited to the user's line count unless the theme shows full bodies.
            // For example, listMaxLines 3 shows at most three lines, with the ellipsize workaround
            // on. Every other multi-line case is unlimited.
            if (layout == Layout.List && !ThemeUtils.isFullBodyShownInList()) {
                ObjectUtils.check(listMaxLines > 0);
                bodyTextView.setMaxLines(listMaxLines);
                bodyTextView.setEnableEllipsizeWorkaround(true);
            } else {
                bodyTextView.setMaxLines(Integer.MAX_VALUE);
                bodyTextView.setEnableEllipsizeWorkaround(false);
            }
        }
        // Lock handling runs after the content choice and overrides it: a locked note hides the
        // body, the single-line text and the collage, but keeps its title. Compact layouts mark it
        // with the small icon in the icon row. List and StaggeredGrid show the lock inside the
        // body, and Grid shows the large lock image.
        if (layout == Layout.CompactList || layout == Layout.CompactGrid) {
            if (bLocked) {
                bodyTextView.setVisibility(View.GONE);
                singleLineTextView.setVisibility(View.GONE);
                collageView.setVisibility(View.GONE);
                lockedImageView.setVisibility(View.GONE);
                largeLockedImageView.setVisibility(View.GONE);
                smallLockedImageView.setImageResource(ThemeUtils.getSmallLockIcon(displayColor));
                smallLockedImageView.setVisibility(View.VISIBLE);
            } else {
                lockedImageView.setVisibility(View.GONE);
                largeLockedImageView.setVisibility(View.GONE);
                smallLockedImageView.setVisibility(View.GONE);
            }
        } else if (layout == Layout.List || layout == Layout.StaggeredGrid) {
            if (bLocked) {
                bodyTextView.setVisibility(View.GONE);
                singleLineTextView.setVisibility(View.GONE);
                collageView.setVisibility(View.GONE);
                lockedImageView.setImageResource(ThemeUtils.getLockIcon(displayColor));
                lockedImageView.setVisibility(View.VISIBLE);
                largeLockedImageView.setVisibility(View.GONE);
                smallLockedImageView.setVisibility(View.GONE);
            } else {
                lockedImageView.setVisibility(View.GONE);
                largeLockedImageView.setVisibility(View.GONE);
                smallLockedImageView.setVisibility(View.GONE);
            }
        } else if (bLocked) {
            bodyTextView.setVisibility(View.GONE);
            singleLineTextView.setVisibility(View.GONE);
            collageView.setVisibility(View.GONE);
            lockedImageView.setVisibility(View.GONE);
            largeLockedImageView.setImageResource(ThemeUtils.getLockIcon(displayColor));
            largeLockedImageView.setVisibility(View.VISIBLE);
            smallLockedImageView.setVisibility(View.GONE);
        } else {
            lockedImageView.setVisibility(View.GONE);
            largeLockedImageView.setVisibility(View.GONE);
            smallLockedImageView.setVisibility(View.GONE);
        }
        // 0 is View.VISIBLE. Text is set only on views that stay visible, so hidden views may
        // still hold text from an earlier note.
        if (bodyTextView.getVisibility() == 0) {
            // && binds tighter than ||, so the single-line rich text is used for CompactList, or
            // for List limited to one line.
            if (layout == Layout.CompactList || layout == Layout.List && listMaxLines == 1) {
                bodyTextView.setText(plainNote.getPlainBodyAsRichTextForSingleLine(this.host.getContext(), displayColor),
                        TextView.BufferType.SPANNABLE);
            } else {
                bodyTextView.setText(plainNote.getPlainBodyAsRichText(this.host.getContext(), displayColor),
                        TextView.BufferType.SPANNABLE);
            }
            // A checklist body is never struck through as a whole, even when the note is checked.
            // Other bodies follow the same checked rule as the title.
            if (plainNote.getType() == PlainNote.Type.Checklist) {
                bodyTextView.setPaintFlags(bodyTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                bodyTextView.setTextColor(textColor);
            } else if (bChecked) {
                bodyTextView.setPaintFlags(bodyTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                bodyTextView.setTextColor(secondaryTextColor);
            } else {
                bodyTextView.setPaintFlags(bodyTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                bodyTextView.setTextColor(textColor);
            }
        }
        // The single-line view above the collage always takes the single-line rich text, with the
        // same strike-through and colour rules as the body.
        if (singleLineTextView.getVisibility() == 0) {
            singleLineTextView.setText(plainNote.getPlainBodyAsRichTextForSingleLine(this.host.getContext(), displayColor),
                    TextView.BufferType.SPANNABLE);
            if (plainNote.getType() == PlainNote.Type.Checklist) {
                singleLineTextView.setPaintFlags(singleLineTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                singleLineTextView.setTextColor(textColor);
            } else if (bChecked) {
                singleLineTextView.setPaintFlags(singleLineTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                singleLineTextView.setTextColor(secondaryTextColor);
            } else {
                singleLineTextView.setPaintFlags(singleLineTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                singleLineTextView.setTextColor(textColor);
            }
        }
        // The scroll view that holds the collage copies the collage's visibility, so both appear
        // and disappear together.
        collageScrollView.setVisibility(collageView.getVisibility());
        if (collageView.getVisibility() == 0) {
            // Attachments are set again only when the list differs by equals. Rebinding the same
            // note therefore leaves the collage as it is.
            if (!collageView.getAttachments().equals(attachments)) {
                collageView.setAttachments(attachments);
            }
            ViewGroup.MarginLayoutParams collageLayoutParams = (ViewGroup.MarginLayoutParams) collageView.getLayoutParams();
            // When body text follows, the collage gets the 11dp bottom margin. Otherwise its
            // bottom margin is minus 1dp, which lets it reach 1dp past the bottom of its
            // container.
            if (bodyTextView.getVisibility() == 0) {
                collageLayoutParams.setMargins(collageLayoutParams.leftMargin, collageLayoutParams.topMargin,
                        collageLayoutParams.rightMargin, this.bodyBottomMarginWithText);
            } else {
                collageLayoutParams.setMargins(collageLayoutParams.leftMargin, collageLayoutParams.topMargin,
                        collageLayoutParams.rightMargin, -this.collageOverlap);
            }
        }
        if (isSelected) {
            itemViewHolder.itemView.setSelected(true);
            checkCircleImageView.setVisibility(View.GONE);
            solidCheckCircleImageView.setVisibility(View.VISIBLE);
        } else {
            // An unselected card still draws as selected while its is_selected tag is set. onClear
            // sets that tag and onSelected removes it, so a rebind between those calls keeps the
            // selected look.
            if (itemViewHolder.itemView.getTag(R.id.is_selected) != null) {
                itemViewHolder.itemView.setSelected(true);
            } else {
                itemViewHolder.itemView.setSelected(false);
            }
            checkCircleImageView.setVisibility(View.GONE);
            solidCheckCircleImageView.setVisibility(View.GONE);
        }
        // The host can force the solid check circle on for a position whatever selectedItems
        // holds. The view's selected state is not changed by this.
        if (this.host.isNoteSelectable(this, n)) {
            checkCircleImageView.setVisibility(View.GONE);
            solidCheckCircleImageView.setVisibility(View.VISIBLE);
        }
        if (plainNote.isPinned()) {
            pinImageView.setVisibility(View.VISIBLE);
        } else {
            pinImageView.setVisibility(View.GONE);
        }
        if (note.getAttachments().isEmpty()) {
            attachmentImageView.setVisibility(View.GONE);
        } else {
            attachmentImageView.setImageResource(ThemeUtils.getAttachIcon(displayColor));
            attachmentImageView.setVisibility(View.VISIBLE);
        }
        if (note.getRecordings().isEmpty()) {
            micImageView.setVisibility(View.GONE);
        } else {
            micImageView.setImageResource(ThemeUtils.getMicIcon(displayColor));
            micImageView.setVisibility(View.VISIBLE);
        }
        // now is read once, so the reminder icon and the reminder text compare against the same
        // instant.
        long now = System.currentTimeMillis();
        long sectionId = this.host.getSectionId(this);
        // With a positive section id, the id and the note's reminder timestamp are combined by
        // ReminderUtils. The alarm icon shows when the result is at or after now. Without a
        // section id, hasActiveReminder decides instead.
        if (sectionId > 0L) {
            long noteReminderTimestamp = note.getPlainNote().getReminderTimestamp();
            if (noteReminderTimestamp > 0L) {
                if (ReminderUtils.isAtOrAfter(ReminderUtils.combineDateAndTime(sectionId, noteReminderTimestamp), now)) {
                    reminderImageView.setImageResource(ThemeUtils.getAlarmIcon(displayColor));
                    reminderImageView.setVisibility(View.VISIBLE);
                } else {
                    reminderImageView.setVisibility(View.GONE);
                }
            } else {
                reminderImageView.setVisibility(View.GONE);
            }
        } else if (ReminderUtils.hasActiveReminder(note)) {
            reminderImageView.setImageResource(ThemeUtils.getAlarmIcon(displayColor));
            reminderImageView.setVisibility(View.VISIBLE);
        } else {
            reminderImageView.setVisibility(View.GONE);
        }
        long reminderTimestamp = plainNote.getReminderTimestamp();
        if (reminderTimestamp > 0L) {
            // With a reminder set, the host's date display mode picks the text. TIME shows the
            // reminder's time. ACTIVE_DATE_TIME shows the active timestamp only while it is at or
            // after now, and the last flag to formatTimestamp is true for every layout except List
            // and CompactList.
            switch (this.host.getDateDisplayMode()) {
                case GONE:
                    reminderTextView.setVisibility(View.GONE);
                    break;
                case TIME:
                    reminderTextView.setText(ObjectUtils.formatTime(reminderTimestamp));
                    reminderTextView.setTextColor(secondaryTextColor);
                    reminderTextView.setVisibility(View.VISIBLE);
                    break;
                case ACTIVE_DATE_TIME: {
                    long reminderActiveTimestamp = plainNote.getReminderActiveTimestamp();
                    if (ReminderUtils.isAtOrAfter(reminderActiveTimestamp, now)) {
                        boolean isGridLayout = layout != Layout.List && layout != Layout.CompactList;
                        reminderTextView.setText(ObjectUtils.formatTimestamp(reminderActiveTimestamp, false, true, isGridLayout));
                        reminderTextView.setTextColor(secondaryTextColor);
                        reminderTextView.setVisibility(View.VISIBLE);
                    } else {
                        reminderTextView.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    ObjectUtils.check(false);
                    break;
            }
        } else {
            reminderTextView.setVisibility(View.GONE);
        }
        // The bottom bar holds only the label and the reminder text. It collapses when neither is
        // VISIBLE, and an INVISIBLE label counts as not shown.
        if (labelTextView.getVisibility() == 0 || reminderTextView.getVisibility() == 0) {
            bottomRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            bottomRelativeLayout.setVisibility(View.GONE);
        }
        // Grid layouts get the cached square height from getGridHeight. The other layouts use -2,
        // which is ViewGroup.LayoutParams.WRAP_CONTENT. The rule helpers below edit the existing
        // RelativeLayout params in place.
        ViewGroup.LayoutParams itemLayoutParams = itemViewHolder.itemView.getLayoutParams();
        if (layout == Layout.Grid) {
            // On Grid the attachment icon is hidden whenever the mic icon is visible, so at most
            // one of the two shows.
            if (micImageView.getVisibility() == 0) {
                attachmentImageView.setVisibility(View.GONE);
            }
            itemLayoutParams.height = this.getGridHeight(layout);
            NoteSection.layoutGridParams((RelativeLayout.LayoutParams) bodyLinearLayout.getLayoutParams());
            NoteSection.layoutCompactParams((RelativeLayout.LayoutParams) bottomRelativeLayout.getLayoutParams());
        } else if (layout == Layout.CompactGrid) {
            // CompactGrid drops the attachment, mic and reminder icons entirely, so only the small
            // lock and the pin can appear in its icon row.
            attachmentImageView.setVisibility(View.GONE);
            micImageView.setVisibility(View.GONE);
            reminderImageView.setVisibility(View.GONE);
            itemLayoutParams.height = this.getGridHeight(layout);
            NoteSection.layoutGridParams((RelativeLayout.LayoutParams) bodyLinearLayout.getLayoutParams());
            NoteSection.layoutCompactParams((RelativeLayout.LayoutParams) bottomRelativeLayout.getLayoutParams());
        } else if (layout == Layout.StaggeredGrid) {
            if (micImageView.getVisibility() == 0) {
                attachmentImageView.setVisibility(View.GONE);
            }
            itemLayoutParams.height = -2;
            NoteSection.layoutStaggeredParams((RelativeLayout.LayoutParams) bodyLinearLayout.getLayoutParams());
            NoteSection.layoutListParams((RelativeLayout.LayoutParams) bottomRelativeLayout.getLayoutParams());
        } else {
            // Any layout other than List or CompactList that reaches this branch is passed to
            // ObjectUtils.check as false. Both list layouts use the same body and bottom-bar rules
            // as StaggeredGrid.
            boolean isListLayout = true;
            if (layout != Layout.List && layout != Layout.CompactList) {
                isListLayout = false;
            }
            ObjectUtils.check(isListLayout);
            itemLayoutParams.height = -2;
            NoteSection.layoutStaggeredParams((RelativeLayout.LayoutParams) bodyLinearLayout.getLayoutParams());
            NoteSection.layoutListParams((RelativeLayout.LayoutParams) bottomRelativeLayout.getLayoutParams());
        }
        // 8 is View.GONE. This test must come after the layout branch above, because that branch
        // may hide icons. The icon row collapses only when all five icons are GONE, and the check
        // circles are not part of the test.
        if (smallLockedImageView.getVisibility() == 8 && attachmentImageView.getVisibility() == 8 && micImageView.getVisibility() == 8 && reminderImageView.getVisibility() == 8 && pinImageView.getVisibility() == 8) {
            iconLinearLayout.setVisibility(View.GONE);
        } else {
            iconLinearLayout.setVisibility(View.VISIBLE);
        }
        // The body container collapses when the body, the single-line text, the collage and the
        // in-body lock are all GONE. The large lock image is not part of this test.
        if (bodyTextView.getVisibility() == 8 && singleLineTextView.getVisibility() == 8 && collageView.getVisibility() == 8 && lockedImageView.getVisibility() == 8) {
            bodyLinearLayout.setVisibility(View.GONE);
        } else {
            bodyLinearLayout.setVisibility(View.VISIBLE);
        }
        // When nothing shows below the header, its bottom margin drops to 0. Otherwise
        // bodyBottomMargin separates it from the body or the bottom bar.
        ViewGroup.MarginLayoutParams headerLayoutParams = (ViewGroup.MarginLayoutParams) headerRelativeLayout.getLayoutParams();
        if (bottomRelativeLayout.getVisibility() == 8 && bodyLinearLayout.getVisibility() == 8) {
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, headerLayoutParams.topMargin,
                    headerLayoutParams.rightMargin, 0);
        } else {
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, headerLayoutParams.topMargin,
                    headerLayoutParams.rightMargin, this.bodyBottomMargin);
        }
        // The current note is cleared on the host before the animation starts. A later bind of the
        // same card then takes the else branch and only recolours its background.
        if (isCurrentNote) {
            this.host.updateNote(null);
            this.setCardBackground(itemViewHolder.itemView, currentNote.getPlainNote().getColor());
        } else {
            // Uses the note's own colour, not displayColor, so the background tint does not follow
            // selection.
            this.applyViewCardColor(itemViewHolder.itemView, color);
        }
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new SpacerViewHolder(view);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder spacerViewHolder) {
        SpacerViewHolder holder = (SpacerViewHolder) spacerViewHolder;
        // The spacer's height is the pixel value the host returns for this section.
        // setLayoutParams is called again so the new height is applied.
        int sectionSize = this.host.getSectionSize(this);
        View view = holder.spacerView;
        view.getLayoutParams().height = sectionSize;
        view.setLayoutParams(holder.spacerView.getLayoutParams());
        Layout layout = WeNoteOptions.INSTANCE.getLayout(this.host.getLayoutType());
        // Only when the layout has just changed to StaggeredGrid is a pre-draw listener added, and
        // holder.layout is then left unchanged here. In every other case holder.layout records the
        // layout at once. holder.layout starts as null, so the first StaggeredGrid bind also
        // registers the listener.
        if (layout != holder.layout && layout == Layout.StaggeredGrid) {
            View itemView = holder.itemView;
            itemView.getViewTreeObserver().addOnPreDrawListener(new SpacerBindPreDrawListener(this, itemView, holder));
        } else {
            holder.layout = layout;
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder) {
        HeaderViewHolder h = (HeaderViewHolder) headerViewHolder;
        // The value the host returns for this section is applied directly as the header's top
        // padding, in pixels.
        int sectionPosition = this.host.getSectionPosition(this);
        h.headerText.setPadding(0, sectionPosition, 0, 0);
        switch (this.sectionType) {
            case Pinned:
                h.headerText.setText(R.string.pinned);
                break;
            case Normal:
                h.headerText.setText(R.string.others);
                break;
            case Archive:
                h.headerText.setText(R.string.archive);
                break;
            case Trash:
                h.headerText.setText(R.string.trash);
                break;
            // Notes sections take their title from the host. A null title clears any text left
            // from a reused holder.
            case Notes: {
                CharSequence sectionTitle = this.host.getSectionTitle(this);
                if (sectionTitle != null) {
                    h.headerText.setText(sectionTitle, TextView.BufferType.SPANNABLE);
                    break;
                }
                h.headerText.setText(null);
                break;
            }
            default:
                ObjectUtils.check(false);
                break;
        }
        Layout layout = WeNoteOptions.INSTANCE.getLayout(this.host.getLayoutType());
        // As in onBindFooterViewHolder, a switch to StaggeredGrid registers
        // HeaderBindPreDrawListener instead of recording the layout.
        if (layout != h.layout && layout == Layout.StaggeredGrid) {
            View itemView = h.itemView;
            itemView.getViewTreeObserver().addOnPreDrawListener(new HeaderBindPreDrawListener(this, itemView, h));
        } else {
            h.layout = layout;
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    /**
     * Empties the selection only. Cards already bound keep their selected look until they are
     * bound again.
     */
    public void clearSelection() {
        this.selectedItems.clear();
    }

    /**
     * Not cached: every call asks the host, and the positions used by binding and selection index
     * into the returned list.
     */
    public List<Note> getNotes() {
        return this.host.getSectionNotes(this);
    }

    /**
     * Collects the note at each selected position, in the order selectedItems stores its keys.
     * Each key must still be a valid index into getNotes(), and nothing in this class shifts the
     * keys when the host's list changes.
     */
    public List<Note> getSelectedNotes() {
        List<Note> noteArrayList = this.getNotes();
        List<Note> newNotes = new ArrayList<>(selectedItems.size());
        int n = selectedItems.size();
        for (int i = 0; i < n; ++i) {
            newNotes.add(noteArrayList.get(selectedItems.keyAt(i)));
        }
        return newNotes;
    }

    /**
     * Returns the field itself, so changes made through the returned object change this section's
     * selection.
     */
    public SparseBooleanArrayParcelable getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * Every key in selectedItems is a selected position, so the map's size is the count.
     */
    public int getSelectedCount() {
        return this.selectedItems.size();
    }

    public Type getSectionType() {
        return this.sectionType;
    }

    /**
     * Returns the same value as getSectionType.
     */
    public Type getType() {
        return this.sectionType;
    }

    /**
     * Section kinds. onBindHeaderViewHolder turns each into header text, and Notes takes its title
     * from the host.
     */
    public enum Type implements Parcelable
    {
        Pinned,
        Normal,
        Notes,
        Archive,
        Trash;

        public static final Parcelable.Creator<Type> CREATOR;

        static {
            CREATOR = new NoteSectionTypeCreator();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int n) {
            // The constant is written by name, so reordering the constants does not change what is
            // written.
            parcel.writeString(this.name());
        }
    }

    /**
     * Holds every view of a note card. Text sizes and typefaces are applied once in the
     * constructor, so a changed size or font preference reaches only holders created afterwards.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements SwipeStateListener {
        final RelativeLayout headerLayout;
        final TextView titleText;
        final LinearLayout bodyLayout;
        final ScrollView collageScrollView;
        final TextView collageSingleLineText;
        final CollageView collageView;
        final EllipsizeTextView bodyText;
        final ImageView lockedImageInBody;
        final ImageView lockedImage;
        final ImageView checkCircleImage;
        final ImageView solidCheckCircleImage;
        final LinearLayout iconLayout;
        final ImageView smallLockedImage;
        final ImageView attachmentImage;
        final ImageView micImage;
        final ImageView reminderImage;
        final ImageView pinImage;
        final RelativeLayout bottomLayout;
        final TextView labelText;
        final TextView reminderTimestampText;

        ItemViewHolder(View view) {
            super(view);
            this.headerLayout = view.findViewById(R.id.header_relative_layout);
            this.titleText = view.findViewById(R.id.title_text_view);
            this.bodyLayout = view.findViewById(R.id.body_linear_layout);
            this.collageScrollView = view.findViewById(R.id.collage_scroll_view);
            this.collageSingleLineText = view.findViewById(R.id.single_line_text_view_for_collage_view);
            this.collageView = view.findViewById(R.id.collage_view);
            this.bodyText = view.findViewById(R.id.body_text_view);
            this.lockedImageInBody = view.findViewById(R.id.locked_image_view_in_body);
            this.lockedImage = view.findViewById(R.id.locked_image_view);
            this.checkCircleImage = view.findViewById(R.id.check_circle_image_view);
            this.solidCheckCircleImage = view.findViewById(R.id.solid_check_circle_image_view);
            this.iconLayout = view.findViewById(R.id.icon_linear_layout);
            this.smallLockedImage = view.findViewById(R.id.small_locked_image_view);
            this.attachmentImage = view.findViewById(R.id.attachment_image_view);
            this.micImage = view.findViewById(R.id.mic_image_view);
            this.reminderImage = view.findViewById(R.id.reminder_image_view);
            this.pinImage = view.findViewById(R.id.pin_image_view);
            this.bottomLayout = view.findViewById(R.id.bottom_relative_layout);
            this.labelText = view.findViewById(R.id.label_text_view);
            this.reminderTimestampText = view.findViewById(R.id.reminder_timestamp_text_view);
            // Title and body sizes come from ThemeUtils in sp. Label and reminder text use the
            // Roboto regular face held by ObjectUtils.
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeUtils.getTitleTextSize());
            this.collageSingleLineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeUtils.getCurrentListTextSize());
            this.bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeUtils.getCurrentListTextSize());
            ObjectUtils.setTypefaceRecursive(this.titleText, Typefaces.getTitleTypeface());
            ObjectUtils.setTypefaceRecursive(this.collageSingleLineText, Typefaces.getBodyTypeface());
            ObjectUtils.setTypefaceRecursive(this.bodyText, Typefaces.getBodyTypeface());
            ObjectUtils.setTypefaceRecursive(this.labelText, ObjectUtils.robotoRegular);
            ObjectUtils.setTypefaceRecursive(this.reminderTimestampText, ObjectUtils.robotoRegular);
            // A click maps the view's adapter position to a position within this section. With
            // drag enabled on the host, it toggles selection and updates the card at once without
            // a rebind. The section listener is notified for every in-range click.
            view.setOnClickListener(v -> {
                int position = NoteSection.this.host.getRecyclerView().getChildAdapterPosition(v);
                SectionedRecyclerViewAdapter adapter = NoteSection.this.host.getAdapter();
                int itemCount = adapter.getItemCount();
                // getChildAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the view has
                // no valid position. That case and any position past the item count are only
                // logged.
                if (position >= 0 && position < itemCount) {
                    int positionInSection = adapter.getPositionInSection(position);
                    if (NoteSection.this.host.isDragEnabled()) {
                        NoteSection.this.toggleSelection(positionInSection);
                        boolean selected = NoteSection.this.selectedItems.get(positionInSection, false);
                        v.setSelected(selected);
                        this.checkCircleImage.setVisibility(View.GONE);
                        this.solidCheckCircleImage.setVisibility(selected ? View.VISIBLE : View.GONE);
                        this.updateSelectionColors(positionInSection, selected);
                    }
                    NoteSection.this.host.getSectionListener().onSectionItemClick(NoteSection.this, v, positionInSection);
                } else {
                    ObjectUtils.logEvent("ItemViewHolder", "fatal", position + ">=" + itemCount);
                }
            });
            // The long-click listener is attached only if the host reports pending changes when
            // the holder is created. Nothing in this class adds it later.
            if (NoteSection.this.host.hasPendingChanges()) {
                view.setOnLongClickListener(v -> {
                    int position = NoteSection.this.host.getRecyclerView().getChildAdapterPosition(v);
                    SectionedRecyclerViewAdapter adapter = NoteSection.this.host.getAdapter();
                    int itemCount = adapter.getItemCount();
                    if (position >= 0 && position < itemCount) {
                        int positionInSection = adapter.getPositionInSection(position);
                        // A long click toggles selection whether or not drag is enabled, then
                        // notifies the listener. It returns true even for an invalid position, so
                        // the long press is consumed either way.
                        NoteSection.this.toggleSelection(positionInSection);
                        boolean selected = NoteSection.this.selectedItems.get(positionInSection, false);
                        v.setSelected(selected);
                        this.checkCircleImage.setVisibility(View.GONE);
                        this.solidCheckCircleImage.setVisibility(selected ? View.VISIBLE : View.GONE);
                        this.updateSelectionColors(positionInSection, selected);
                        NoteSection.this.host.getSectionListener().onSectionItemLongClick(NoteSection.this, v, positionInSection);
                        return true;
                    }
                    ObjectUtils.logEvent("ItemViewHolder (isLongClickSupported)", "fatal", position + ">=" + itemCount);
                    return true;
                });
            }
        }

        /**
         * Recolors a bound card after a selection toggle without a full rebind. Checklist bodies
         * are rebuilt in the new color on both text views, in the same single-line or multi-line
         * form that bind uses. Other bodies only change text color.
         */
        private void updateSelectionColors(int position, boolean selected) {
            PlainNote plainNote = NoteSection.this.getNotes().get(position).getPlainNote();
            boolean checked = plainNote.isChecked();
            int color;
            if (selected) {
                color = NoteSection.this.selectedColor;
            } else {
                color = plainNote.getColor();
            }
            int textColor = ThemeUtils.getPrimaryTextColor(color);
            int secondaryTextColor = ThemeUtils.getSecondaryTextColor(color);
            if (checked) {
                this.titleText.setTextColor(secondaryTextColor);
            } else {
                this.titleText.setTextColor(textColor);
            }
            // Checklist rich text is built from the colour passed in, so both text views are
            // rebuilt with the new colour instead of only changing their text colour.
            // Strike-through flags and visibility are not touched here.
            if (plainNote.getType() == PlainNote.Type.Checklist) {
                SpannableStringBuilder singleLineBody = plainNote.getPlainBodyAsRichTextForSingleLine(NoteSection.this.host.getContext(), color);
                Layout layout = WeNoteOptions.INSTANCE.getLayout(NoteSection.this.host.getLayoutType());
                this.collageSingleLineText.setText(singleLineBody, TextView.BufferType.SPANNABLE);
                if (layout == Layout.CompactList || layout == Layout.List && WeNoteOptions.getListViewMaxLines() == 1) {
                    this.bodyText.setText(singleLineBody, TextView.BufferType.SPANNABLE);
                } else {
                    this.bodyText.setText(plainNote.getPlainBodyAsRichText(NoteSection.this.host.getContext(), color),
                            TextView.BufferType.SPANNABLE);
                }
                this.collageSingleLineText.setTextColor(textColor);
                this.bodyText.setTextColor(textColor);
            } else if (checked) {
                this.collageSingleLineText.setTextColor(secondaryTextColor);
                this.bodyText.setTextColor(secondaryTextColor);
            } else {
                this.collageSingleLineText.setTextColor(textColor);
                this.bodyText.setTextColor(textColor);
            }
            // Icon images are replaced for the new colour whether or not each icon is currently
            // visible.
            this.labelText.setTextColor(secondaryTextColor);
            this.reminderTimestampText.setTextColor(secondaryTextColor);
            this.smallLockedImage.setImageResource(ThemeUtils.getSmallLockIcon(color));
            this.lockedImageInBody.setImageResource(ThemeUtils.getLockIcon(color));
            this.lockedImage.setImageResource(ThemeUtils.getLockIcon(color));
            this.attachmentImage.setImageResource(ThemeUtils.getAttachIcon(color));
            this.micImage.setImageResource(ThemeUtils.getMicIcon(color));
            this.reminderImage.setImageResource(ThemeUtils.getAlarmIcon(color));
        }

        /**
         * Called through SwipeStateListener. It clears the is_selected tag set by onClear and asks
         * the listener to refresh. Without drag mode the card is shown unselected. With drag mode
         * it stays selected only if its position is in selectedItems.
         */
        @Override
        public void onSelected() {
            this.itemView.setTag(R.id.is_selected, null);
            NoteSection.this.host.getSectionListener().onRefresh();
            if (!NoteSection.this.host.isDragEnabled()) {
                this.itemView.setSelected(false);
                this.checkCircleImage.setVisibility(View.GONE);
                this.solidCheckCircleImage.setVisibility(View.GONE);
            } else {
                // getAdapterPosition gives the adapter-wide position, which is converted to the
                // in-section position that selectedItems uses.
                int n = this.getAdapterPosition();
                n = NoteSection.this.host.getAdapter().getPositionInSection(n);
                if (!NoteSection.this.selectedItems.get(n, false)) {
                    this.itemView.setSelected(false);
                }
            }
        }

        /**
         * Marks the card selected and sets the is_selected tag. onBindItemViewHolder honours the
         * tag until onSelected removes it.
         */
        @Override
        public void onClear() {
            this.itemView.setSelected(true);
            this.itemView.setTag(R.id.is_selected, true);
        }
    }

    /**
     * Registers HeaderCreatePreDrawListener when it is created. layout holds the layout last
     * recorded by onBindHeaderViewHolder and starts as null. section holds the owning NoteSection.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerText;
        public Layout layout;
        final NoteSection section;

        public HeaderViewHolder(View view) {
            super(view);
            this.section = NoteSection.this;
            this.headerText = view.findViewById(R.id.header_text_view);
            ObjectUtils.setTypefaceRecursive(this.headerText, ObjectUtils.robotoMedium);
            view.getViewTreeObserver().addOnPreDrawListener(new HeaderCreatePreDrawListener(this, NoteSection.this, view));
        }
    }

    /**
     * Spacer footer holder, built like HeaderViewHolder. spacerView is the view whose height
     * onBindFooterViewHolder sets, and layout starts as null.
     */
    class SpacerViewHolder extends RecyclerView.ViewHolder {
        public final View spacerView;
        public Layout layout;
        final NoteSection section;

        public SpacerViewHolder(View view) {
            super(view);
            this.section = NoteSection.this;
            this.spacerView = view.findViewById(R.id.view);
            view.getViewTreeObserver().addOnPreDrawListener(new SpacerCreatePreDrawListener(this, NoteSection.this, view));
        }
    }

    /**
     * Empty-state holder. Clickability is fixed when it is created: without a listener from
     * host.getClickListener(), the container is made non-clickable.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout container;
        public final ImageView iconView;
        public final TextView labelView;

        public FooterViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.linear_layout);
            this.iconView = view.findViewById(R.id.image_view);
            this.labelView = view.findViewById(R.id.text_view);
            ObjectUtils.setTypefaceRecursive(this.labelView, ObjectUtils.robotoMedium);
            View.OnClickListener listener = NoteSection.this.host.getClickListener();
            if (listener == null) {
                this.container.setClickable(false);
            } else {
                this.container.setClickable(true);
                this.container.setOnClickListener(listener);
            }
        }
    }

}
