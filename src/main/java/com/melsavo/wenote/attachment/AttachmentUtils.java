/*
 * Imports images into the attachment directory under fresh uuid file names, from a content Uri,
 * from the camera's scratch file or from raw bytes, and builds Attachment records for the saved
 * files. Each import first picks a name that neither the given attachment list nor AttachmentStore
 * knows. It then decodes through decodeStreamScaled or decodeFileScaled, turns the image to its
 * EXIF orientation, and downscales it to the longest side that the attachment quality setting
 * gives. It returns an ImageInfo only when a positive width and height came out, and otherwise
 * deletes the file. Orphan files are swept from the attachment directory by a tagged WorkManager
 * job, and from the backup attachment directory by a direct call.
 */
package com.melsavo.wenote.attachment;

import androidx.core.util.Pair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melsavo.wenote.Filename;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.backup.BackupDirectory;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.repository.AttachmentStore;
import com.melsavo.wenote.repository.LocalBackupRoomDatabase;
import com.melsavo.wenote.repository.NoteAttachments;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

public class AttachmentUtils
{
    /**
     * The written file and the pixel size of the image as it was saved, after rotation and
     * scaling.
     */
    public static class ImageInfo
    {
        public final File file;
        public final int width;
        public final int height;

        private ImageInfo(File file, int width, int height)
        {
            this.file = file;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Opens the same source again from its start; decodeStreamScaled calls it when the first
     * stream cannot be rewound after the bounds were read.
     */
    public interface InputStreamSupplier
    {
        InputStream call() throws FileNotFoundException;
    }

    /**
     * One background thread handed out by getExecutor, so the tasks submitted to it run one at a
     * time, in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns null when uri is null, when its extension is blank, when decoding fails or when
     * nothing was written. The content is opened twice: once for the EXIF orientation, and once
     * for decoding.
     */
    @Nullable
    public static ImageInfo importImageFromUri(@Nullable Uri uri, List<Attachment> attachments, Context context)
    {
        if (uri == null)
        {
            return null;
        }

        String directory = UserDataDirectory.Attachment.get();
        ObjectUtils.ensureDirectoryPath(directory);
        // This extension goes into the new file name and is also passed to compressBitmap along
        // with the bitmap.
        String extension = ObjectUtils.getFileExtension(uri);

        if (ObjectUtils.isBlank(extension))
        {
            ObjectUtils.logEvent("Utils", "handleRequestChooseImageFatal", "getExtension");
            return null;
        }

        // Draws new uuids until the name clashes with neither the current attachments nor the
        // store, so an import does not write over an existing attachment file.
        String filename;
        do
        {
            filename = ObjectUtils.newUuid() + "." + extension;
        }
        while (containsName(attachments, filename) || AttachmentStore.INSTANCE.exists(filename));

        File file = new File(directory, filename);

        InputStream is = null;
        // Stays 0 when EXIF cannot be read, and the image is then saved without rotation instead
        // of failing.
        float rotation = 0.0f;
        try
        {
            is = context.getContentResolver().openInputStream(uri);
            rotation = getStreamRotation(is);
        }
        catch (Exception ex)
        {
            Log.e("Utils", "", ex);
            ObjectUtils.logEvent("Utils", "handleRequestChooseImageFatal", ex.getMessage());
        }
        finally
        {
            // ExifInterface has consumed the first stream, so it is closed here and a fresh one is
            // opened for decoding.
            ObjectUtils.closeQuietly(is);
        }

        Bitmap bitmap = null;
        FileOutputStream fos = null;
        int width = 0;
        int height = 0;
        try
        {
            is = context.getContentResolver().openInputStream(uri);
            // For Original quality getImageSizeForQuality gives -1, and the image is decoded at
            // full size; the lambda lets decodeStreamScaled reopen the Uri.
            bitmap = decodeStreamScaled(is, getImageSizeForQuality(),
                    () -> context.getContentResolver().openInputStream(uri));

            if (bitmap == null)
            {
                file.delete();
                return null;
            }

            fos = new FileOutputStream(file);
            // getExifRotation yields 90, 180 or 270 here. Turning about the centre with
            // createBitmap swaps the sides for 90 and 270, so a 1280x960 decode is saved and
            // recorded as 960x1280.
            if (rotation > 0)
            {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation, bitmap.getWidth() / 2.f, bitmap.getHeight() / 2.f);
                Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = transformed;
            }

            // The size is set only when compression succeeds, so after a failed write it stays 0
            // and the check below deletes the partial file.
            if (ObjectUtils.compressBitmap(bitmap, extension, fos))
            {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }
        catch (Exception ex)
        {
            Log.e("Utils", "", ex);
            ObjectUtils.logEvent("Utils", "handleRequestChooseImageFatal", ex.getMessage());
        }
        finally
        {
            ObjectUtils.closeQuietly(fos);
            ObjectUtils.closeQuietly(is);
            if (bitmap != null)
                bitmap.recycle();
        }

        // Also covers an exception thrown anywhere in the decode and write above.
        if (width <= 0 || height <= 0)
        {
            file.delete();
            return null;
        }

        return new ImageInfo(file, width, height);
    }

    /**
     * Reads the scratch file that the camera wrote through the Uri from getCameraImageUri. Its
     * extension comes from Filename.Camera, with jpg as the fallback for a blank one.
     */
    @Nullable
    public static ImageInfo importCameraImage(List<Attachment> attachments)
    {
        File cameraFile = getCameraFile();

        float rotation = getFileRotation(cameraFile);

        String directory = UserDataDirectory.Attachment.get();
        ObjectUtils.ensureDirectoryPath(directory);
        String extension = FilenameUtils.getExtension(cameraFile.getName());

        if (ObjectUtils.isBlank(extension))
        {
            extension = "jpg";
        }

        String filename;
        do
        {
            filename = ObjectUtils.newUuid() + "." + extension;
        }
        while (containsName(attachments, filename) || AttachmentStore.INSTANCE.exists(filename));

        File file = new File(directory, filename);

        Bitmap bitmap = null;
        FileOutputStream fos = null;
        int width = 0;
        int height = 0;
        // With Original quality and no rotation, the file is copied byte for byte, which keeps its
        // encoding and EXIF, and the size is read from the copy. Every other case is decoded,
        // turned and compressed again.
        if (WeNoteOptions.INSTANCE.getAttachmentQuality() == AttachmentQuality.Original && rotation == 0)
        {
            ObjectUtils.copyFile(cameraFile, file);

            Pair imageSize = ObjectUtils.getImageSize(file);
            width = (Integer) imageSize.first;
            height = (Integer) imageSize.second;
        }
        else
        {
            try
            {
                bitmap = decodeFileScaled(cameraFile, getImageSizeForQuality());
                if (rotation > 0 && bitmap != null)
                {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation, bitmap.getWidth() / 2.f, bitmap.getHeight() / 2.f);
                    Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = transformed;
                }

                if (bitmap == null)
                {
                    file.delete();
                    return null;
                }

                fos = new FileOutputStream(file);
                if (ObjectUtils.compressBitmap(bitmap, extension, fos))
                {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }
            catch (Exception ex)
            {
                Log.e("Utils", "", ex);
            }
            finally
            {
                ObjectUtils.closeQuietly(fos);
                if (bitmap != null)
                    bitmap.recycle();
            }
        }

        if (width <= 0 || height <= 0)
        {
            file.delete();
            return null;
        }

        return new ImageInfo(file, width, height);
    }

    /**
     * Decodes image bytes held in memory and stores them as PNG at quality 100, whatever the
     * source format, with no scaling or rotation. Returns null for null or undecodable bytes, or
     * when the file cannot be opened.
     */
    @Nullable
    public static ImageInfo saveImageBytes(byte[] bytes, List<Attachment> attachments)
    {
        if (bytes == null)
        {
            return null;
        }

        String directory = UserDataDirectory.Attachment.get();
        ObjectUtils.ensureDirectoryPath(directory);

        String filename;
        do
        {
            filename = ObjectUtils.newUuid() + ".png";
        }
        while (containsName(attachments, filename) || AttachmentStore.INSTANCE.exists(filename));

        File file = new File(directory, filename);

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null)
        {
            return null;
        }

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (FileNotFoundException ex)
        {
            Log.e("Utils", "", ex);
            return null;
        }
        finally
        {
            ObjectUtils.closeQuietly(fos);
            bitmap.recycle();
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width <= 0 || height <= 0)
        {
            file.delete();
            return null;
        }

        return new ImageInfo(file, width, height);
    }

    /**
     * Fills the Attachment from the file on disk: its name, canonical path and byte length, plus
     * the pixel size and the type given by the caller. Returns null when the canonical path cannot
     * be resolved.
     */
    @Nullable
    public static Attachment createAttachment(File file, int width, int height, Attachment.Type type)
    {
        String extension = FilenameUtils.getExtension(file.getName());
        String path;
        try
        {
            path = file.getCanonicalPath();
        }
        catch (IOException ex)
        {
            Log.e("Utils", "", ex);
            return null;
        }
        long size = file.length();
        // Stays null when the extension is blank or MimeTypeMap does not know it.
        String mimeType = null;

        if (!ObjectUtils.isBlank(extension))
        {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        }

        Attachment attachment = new Attachment();
        attachment.setName(file.getName());
        attachment.setPath(path);
        attachment.setType(type);
        attachment.setMimeType(mimeType);
        attachment.setSize(size);
        attachment.setWidth(width);
        attachment.setHeight(height);

        return attachment;
    }

    /**
     * A case-insensitive test of the extension: "IMG.JPEG" counts as an image, while "clip.gif"
     * and a name with no extension do not.
     */
    public static boolean isImageFileName(String filename)
    {
        String extension = FilenameUtils.getExtension(filename);
        return ("png".equalsIgnoreCase(extension) ||
                "webp".equalsIgnoreCase(extension) ||
                "jpg".equalsIgnoreCase(extension) ||
                "jpeg".equalsIgnoreCase(extension));
    }

    /**
     * Matches by file name alone, not by path or content.
     */
    public static boolean containsAttachment(List<Attachment> attachments, Attachment attachment)
    {
        return containsName(attachments, attachment.getName());
    }

    /**
     * Exact, case-sensitive comparison; an empty list yields false.
     */
    private static boolean containsName(List<Attachment> attachments, String name)
    {
        for (Attachment attachment: attachments)
        {
            if (attachment.getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes each file in the attachment directory whose name AttachmentStore does not know.
     * Returns false when the directory cannot be listed, or when any file was skipped because a
     * refresh was pending or the note editor was open. Both are checked before each file, so
     * deleting stops as soon as either holds.
     */
    public static boolean deleteOrphanAttachments()
    {
        String directory = UserDataDirectory.Attachment.get();
        File[] files = new File(directory).listFiles();
        if (files == null)
        {
            return false;
        }

        boolean completed = true;
        int orphanCount = 0;
        for (File file : files)
        {
            if (WeNoteOptions.isRefreshPending() || WeNoteOptions.isNoteEditorOpen())
            {
                completed = false;
                continue;
            }

            if (!isOrphanAttachment(file))
            {
                continue;
            }

            file.delete();
            ++orphanCount;
        }

        // Logs how many files were deleted, even when the sweep was incomplete.
        ObjectUtils.logEvent("Utils", "deleteOrphanAttachments", Integer.toString(orphanCount));
        return completed;
    }

    public static boolean isOrphanAttachment(File file)
    {
        return !AttachmentStore.INSTANCE.exists(file.getName());
    }

    public static boolean isImageFile(File file)
    {
        return isImageFileName(file.getName());
    }

    /**
     * Does nothing unless the option is set. Cancelling by tag before enqueueing means that
     * repeated calls restart the 4 second delay instead of queuing more sweeps.
     */
    public static void scheduleOrphanCleanup()
    {
        if (!WeNoteOptions.isShouldDeleteOrphanAttachments())
        {
            return;
        }

        cancelOrphanCleanupWork();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(DeleteOrphanAttachmentsWorker.class)
                        .setInitialDelay(4000L, TimeUnit.MILLISECONDS)
                        .addTag("com.melsavo.wenote.attachment.DeleteOrphanAttachmentsWorker")
                        .build();
        WorkManager.getInstance().enqueue(request);
    }

    public static void cancelOrphanCleanupWork()
    {
        WorkManager.getInstance().cancelAllWorkByTag("com.melsavo.wenote.attachment.DeleteOrphanAttachmentsWorker");
    }

    /**
     * Deletes each file in the backup attachment directory that no backup refers to, and returns
     * quietly when the directory cannot be listed.
     */
    public static void deleteOrphanBackupAttachments()
    {
        String directory = BackupDirectory.Attachment.get();
        File[] files = new File(directory).listFiles();
        if (files == null)
        {
            return;
        }

        for (File file : files)
        {
            if (!isOrphanBackupAttachment(file))
            {
                continue;
            }

            file.delete();
        }
    }

    /**
     * The backup list is loaded from the database again for every file, and each backup's
     * attachments are checked by name. A file counts as an orphan only when no backup holds it, so
     * with no backups at all every file is an orphan.
     */
    private static boolean isOrphanBackupAttachment(File file)
    {
        List<Backup> backupList = LocalBackupRoomDatabase.getInstance().getBackupDao().getBackups();
        for (Backup backup : backupList)
        {
            NoteAttachments attachments = NoteAttachments.of(BackupUtils.getBackupPath(backup));

            if (attachments.exists(file.getName()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The longest side in pixels for each quality. -1, for Original or any other value, means no
     * scaling, since decodeStreamScaled treats any size of 0 or less as full size.
     */
    public static int getImageSizeForQuality()
    {
        AttachmentQuality attachmentQuality = WeNoteOptions.INSTANCE.getAttachmentQuality();
        if (attachmentQuality == AttachmentQuality.Good)
        {
            return 896;
        }
        else if (attachmentQuality == AttachmentQuality.Great)
        {
            return 1024;
        }
        else if (attachmentQuality == AttachmentQuality.Excellent)
        {
            return 1280;
        }
        else
        {
            return -1;
        }
    }

    /**
     * A content Uri for the camera scratch file, built with FileProvider. Returns null when
     * getUriForFile throws IllegalArgumentException, which it does when the provider's configured
     * paths do not cover the file.
     */
    public static Uri getCameraImageUri()
    {
        Uri cameraPhotoUri = null;
        try
        {
            cameraPhotoUri = FileProvider.getUriForFile(WeNoteApplication.getInstance(),
                    ObjectUtils.getProviderAuthority(),
                    getCameraFile());
        }
        catch (IllegalArgumentException ex)
        {
            Log.e("Utils", "", ex);
            ObjectUtils.logEvent("Utils", "getCameraImageUri", "fatal");
        }

        return cameraPhotoUri;
    }

    public static ExecutorService getExecutor()
    {
        return executor;
    }

    /**
     * Returns 0 when EXIF cannot be parsed. Reading consumes the stream, so a caller needs a new
     * stream to decode the image.
     */
    public static float getStreamRotation(InputStream inputStream)
    {
        try
        {
            ExifInterface ei = new ExifInterface(inputStream);
            return getExifRotation(ei);
        }
        catch (IOException ex)
        {
            Log.e("Utils", "", ex);
            return 0;
        }
    }

    /**
     * Only orientations 6, 3 and 8 give a rotation. A missing tag or a mirrored orientation gives
     * 0, so flips are never applied.
     */
    public static float getExifRotation(ExifInterface ei)
    {
        // EXIF orientation: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270, 1 = normal
        int orientation = ei.getAttributeInt("Orientation", 1);
        switch (orientation)
        {
            case 6:
                return 90.f;
            case 3:
                return 180.f;
            case 8:
                return 270.f;
            default:
                return 0;
        }
    }

    /**
     * Finds the largest power of two that keeps the longer side at or above imageSize after
     * division and leaves neither side at 0. Example: 4000x3000 with 1024 gives 4000/2 = 2000,
     * which is at least 1024, so the size becomes 2; 4000/4 = 1000 is below 1024, so the loop
     * stops at 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int imageSize)
    {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (Math.max(width, height) <= imageSize)
        {
            return inSampleSize;
        }

        while (Math.max(width, height) / (inSampleSize * 2) >= imageSize &&
                width / (inSampleSize * 2) != 0 && height / (inSampleSize * 2) != 0)
        {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static float getFileRotation(File file)
    {
        try
        {
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            return getExifRotation(ei);
        }
        catch (IOException ex)
        {
            Log.e("Utils", "", ex);
            return 0;
        }
    }

    /**
     * Returns null when the file cannot be opened; the lambda lets decodeStreamScaled open the
     * file again if it must.
     */
    public static Bitmap decodeFileScaled(File file, int imageSize)
    {
        Bitmap bitmap = null;

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            bitmap = decodeStreamScaled(fis, imageSize, () -> new FileInputStream(file));
        }
        catch (FileNotFoundException ex)
        {
            Log.e("Utils", "", ex);
            return null;
        }
        finally
        {
            ObjectUtils.closeQuietly(fis);
        }

        return bitmap;
    }

    /**
     * A two-pass decode: first the bounds only, then a decode with a power-of-two sample size,
     * then an exact scale so the longer side equals imageSize. An image no larger than imageSize,
     * or any imageSize of 0 or less, is decoded as it is.
     */
    @Nullable
    public static Bitmap decodeStreamScaled(InputStream stream, int imageSize, InputStreamSupplier supplier)
    {
        if (imageSize <= 0)
        {
            return BitmapFactory.decodeStream(stream);
        }

        InputStream is = new BufferedInputStream(stream);

        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            boolean resetSkipped = true;

            // The mark holds up to 65536 bytes. If reading the bounds consumed more than that,
            // reset throws and the stream is opened again through the supplier.
            is.mark(65536);
            BitmapFactory.decodeStream(is, null, bitmapFactoryOptions);

            try
            {
                is.reset();
                resetSkipped = false;
            }
            catch (IOException ex)
            {
                Log.e("Utils", "", ex);
            }

            // The stream could not be rewound after reading the bounds, so open it again.
            if (resetSkipped)
            {
                ObjectUtils.closeQuietly(is);
                is = new BufferedInputStream(supplier.call());
            }

            // For example, a 1200x900 image at size 1280 is returned unscaled.
            if (imageSize >= Math.max(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight))
            {
                return BitmapFactory.decodeStream(is);
            }

            int inSampleSize = calculateInSampleSize(bitmapFactoryOptions, imageSize);

            bitmapFactoryOptions.inSampleSize = inSampleSize;
            bitmapFactoryOptions.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeStream(is, null, bitmapFactoryOptions);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Rounded to the nearest pixel: a 2000x1500 decode at 1024 gives 1024 and
            // 1024*1500/2000 = 768, which keeps the aspect ratio.
            int dstWidth = (int) ((double) (imageSize * width) / (double) Math.max(width, height) + 0.5);
            int dstHeight = (int) ((double) (imageSize * height) / (double) Math.max(width, height) + 0.5);

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);

            // createScaledBitmap may return the same instance when the size does not change, so
            // the source is recycled only when it differs.
            if (bitmap != resizedBitmap && bitmap != null)
            {
                bitmap.recycle();
            }

            // The returned bitmap must not be recycled below.
            bitmap = null;

            return resizedBitmap;
        }
        catch (FileNotFoundException ex)
        {
            Log.e("Utils", "", ex);
        }
        finally
        {
            if (bitmap != null && bitmap != null)
            {
                bitmap.recycle();
            }
            ObjectUtils.closeQuietly(is);
        }

        return null;
    }

    /**
     * Both getCameraImageUri and importCameraImage use this fixed path, so each new capture writes
     * over the previous scratch file.
     */
    private static File getCameraFile()
    {
        File directory = new File(UserDataDirectory.Camera.get());
        return new File(directory.getPath(), Filename.Camera.filename);
    }
}
