/*
 * Shows note attachments as a grid of images, three per row, in two forms. As a view,
 * addAttachment grows horizontal row layouts, weighting each cell so that the images in a row come
 * out at matching heights, and loads each image with Glide. For home screen widgets,
 * updateWidgetCollage builds collage_view_row RemoteViews rows sized from the widget's minimum
 * width and loads each image through loadWidgetImage, whose WidgetImageListener pushes the views
 * to AppWidgetManager. attachments, imageViews and rowLayouts stay in step by index.
 */
package com.melsavo.wenote.attachment;

import androidx.core.util.Pair;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WidgetViewsFactory;
import com.melsavo.wenote.model.Attachment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class CollageView extends LinearLayout
{
    private final List<ImageView> imageViews = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Mirrors attachments so that addAttachment can reject duplicates through equals and hashCode.
     */
    private final Set<Attachment> attachmentSet = new HashSet<>();
    private final int columnCount = 3;
    private @Nullable CollageViewListener listener = null;
    private final List<LinearLayout> rowLayouts = new ArrayList<>();
    private int spacing = 0;
    private boolean clickable = true;

    public CollageView(Context context)
    {
        super(context);

        readAttributes(context, null);
    }

    public CollageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attributeSet)
    {
        // Set here so that every constructor stacks rows vertically, even without XML attributes;
        // with no attributes, spacing stays 0 and images stay clickable.
        this.setOrientation(VERTICAL);

        if (attributeSet == null)
        {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, WidgetViewsFactory.CollageView);
        try
        {
            // spacing becomes each cell's margin on all four sides; clickable decides whether
            // addAttachment attaches a click listener.
            spacing = typedArray.getDimensionPixelSize(1, 0);
            clickable = typedArray.getBoolean(0, true);
        }
        finally
        {
            typedArray.recycle();
        }
    }

    public static void fillDemoRow(LinearLayout frameLayout)
    {
        if (frameLayout.getChildCount() > 0)
        {
            return;
        }

        Context context = frameLayout.getContext();
        // Inflating with a root attaches the row to frameLayout and returns frameLayout itself, so
        // the lookups below search the whole container.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.collage_view_row, frameLayout);
        ((ImageView) linearLayout.findViewById(R.id.image_view_0)).setImageResource(R.drawable.demo);
        linearLayout.findViewById(R.id.image_view_1).setVisibility(GONE);
        linearLayout.findViewById(R.id.image_view_2).setVisibility(GONE);
    }


    public static void updateWidgetCollage(Context context, @NonNull AppWidgetManager appWidgetManager, RemoteViews remoteViews, int appWidgetId, int frameLayoutId, List<Attachment> attachments)
    {
        // Used only in the width arithmetic of addCollageRow, one dp on each side of each image.
        int spacing = ObjectUtils.dpToPixelsInt(1f);

        remoteViews.removeAllViews(frameLayoutId);

        ObjectUtils.check(attachments.size() > 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The minimum width option is in dp and is converted to pixels to match the image
            // sizes.
            int width = ObjectUtils.dpToPixelsInt((float) bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
            // With no usable width the row heights cannot be computed, so only the first
            // attachment is shown, as a single-image row that needs no width.
            if (width <= 0)
            {
                addCollageRow(context, appWidgetManager, remoteViews, appWidgetId, frameLayoutId, attachments.subList(0, 1), 0, 3, -1, spacing);
                return;
            }

            // Adds rows at 0, 3, 6 and so on until addCollageRow reports that no attachment is
            // left; 7 attachments give rows at 0, 3 and 6, the last holding one image, and the
            // call at 9 ends the loop.
            int i = 0;
            while (true)
            {
                boolean result = addCollageRow(context, appWidgetManager, remoteViews, appWidgetId, frameLayoutId, attachments, i, 3, width, spacing);
                if (result)
                {
                    i += 3;
                    continue;
                }
                break;
            }
        }
        else
        {
            addCollageRow(context, appWidgetManager, remoteViews, appWidgetId, frameLayoutId, attachments.subList(0, 1), 0, 3, -1, spacing);
        }
    }

    private static boolean addCollageRow(Context context, @NonNull AppWidgetManager appWidgetManager, RemoteViews remoteViews, int appWidgetId, final int frameLayoutId, List<Attachment> attachments, int startIndex, final int maxCount, int maxWidth, int spacing)
    {
        final int[] imageViewIds = {R.id.image_view_0, R.id.image_view_1, R.id.image_view_2};
        // maxCount must equal the three slots in collage_view_row, because slot ids are picked by
        // offset from startIndex.
        ObjectUtils.check(maxCount == imageViewIds.length);

        int attachmentsCount = attachments.size();
        if (startIndex >= attachmentsCount)
        {
            return false;
        }

        RemoteViews collageViewRow = new RemoteViews(context.getPackageName(), R.layout.collage_view_row);
        int endIndex = startIndex + maxCount;
        int lastIndex = Math.min(endIndex, attachmentsCount);
        int imagesCount = lastIndex - startIndex;

        // A single image fills its row at its own aspect ratio, so heights are fixed only when two
        // or three images share a row.
        if (imagesCount > 1)
        {
            double height = Double.MAX_VALUE;
            for (int i = startIndex; i < lastIndex; ++i)
            {
                Attachment attachment = attachments.get(i);
                Pair<Integer, Integer> scaledSize = computeScaledSize(attachment);
                int width = scaledSize.first;
                int widgetHeight = scaledSize.second;

                // Each image gets an equal integer share of the row width.
                double w = (double) width / (double) ((maxWidth - 2 * imagesCount * spacing) / imagesCount);
                double h = widgetHeight;
                // h / w is the height the image would have when scaled to its slot width, and the
                // smallest of these is a height at which no image is wider than its slot. Example:
                // maxWidth 300 and spacing 1 with three images give slots of (300 - 6) / 3 = 98
                // pixels, so an 896 by 500 image gives w ≈ 9.14 and h / w ≈ 54.7.
                height = Math.min(height, h / w);
            }

            for (int i = startIndex; i < lastIndex; ++i)
            {
                @IdRes int imageViewId = imageViewIds[i - startIndex];
                // Setting both the max and the minimum height pins every image in the row to the
                // same height, truncated to whole pixels.
                collageViewRow.setInt(imageViewId, "setMaxHeight", (int) height);
                collageViewRow.setInt(imageViewId, "setMinimumHeight", (int) height);
            }
        }

        remoteViews.addView(frameLayoutId, collageViewRow);
        for (int i = startIndex; i < endIndex; ++i)
        {
            @IdRes int imageViewId = imageViewIds[i - startIndex];

            if (i >= attachmentsCount)
            {
                collageViewRow.setViewVisibility(imageViewId, View.GONE);
                continue;
            }

            loadWidgetImage(context, appWidgetManager, collageViewRow, appWidgetId, attachments.get(i), imageViewId);
        }
        return true;
    }

    private static void loadWidgetImage(Context context, @NonNull AppWidgetManager appWidgetManager, RemoteViews remoteViews, int appWidgetId, Attachment attachment,  @IdRes final int imageViewResourceId)
    {
        Pair<Integer, Integer> scaledSize = computeScaledSize(attachment);

        AppWidgetTarget target = new AppWidgetTarget(context, imageViewResourceId, remoteViews, appWidgetId);
        // The latch is released in finally once the request has been handed to Glide, not when the
        // bitmap arrives, so the caller blocks only until the request is started; the widget
        // itself is updated later by WidgetImageListener.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ObjectUtils.runOnUiThread(() -> {
            try
            {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                requestBuilder.load(attachment.getPath());
                requestBuilder.apply(new RequestOptions().override(scaledSize.first, scaledSize.second));
                requestBuilder.listener(new WidgetImageListener(appWidgetManager, appWidgetId, remoteViews));
                requestBuilder.into(target);
            }
            finally
            {
                countDownLatch.countDown();
            }
        });

        try
        {
            countDownLatch.await();
        }
        catch (InterruptedException e)
        {
            Log.e("CollageView", "", e);
        }
    }

    private static Pair<Integer,Integer> computeScaledSize(Attachment attachment)
    {
        int width = attachment.getWidth();
        int height = attachment.getHeight();

        // Images whose longer side is at most 896 pixels keep their size; larger ones are scaled
        // so that the longer side becomes 896, with each side rounded to nearest and kept at least
        // 1. Example: 1792 by 1000 gives scale 0.5 and 896 by 500.
        final int maxPixels = 896;
        int max = Math.max(width, height);
        if (max <= maxPixels)
        {
            return Pair.create(width, height);
        }

        double scale = ((double) maxPixels) / max;

        Integer scaledWidth = Math.max(1, (int)(0.5 + width * scale));
        Integer scaledHeight = Math.max(1, (int)(0.5 + height * scale));

        return Pair.create(scaledWidth, scaledHeight);
    }


    public List<Attachment> getAttachments()
    {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments)
    {
        // All four structures and the child views are reset together so that indexes start again
        // from zero; addAttachment then drops duplicates within the new list.
        this.attachmentSet.clear();
        this.attachments.clear();
        this.rowLayouts.clear();
        this.imageViews.clear();
        this.removeAllViews();
        for (Attachment attachment : attachments)
        {
            addAttachment(attachment);
        }
    }

    public void setAttachment(int index, Attachment attachment)
    {
        // index must be below the current count, or imageViews.get throws. The attachment is
        // swapped in both the list and the set, and its image is loaded into the existing view,
        // while row weights and the click listener's index stay as they were.
        ImageView imageView = imageViews.get(index);
        Attachment removed = attachments.set(index, attachment);
        attachmentSet.remove(removed);
        attachmentSet.add(attachment);

        Glide.with(this).load(attachment.getPath()).into(new CollageImageTarget(this, imageView));
    }

    public void addAttachment(Attachment attachment)
    {
        // A duplicate, judged by the set's equals, is ignored and no view is added.
        boolean added = attachmentSet.add(attachment);
        if (!added)
        {
            return;
        }

        attachments.add(attachment);

        int attachmentsCount = attachments.size();
        // The new attachment's zero-based position divided by three gives its row; the fourth
        // attachment lands in row (4 - 1) / 3 = 1.
        int rowIndex = (attachmentsCount - 1);
        rowIndex = rowIndex / columnCount;
        Context context = getContext();
        LinearLayout rowLayout;
        if (rowLayouts.size() <= rowIndex)
        {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(params);

            rowLayouts.add(rowLayout);
            addView(rowLayout);
        }
        else
        {
            rowLayout = rowLayouts.get(rowIndex);
        }

        int startIndex = rowIndex * columnCount;
        // Finds the image with the smallest height within this row only and remembers its width;
        // on a tie the first one is kept.
        int smallestHeight = Integer.MAX_VALUE;
        int smallestHeightWidth = 0;
        for (int i = startIndex; i < attachmentsCount; ++i)
        {
            Attachment a = attachments.get(i);
            if (a.getHeight() < smallestHeight)
            {
                smallestHeight = a.getHeight();
                smallestHeightWidth = a.getWidth();
            }
        }

        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (clickable)
        {
            // The index is captured now, so a tap reports the position the attachment had when it
            // was added.
            int attachmentIndex = attachments.size() - 1;
            imageView.setOnClickListener((view) -> {
                CollageViewListener listener = this.listener;
                if (listener != null)
                {
                    listener.onAttachmentClicked(attachmentIndex);
                }
            });
        }

        rowLayout.addView(imageView);

        int count = rowLayout.getChildCount();
        // Every cell in the row is reweighted because the reference image may have changed. weight
        // = (width / refWidth) × (refHeight / height), the image's aspect ratio over the
        // reference's, so cells at equal height share the row by aspect ratio. Example: 400 by 300
        // and 200 by 100 give reference 200 by 100 and weights 0.67 and 1.
        for (int i = 0; i < count; ++i)
        {
            int index = i + startIndex;
            Attachment currentAttachment = attachments.get(index);
            float widthRatio = (float)currentAttachment.getWidth() / (float)smallestHeightWidth;
            float heightRatio = (float)smallestHeight/(float)currentAttachment.getHeight();
            float weight = widthRatio * heightRatio;

            LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
            layoutParams.setMargins(spacing, spacing, spacing, spacing);
            rowLayout.getChildAt(i).setLayoutParams(layoutParams);
        }

        imageViews.add(imageView);
        Glide.with(this).load(attachment.getPath()).into(imageView);
    }

    public void setCollageViewListener(@Nullable CollageViewListener listener)
    {
        this.listener = listener;
    }
}
