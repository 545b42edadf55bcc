/*
 * Encrypts and decrypts note text with AES in CBC mode under a key derived from a fixed string,
 * and opens the password prompt that matches the stored password type. encrypt and decrypt wrap
 * the private AES helpers, log success or failure, and turn any exception into a null result, so
 * callers must check for null. reencryptAllNotes does its work on one background thread and sets
 * the view model's visible flag to true before the work and back to false after it.
 * showInputPasswordDialog gets a prompt from getInputPrompt, using the dialog purpose and password
 * type, then shows the Pin, Pattern or Text dialog fragment against a target fragment and request
 * code.
 */
package com.melsavo.wenote.password;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PasswordViewModel;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.repository.NoteReminder;
import com.melsavo.wenote.repository.NoteRepository;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PasswordUtils
{
    /**
     * One worker thread, so runs of reencryptAllNotes queued one after another execute in
     * submission order and never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns the UTF-8 plaintext of a Base64 AES ciphertext. Any exception, such as bad Base64 or
     * a padding mismatch, is logged and gives null. A null input also gives null, but decryptAes
     * returns normally in that case, so it is logged as a success.
     */
    public static String decrypt(String input)
    {
        try
        {
            // The key is rebuilt on every call from the same literal, so encrypt and decrypt
            // always derive the same bytes.
            String result = decryptAes(
                deriveKey("ENCRYPTION_SECRET_PLACEHOLDER"),
                input);

            ObjectUtils.logEvent("decrypt", "success", null);
            return result;
        }
        catch (Exception ex)
        {
            ObjectUtils.logEvent("decrypt", "fatal", ex.getMessage());
            Log.e("Utils", "", ex);
        }

        return null;
    }

    /**
     * Precondition: key is exactly 16 bytes, the AES-128 size. deriveKey always returns 16 bytes.
     */
    private static String decryptAes(byte[] key, String input) throws
        InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException
    {
        if (input == null)
            return null;

        if (key == null || key.length != 16)
            throw new IllegalArgumentException("Invalid key size.");

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is built the same way in encryptAes. Decryption only recovers the text when both
        // sides use the same IV, so the two must change together.
        byte[] ivBytes = new byte[16];
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        // doFinal throws BadPaddingException when the key or IV differs from the ones used to
        // encrypt, and decrypt turns that into a null result.
        byte[] plainTextBytes = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
        return new String(plainTextBytes, Charset.forName("UTF-8"));
    }

    /**
     * Mirror of decrypt: returns Base64 ciphertext, null for null input, or null after a logged
     * failure. The setup dialog treats a blank result as failure.
     */
    public static String encrypt(String input)
    {
        try
        {
            String result = encryptAes(
                deriveKey("ENCRYPTION_SECRET_PLACEHOLDER"),
                input);

            ObjectUtils.logEvent("encrypt", "success", null);
            return result;
        }
        catch (Exception ex)
        {
            ObjectUtils.logEvent("encrypt", "fatal", ex.getMessage());
            Log.e("Utils", "", ex);
        }

        return null;
    }

    /**
     * The stored form of a note body that is being locked: the body encrypted as by encrypt, which
     * PlainNote.getPlainBody decrypts again.
     */
    public static String lockBody(String body)
    {
        return encrypt(body);
    }

    private static String encryptAes(byte[] key, String input) throws
        InvalidAlgorithmParameterException,
        InvalidKeyException,
        NoSuchAlgorithmException,
        BadPaddingException,
        IllegalBlockSizeException,
        NoSuchPaddingException
    {
        if (input == null)
            return null;

        if (key == null || key.length != 16)
            throw new IllegalArgumentException("Invalid key size.");

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivBytes = new byte[16];
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        // PKCS5 padding rounds up to whole 16-byte blocks. A 4-digit PIN is 4 UTF-8 bytes, padded
        // to one 16-byte block, which encodes to 24 Base64 characters.
        byte[] encryptedBytes = cipher.doFinal(input.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    /**
     * SHA-1 yields 20 bytes. Only the first 16 are kept, which matches the key length the AES
     * helpers check for.
     */
    private static byte[] deriveKey(String input) throws
        UnsupportedEncodingException,
        NoSuchAlgorithmException
    {
        byte[] inputBytes = input.getBytes("UTF-8");
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        byte[] hashBytes = messageDigest.digest(inputBytes);
        byte[] keyBytes = Arrays.copyOf(hashBytes, 16);
        return keyBytes;
    }

    /**
     * Loads every locked note and reads each body through getPlainBody. It builds a NoteReminder
     * from the id, that body and share text made from it. Then it passes all ids and reminders to
     * updateNotesLocked in a single call, with false and one shared timestamp.
     */
    public static void reencryptAllNotes(PasswordViewModel passwordViewModel)
    {
        // The flag is set before the task is queued. postValue is safe to call off the main
        // thread, which the finally block on the worker thread needs.
        passwordViewModel.getVisible().postValue(true);
        executor.execute(() ->
        {
            try
            {
                List<Long> ids = new ArrayList<>();
                List<Note> notes = NoteRepository.INSTANCE.getLockedNotesSync();
                List<NoteReminder> noteReminders = new ArrayList<>();
                // Taken once before the loop, so every note in the batch is updated with the same
                // time.
                long timestamp = System.currentTimeMillis();
                for (Note note : notes)
                {
                    PlainNote plainNote = note.getPlainNote();
                    String body = plainNote.getPlainBody();
                    long id = plainNote.getId();
                    ids.add(id);
                    noteReminders.add(NoteReminder.create(id, body, ObjectUtils.buildShareText(plainNote.getType(), false, plainNote.getTitle(), body)));
                }

                // With no locked notes this is still called, with empty lists.
                NoteRepository.INSTANCE.updateNotesLocked(ids, false, noteReminders, timestamp);
            }
            finally
            {
                // Runs even if loading or updating throws, so the visible flag is reset on failure
                // as well.
                passwordViewModel.getVisible().postValue(false);
            }
        });
    }

    /**
     * Maps a dialog purpose and password type to a prompt string. Edit returns null without a
     * check. Any other unmatched pair calls ObjectUtils.check(false) and also returns null. A null
     * password throws on the first getType call.
     */
    private static String getInputPrompt(Password password, InputPasswordDialogType inputPasswordDialogType)
    {
        if (inputPasswordDialogType == InputPasswordDialogType.Lock)
        {
            if (password.getType() == Password.Type.Pin)
                return WeNoteApplication.getInstance().getString(R.string.enter_pin_to_lock);
            else if (password.getType() == Password.Type.Pattern)
                return WeNoteApplication.getInstance().getString(R.string.enter_pattern_to_lock);
            else if (password.getType() == Password.Type.Text)
                return WeNoteApplication.getInstance().getString(R.string.enter_password_to_lock);

            ObjectUtils.check(false);
            return null;
        }

        if (inputPasswordDialogType == InputPasswordDialogType.Unlock)
        {
            if (password.getType() == Password.Type.Pin)
                return WeNoteApplication.getInstance().getString(R.string.enter_pin_to_unlock);
            else if (password.getType() == Password.Type.Pattern)
                return WeNoteApplication.getInstance().getString(R.string.enter_pattern_to_unlock);
            else if (password.getType() == Password.Type.Text)
                return WeNoteApplication.getInstance().getString(R.string.enter_password_to_unlock);

            ObjectUtils.check(false);
            return null;
        }

        if (inputPasswordDialogType == InputPasswordDialogType.ChangePassword)
        {
            if (password.getType() == Password.Type.Pin)
                return WeNoteApplication.getInstance().getString(R.string.enter_pin_to_change_lock);
            else if (password.getType() == Password.Type.Pattern)
                return WeNoteApplication.getInstance().getString(R.string.enter_pattern_to_change_lock);
            else if (password.getType() == Password.Type.Text)
                return WeNoteApplication.getInstance().getString(R.string.enter_password_to_change_lock);

            ObjectUtils.check(false);
            return null;
        }

        if (inputPasswordDialogType == InputPasswordDialogType.Share)
        {
            if (password.getType() == Password.Type.Pin)
                return WeNoteApplication.getInstance().getString(R.string.enter_pin_to_share_note);
            else if (password.getType() == Password.Type.Pattern)
                return WeNoteApplication.getInstance().getString(R.string.enter_pattern_to_share_note);
            else if (password.getType() == Password.Type.Text)
                return WeNoteApplication.getInstance().getString(R.string.enter_password_to_share_note);

            ObjectUtils.check(false);
            return null;
        }

        if (inputPasswordDialogType == InputPasswordDialogType.RestoreBackup)
        {
            if (password.getType() == Password.Type.Pin)
                return WeNoteApplication.getInstance().getString(R.string.enter_pin_to_restore_backup);
            else if (password.getType() == Password.Type.Pattern)
                return WeNoteApplication.getInstance().getString(R.string.enter_pattern_to_restore_backup);
            else if (password.getType() == Password.Type.Text)
                return WeNoteApplication.getInstance().getString(R.string.enter_password_to_restore_backup);

            ObjectUtils.check(false);
            return null;
        }

        // Edit is the only purpose that returns null without calling check.
        if (inputPasswordDialogType == InputPasswordDialogType.Edit)
            return null;

        ObjectUtils.check(false);
        return null;
    }

    /**
     * The prompt may be null, for Edit, and is passed on as is. The dialog reports back to
     * fragment through setTargetFragment with requestCode, and it is shown on fragment's fragment
     * manager.
     */
    public static void showInputPasswordDialog(Password password, InputPasswordDialogType dialogType, Note note, Fragment fragment, int requestCode, Activity activity)
    {
        String prompt = getInputPrompt(password, dialogType);

        if (password.getType() == Password.Type.Pin)
        {
            PincodeDialogFragment pincodeDialogFragment = PincodeDialogFragment.newInstance(password, prompt, note, false);
            pincodeDialogFragment.setTargetFragment(fragment, requestCode);
            pincodeDialogFragment.show(fragment.getFragmentManager(), "INPUT_PASSWORD_PINCODE_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(activity, "InputPasswordPincodeDialogFragment");
        }
        else if (password.getType() == Password.Type.Pattern)
        {
            PatternUnlockDialogFragment patternUnlockDialogFragment = PatternUnlockDialogFragment.newInstance(password, prompt, note, false);
            patternUnlockDialogFragment.setTargetFragment(fragment, requestCode);
            patternUnlockDialogFragment.show(fragment.getFragmentManager(), "INPUT_PASSWORD_PATTERN_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(activity, "InputPasswordPatternDialogFragment");
        }
        else if (password.getType() == Password.Type.Text)
        {
            TextPasswordDialogFragment textPasswordDialogFragment = TextPasswordDialogFragment.newInstance(password, prompt, note, false);
            textPasswordDialogFragment.setTargetFragment(fragment, requestCode);
            textPasswordDialogFragment.show(fragment.getFragmentManager(), "INPUT_PASSWORD_TEXT_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(activity, "InputPasswordTextDialogFragment");
        }
        else
        {
            // An unmatched type shows no dialog and tracks no screen.
            ObjectUtils.check(false);
        }
    }
}
