/*
 * Shows the shop dialog for the Shop parcelled into the intent, only on a first creation, since
 * the fragment manager restores what it showed on recreation. When a dialog reports its dismissal
 * here, the note list widgets are asked to refresh and the activity finishes.
 */
package com.melsavo.wenote.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Shop;

public class ShopLauncherFragmentActivity extends AppCompatActivity implements DialogInterface.OnDismissListener
{
    private Shop shop;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        shop = intent.getParcelableExtra("INTENT_EXTRA_SHOP");

        if (savedInstanceState == null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BillingUtils.showShopDialog(fragmentManager, shop);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        WidgetUtils.sendNoteListAppWidgetUpdate();
        finish();
    }
}
