/*
 * Lets the user pick the log type for one trackable: discover, retrieve or drop off, grab, or
 * write note. onCreate takes a TBInfo from the intent, or an empty placeholder when the extra is
 * missing. Predicates compare the trackable's owner and holder reference codes, and its collection
 * and geocache fields, with the signed-in user's reference code from AppSettings.UserProfile.
 * onCreate uses them to mark unavailable options as selected and to relabel options. The click
 * handlers recheck the same predicates, and some choices sit behind DeviceCheck.isEmulator() and
 * an UpgradeDialog. Every accepted choice ends in startLog, which opens LogActivity for this
 * single trackable.
 */
package ch.capslock.tbscan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.viewbinding.library.activity.ActivityViewBindingDelegate;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ch.capslock.tbkit.data.TBInfo;
import ch.capslock.tbkit.data.TBLogType;
import ch.capslock.tbkit.data.TBUser;
import ch.capslock.tbscan.databinding.ActivitySelectLogTypeBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import app.storage.AppSettings;

import kotlin.collections.CollectionsKt;

import model.CodeEntry;

import app.license.DeviceCheck;

import app.dialogs.UpgradeDialog;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class SelectLogTypeActivity extends TBScanAppCompatActivity {

    public SelectLogTypeActivity() {
        // Created before onCreate, because onCreate reads the option views through getBinding.
        bindingDelegate = new ActivityViewBindingDelegate<>(ActivitySelectLogTypeBinding.class);
    }

    /**
     * A click is ignored when the user owns the trackable.
     */
    private static final void onDiscoverClick(SelectLogTypeActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (!this$0.hasDiscoverAccess()) {
            return;
        }
        this$0.startLog(TBLogType.DISCOVER);
    }

    /**
     * Allowed when the trackable has a current geocache or is dropped off. A dropped-off trackable
     * logs DROPPED_OFF, otherwise RETRIEVE. Both go through the RETRIEVE_GRAB upgrade gate.
     */
    private static final void onRetrieveClick(SelectLogTypeActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (!this$0.hasRetrieveInfo() && !this$0.isDroppedOff()) {
            return;
        }
        if (DeviceCheck.INSTANCE.isEmulator()) {
            this$0.startLog(this$0.isDroppedOff() ? TBLogType.DROPPED_OFF : TBLogType.RETRIEVE);
        } else {
            new UpgradeDialog(UpgradeDialog.FeatureType.RETRIEVE_GRAB).show(this$0.getSupportFragmentManager(), "IAPAlertDialog");
        }
    }

    /**
     * Allowed only when the user is not the holder and the trackable is not in a collection. With
     * a known holder, a confirmation dialog naming them comes first. Either path logs
     * GRAB_FROM_SOMEWHERE_ELSE.
     */
    private static final void onGrabClick(SelectLogTypeActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (!this$0.canGrab()) {
            return;
        }
        if (!DeviceCheck.INSTANCE.isEmulator()) {
            new UpgradeDialog(UpgradeDialog.FeatureType.RETRIEVE_GRAB).show(this$0.getSupportFragmentManager(), "IAPAlertDialog");
        } else if (this$0.hasUserInfo()) {
            this$0.showGrabDialog();
        } else {
            this$0.startLog(TBLogType.GRAB_FROM_SOMEWHERE_ELSE);
        }
    }

    /**
     * This choice has no condition or gate.
     */
    private static final void onWriteNoteClick(SelectLogTypeActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.startLog(TBLogType.WRITE_NOTE);
    }

    private static final void onGrabDialogConfirmed(SelectLogTypeActivity this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.startLog(TBLogType.GRAB_FROM_SOMEWHERE_ELSE);
    }

    /**
     * Does nothing beyond the dismissal that AlertDialog performs itself.
     */
    private static final void onGrabDialogCancelled(DialogInterface dialog, int which) {
    }

    static final KProperty[] propertyDelegates = {
            Reflection.property1(new PropertyReference1Impl(SelectLogTypeActivity.class, "binding", "getBinding()Lch/capslock/tbscan/databinding/ActivitySelectLogTypeBinding;", 0)),
    };

    private final ActivityViewBindingDelegate<ActivitySelectLogTypeBinding> bindingDelegate;
    private ActivitySelectLogTypeBinding getBinding()
    {
        return this.bindingDelegate.getValue(this, propertyDelegates[0]);
    }

    public final boolean hasDiscoverAccess() {
        // Intrinsics.areEqual treats two nulls as equal, so a null owner code and a null user code
        // also deny discover.
        return !Intrinsics.areEqual(getTbInfo().getOwner().getReferenceCode(), AppSettings.UserProfile.INSTANCE.getReferenceCode());
    }

    public final boolean isDroppedOff() {
        TBUser tbUser = getTbInfo().getHolder();
        // True when the user holds the trackable and it is not in a collection.
        return Intrinsics.areEqual(tbUser != null ? tbUser.getReferenceCode() : null, AppSettings.UserProfile.INSTANCE.getReferenceCode()) && !getTbInfo().isInCollection();
    }

    public final boolean canGrab() {
        TBUser tbUser = getTbInfo().getHolder();
        // Negates the holder test of isDroppedOff under the same collection condition. Outside a
        // collection exactly one of the two is true; inside one, both are false.
        return !Intrinsics.areEqual(tbUser != null ? tbUser.getReferenceCode() : null, AppSettings.UserProfile.INSTANCE.getReferenceCode()) && !getTbInfo().isInCollection();
    }

    public final boolean hasRetrieveInfo() {
        return getTbInfo().getCurrentGeocacheCode() != null;
    }

    public final boolean hasUserInfo() {
        return getTbInfo().getHolder() != null;
    }

    /**
     * Must be set by onCreate before any predicate runs. The getter throws while it is unset.
     */
    public TBInfo tbInfo;
    public final TBInfo getTbInfo() {
        TBInfo info = this.tbInfo;
        if (info != null) {
            return info;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tbInfo");
        return null;
    }
    public final void setTbInfo(TBInfo tbInfo) {
        Intrinsics.checkNotNullParameter(tbInfo, "<set-?>");
        this.tbInfo = tbInfo;
    }

    /**
     * The log date comes from the "INTENT_EXTRA_LOG_DATE_KEY" extra when that is a Date, and is
     * now otherwise. LogActivity receives a list holding one CodeEntry of the tracking number and
     * that date, plus the type's code rather than the enum.
     */
    public final void startLog(TBLogType logType) {
        Intrinsics.checkNotNullParameter(logType, "logType");
        Serializable serializableExtra = getIntent().getSerializableExtra("INTENT_EXTRA_LOG_DATE_KEY");
        Date date = null;
        if (serializableExtra instanceof Date) {
            date = (Date) serializableExtra;
        }
        Date logDate = date != null ? date : new Date();
        Intent logIntent = new Intent(getBaseContext(), LogActivity.class);
        CodeEntry[] codeEntries = {new CodeEntry(getTbInfo().getTrackingNumber(), logDate)};
        ArrayList codes = CollectionsKt.arrayListOf(codeEntries);
        logIntent.putParcelableArrayListExtra("INTENT_EXTRA_CODES_KEY", codes);
        logIntent.putExtra("INTENT_EXTRA_LOG_TYPE_KEY", logType.getCode());
        startActivity(logIntent);
    }

    /**
     * Only changes view state. The click handlers do not read it; they recheck the predicates.
     */
    public final void setLayoutSelected(LinearLayout layout) {
        Intrinsics.checkNotNullParameter(layout, "layout");
        layout.setSelected(true);
    }

    public final void showGrabDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.select_log_type_grab_title));
        TBUser holder = getTbInfo().getHolder();
        String holderName;
        // A missing holder or username shows "-" in the message.
        if (holder == null || (holderName = holder.getUsername()) == null) {
            holderName = "-";
        }
        builder.setMessage(getResources().getString(R.string.select_log_type_grab_message, holderName)).setPositiveButton(getResources().getString(R.string.select_log_type_grab_confirm), (dialog, which) -> onGrabDialogConfirmed(this, dialog, which)).setNegativeButton(getResources().getString(R.string.select_log_type_grab_cancel), (dialog, which) -> onGrabDialogCancelled(dialog, which)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TBInfo parcelableExtra = getIntent().getParcelableExtra("INTENT_EXTRA_TB_INFO_KEY");
        if (parcelableExtra == null) {
            parcelableExtra = new TBInfo("", "", null, null, null, null, null, null, null, false, null, null, null, null, 16380, null);
        }
        setTbInfo(parcelableExtra);
        if (!hasDiscoverAccess()) {
            LinearLayout discoverLayout = getBinding().firstOption;
            Intrinsics.checkNotNullExpressionValue(discoverLayout, "discoverLayout");
            setLayoutSelected(discoverLayout);
        }
        // Without a current geocache, retrieve is marked unavailable unless the trackable is
        // dropped off. In that case the option stays usable, since onRetrieveClick accepts it, and
        // the drop-off label and icon are shown.
        if (!hasRetrieveInfo()) {
            if (isDroppedOff()) {
                getBinding().firstOptionLabel.setText(getResources().getString(R.string.select_log_type_drop_off));
                getBinding().optionIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_drop_off));
            } else {
                LinearLayout retrieveLayout = getBinding().secondOption;
                Intrinsics.checkNotNullExpressionValue(retrieveLayout, "retrieveLayout");
                setLayoutSelected(retrieveLayout);
            }
        }
        if (!canGrab()) {
            LinearLayout grabLayout = getBinding().thirdOption;
            Intrinsics.checkNotNullExpressionValue(grabLayout, "grabLayout");
            setLayoutSelected(grabLayout);
        }
        // With a known holder, the grab label changes to the grab-from-holder text, matching the
        // confirmation dialog shown on click.
        if (hasUserInfo()) {
            getBinding().thirdOptionLabel.setText(getResources().getString(R.string.select_log_type_grab_from_holder));
        }
        getBinding().firstOption.setOnClickListener(view -> {
            onDiscoverClick(this, view);
        });
        getBinding().secondOption.setOnClickListener(view -> {
            onRetrieveClick(this, view);
        });
        getBinding().thirdOption.setOnClickListener(view -> {
            onGrabClick(this, view);
        });
        getBinding().fourthOption.setOnClickListener(view -> {
            onWriteNoteClick(this, view);
        });
    }

    public static final class LogTypeCompanion {
        private LogTypeCompanion() {
        }
    }
    public static final LogTypeCompanion Companion = new LogTypeCompanion();
}
