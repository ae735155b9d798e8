/*
 * Runs a single-video flow: it launches the picker, takes and saves a temporary grant on the
 * picked URI, copies the content on one background thread, opens the video cutter on the copy and
 * passes its result back. When the grant was saved, a stored transaction keyed
 * "short_video_editor" follows the copy through "copying" and "editing", so a recreated activity
 * can claim it in restoreFromTxn, while a fresh start discards it in recoverPendingTransaction. A
 * generation number, renewed on create and on destroy, lets worker callbacks ignore an instance
 * that has moved on.
 */
package com.zentaFen.feature.driving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.PickedVideoCopyTxnStore;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.calneno.shortvideo.base.VideoLauncher;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.LOG;

/**
 * 标准视频选取页面（复制优先，再裁剪，带临时授权保护）
 */
public final class StandardVideoPickerActivity extends BaseAppActivity {

  public static final String TAG = "StandardVideoPickerActivity";
  public static final int REQUEST_PHOTO_PICK = 23041;
  private static final int REQUEST_EDITOR = 111;

  public static final String KEY_FLOW = "standard_video_flow";
  public static final String KEY_PENDING_URI = "standard_video_pending_uri";
  public static final String KEY_PENDING_URI_PERMISSION = "standard_video_pending_uri_permission";
  public static final String KEY_GRANT_OWNER_TOKEN = "standard_video_grant_owner_token";
  public static final String KEY_IMPORTED_PATH = "standard_video_imported_path";
  /**
   * Both are static, so instanceId is the same value for every instance in the process, while
   * generationCounter hands out a new number to each onCreate and onDestroy across all instances.
   */
  public static final String instanceId = UUID.randomUUID().toString();
  public static final AtomicInteger generationCounter = new AtomicInteger();

  /**
   * PICKING lasts until a URI arrives, COPYING while the worker copies it, and EDITING from the
   * moment startVideoCutter returns; onDestroy and the restore paths branch on it, and
   * onSaveInstanceState stores its name.
   */
  public enum FlowState {
    PICKING,
    COPYING,
    EDITING,
  }



  /**
   * One thread runs tasks in submission order, so warmUpPicker always runs before the first copy;
   * shutdownNow in onDestroy drops copy tasks still queued.
   */
  public final ExecutorService workExecutor = Executors.newSingleThreadExecutor();
  public FlowState flowState = FlowState.PICKING;
  public Uri pendingUri;
  /**
   * True only when the grant was both taken and saved under grantOwnerToken; it decides whether a
   * stored transaction is opened, and releasePendingUriGrant resets it to false.
   */
  public boolean pendingUriPermission;
  public PickedVideoCopyTxnStore.Txn currentTxn;
  public String grantOwnerToken = UUID.randomUUID().toString();
  /**
   * Passed to advanceEditing when this instance claims a stored transaction, and written as
   * targetId of transactions it opens.
   */
  public String claimToken = UUID.randomUUID().toString();
  public PickedVideoCopyTxnStore.Persistence txnStore;
  public File importedFile;
  /**
   * Copied into each worker task; callbacks act only while it still equals the value captured when
   * the task was queued.
   */
  public int generation;
  public boolean discardOnDestroy;

  /**
   * From an Activity the picker page is started for a result under REQUEST_EDITOR; from any other
   * Context Android requires FLAG_ACTIVITY_NEW_TASK to start an activity.
   */
  public static void launch(Context context) {
    Intent intent = new Intent(context, StandardVideoPickerActivity.class);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, REQUEST_EDITOR);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    workExecutor.execute(this::warmUpPicker);
    // The store must exist before recoverPendingTransaction or restoreFromTxn read it below.
    txnStore = PickedVideoCopyTxnStore.createPersistence(this);
    generation = generationCounter.incrementAndGet();

    // On a fresh start a leftover transaction is discarded, not resumed, and a new pick is
    // launched.
    if (savedInstanceState == null) {
      recoverPendingTransaction();
      startActivityForResult(StandardPhotoPicker.createPickImageIntent(this), REQUEST_PHOTO_PICK);
      return;
    }
    // On recreation a stored transaction wins over the bundle; restoreFromTxn returns true
    // whenever it took over the flow, including when it aborted.
    if (restoreFromTxn(savedInstanceState)) {
      return;
    }
    restoreFromBundle(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_PHOTO_PICK) {
      Uri picked = StandardPhotoPicker.parseSingleResult(resultCode, data);
      // A null result means the picker was canceled or returned nothing, so the flow ends
      // canceled.
      if (picked == null) {
        abortPick();
        return;
      }
      // Taking and saving run under the same lock as releasePendingUriGrant; if saving fails the
      // grant just taken is released and the flag stays false.
      synchronized (StandardPhotoPicker.getGrantLock()) {
        pendingUriPermission = StandardPhotoPicker.takeGrant(this, picked);
        pendingUri = picked;
        if (pendingUriPermission) {
          pendingUriPermission = StandardPhotoPicker.saveGrant(this, grantOwnerToken, picked);
          if (!pendingUriPermission) {
            StandardPhotoPicker.releaseGrantIfUnused(this, picked);
          }
        }
      }
      // Only a saved grant gets a stored transaction. Example: takeGrant true, saveGrant true,
      // insertTxn false leads to releasing the grant and aborting; saveGrant false instead copies
      // with no transaction.
      if (pendingUriPermission && !beginCopyTransaction(picked)) {
        releasePendingUriGrant();
        abortPick();
        return;
      }
      // Set before the copy starts so a state save during the copy records COPYING.
      flowState = FlowState.COPYING;
      startCopy(picked);
      return;
    }

    if (requestCode == REQUEST_EDITOR) {
      // Passing false keeps copiedPath in place; the same file is deleted below through
      // importedFile after the editor's result code and data are forwarded.
      if (!clearTransaction(false)) {
        LOG.e(TAG, "clear video copy transaction after editor failed");
        finishCanceled();
        return;
      }
      releasePendingUriGrant();
      setResult(resultCode, data);
      PickedMediaFileStore.deleteIfInImports(this, importedFile, PickedMediaFileStore.MediaKind.VIDEO);
      importedFile = null;
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    abortPick();
  }

  @Override
  public void onDestroy() {
    // A new number here makes every callback still queued for this instance see a different
    // generation and return early.
    generation = generationCounter.incrementAndGet();
    // A configuration change keeps grant and copy for the recreated instance; otherwise the grant
    // is released only when no transaction holds it and the cutter was not started.
    boolean changingConfig = isChangingConfigurations();
    discardOnDestroy = !changingConfig;
    if (!changingConfig && currentTxn == null && flowState != FlowState.EDITING) {
      releasePendingUriGrant();
    }
    // The copy is deleted only outside COPYING and EDITING, since during a copy importedFile may
    // not yet be set.
    if (discardOnDestroy && currentTxn == null
        && flowState != FlowState.EDITING && flowState != FlowState.COPYING) {
      PickedMediaFileStore.deleteIfInImports(
          this, importedFile, PickedMediaFileStore.MediaKind.VIDEO);
    }
    // A copy already running may still post its callbacks, which the generation check above turns
    // away.
    workExecutor.shutdownNow();
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys are read back by restoreFromBundle, which is used only when no stored transaction
    // exists.
    outState.putString(KEY_FLOW, flowState.name());
    if (pendingUri != null) {
      outState.putString(KEY_PENDING_URI, pendingUri.toString());
    }
    outState.putBoolean(KEY_PENDING_URI_PERMISSION, pendingUriPermission);
    outState.putString(KEY_GRANT_OWNER_TOKEN, grantOwnerToken);
    if (importedFile != null) {
      outState.putString(KEY_IMPORTED_PATH, importedFile.getAbsolutePath());
    }
  }

  public final void warmUpPicker() {
    StandardPhotoPicker.cleanupIfDue(this);
  }

  /**
   * txn.flowKey uses the same string that recoverPendingTransaction and restoreFromTxn pass to their
   * lookup, so a restart during the copy finds this record.
   */
  public final boolean beginCopyTransaction(@NonNull Uri sourceUri) {
    // Opens a record in state "copying" at revision 1 with a fresh sourceId and a fresh tag, the
    // tag naming where copyToTxn writes and discardTxn removes; currentTxn changes only if
    // insertTxn succeeds.
    PickedVideoCopyTxnStore.Txn txn = new PickedVideoCopyTxnStore.Txn();
    txn.flowKey = "short_video_editor";
    txn.sourceId = UUID.randomUUID().toString();
    txn.editId = instanceId;
    txn.targetId = claimToken;
    txn.revision = 1L;
    // sourcePath carries the grant owner token and targetPath the picked URI string; recovery
    // reads them back into grantOwnerToken and pendingUri.
    txn.sourcePath = grantOwnerToken;
    txn.targetPath = sourceUri.toString();
    txn.ready = true;
    txn.state = "copying";
    txn.tag = UUID.randomUUID().toString();
    if (!PickedVideoCopyTxnStore.insertTxn(txnStore, txn)) return false;
    currentTxn = txn;
    return true;
  }

  public final void startCopy(Uri sourceUri) {
    // Generation and a copy of currentTxn are captured on the UI thread, so the worker never reads
    // the activity's mutable fields; the tag is null when no transaction exists.
    int expectedGeneration = generation;
    PickedVideoCopyTxnStore.Txn expected = PickedVideoCopyTxnStore.copyTxn(currentTxn);
    String expectedTag = expected == null ? null : expected.tag;
    workExecutor.execute(() -> copyVideoInBackground(expected, sourceUri, expectedTag, expectedGeneration));
  }

  public final void copyVideoInBackground(
      PickedVideoCopyTxnStore.Txn expected, Uri sourceUri, String copyTag, int expectedGeneration) {
    File targetFile = null;
    try {
      // Without a transaction the file goes straight to imports; with one it goes under the tag,
      // and markCopied records its path only if flowKey, sourceId, targetId and revision still
      // match.
      targetFile = expected == null
          ? PickedMediaFileStore.copyToImports(this, sourceUri, PickedMediaFileStore.MediaKind.VIDEO)
          : PickedMediaFileStore.copyToTxn(
              this, sourceUri, PickedMediaFileStore.MediaKind.VIDEO, copyTag);
      if (expected != null && !PickedVideoCopyTxnStore.markCopied(
          txnStore, expected.flowKey, expected.sourceId, expected.targetId, expected.revision, targetFile.getAbsolutePath())) {
        // A rejected markCopied means the stored record changed, so the copy under the tag is
        // dropped and the flow aborts if still current.
        PickedMediaFileStore.discardTxn(this, PickedMediaFileStore.MediaKind.VIDEO, copyTag);
        runOnUiThread(() -> abortIfCurrent(expectedGeneration));
        return;
      }
      final File copied = targetFile;
      runOnUiThread(() -> onCopyReady(expectedGeneration, copied, expected));
    } catch (Exception e) {
      LOG.e(TAG, "copy video failed", e);
      // Both the partial file and the tag's copy area are removed before the UI thread is told.
      if (targetFile != null) PickedMediaFileStore.deleteIfInImports(
          this, targetFile, PickedMediaFileStore.MediaKind.VIDEO);
      if (copyTag != null) PickedMediaFileStore.discardTxn(
          this, PickedMediaFileStore.MediaKind.VIDEO, copyTag);
      runOnUiThread(() -> onCopyFailed(expectedGeneration));
    }
  }

  public final void abortIfCurrent(int expectedGeneration) {
    // Aborts only for the generation that queued the copy and only while the activity is alive.
    if (expectedGeneration == generation && !isFinishing() && !isDestroyed()) abortPick();
  }

  public final void onCopyReady(
      int expectedGeneration, File copied, PickedVideoCopyTxnStore.Txn expected) {
    // A stale callback must not touch the newer instance's state; it deletes the file it produced
    // only when no transaction recorded that file.
    if (expectedGeneration != generation || isFinishing() || isDestroyed()) {
      // Only a copy with no transaction is deleted here; a transaction's copy is left for whoever
      // clears that record.
      if (expected == null) {
        PickedMediaFileStore.deleteIfInImports(this, copied, PickedMediaFileStore.MediaKind.VIDEO);
      }
      return;
    }
    // Reloads the record so the checkpoint in launchEditor builds on what markCopied stored, not
    // on the snapshot taken before the copy.
    if (expected != null) currentTxn = PickedVideoCopyTxnStore.loadTxn(txnStore, expected.flowKey);
    importedFile = copied;
    // The grant is dropped as soon as a local copy exists; the cutter gets only the file path.
    releasePendingUriGrant();
    launchEditor(copied);
  }

  public final void onCopyFailed(int expectedGeneration) {
    if (expectedGeneration != generation || isFinishing() || isDestroyed()) return;
    releasePendingUriGrant();
    abortPick();
  }



  public final void launchEditor(File videoFile) {
    // A missing or non-regular file ends the flow.
    if (videoFile == null || !videoFile.isFile()) {
      abortPick();
      return;
    }
    try {
      if (currentTxn != null) {
        // The "editing" checkpoint with copiedPath must be stored before the cutter starts; if
        // touchTxn rejects it, currentTxn keeps its old value and the flow aborts.
        PickedVideoCopyTxnStore.Txn checkpoint = PickedVideoCopyTxnStore.copyTxn(currentTxn);
        checkpoint.state = "editing";
        checkpoint.copiedPath = videoFile.getAbsolutePath();
        if (!PickedVideoCopyTxnStore.touchTxn(
            txnStore, checkpoint.flowKey, checkpoint.sourceId, checkpoint.targetId,
            checkpoint.revision, checkpoint)) {
          LOG.e(TAG, "checkpoint video editor launch failed");
          abortPick();
          return;
        }
        currentTxn = checkpoint;
      }
      VideoLauncher.startVideoCutter(this, videoFile.getAbsolutePath());
      // Set only after startVideoCutter returns, so a throwing launch leaves the state unchanged
      // and aborts.
      flowState = FlowState.EDITING;
    } catch (Exception e) {
      LOG.e(TAG, "open video cutter failed", e);
      abortPick();
    }
  }

  public final void abortPick() {
    // If the record cannot be removed, the flow finishes canceled at once, leaving grant and copy
    // untouched.
    if (!clearTransaction(true)) {
      LOG.e(TAG, "clear canceled video copy transaction failed");
      finishCanceled();
      return;
    }
    releasePendingUriGrant();
    if (importedFile != null) {
      PickedMediaFileStore.deleteIfInImports(this, importedFile, PickedMediaFileStore.MediaKind.VIDEO);
      importedFile = null;
    }
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  public final void finishCanceled() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  public final boolean clearTransaction(boolean cleanupFiles) {
    // With no transaction this is a no-op returning true; otherwise removeTxn must match all four
    // identity fields, and a null result returns false with currentTxn kept.
    PickedVideoCopyTxnStore.Txn expected = currentTxn;
    if (expected == null) return true;
    PickedVideoCopyTxnStore.Txn cleared = PickedVideoCopyTxnStore.removeTxn(txnStore, expected.flowKey,
        expected.sourceId, expected.targetId, expected.revision);
    if (cleared == null) return false;
    currentTxn = null;
    // The tag and copiedPath come from the removed record, not from currentTxn, so files recorded
    // by a later checkpoint are included.
    PickedMediaFileStore.discardTxn(
        this, PickedMediaFileStore.MediaKind.VIDEO, cleared.tag);
    if (cleanupFiles && !TextUtils.isEmpty(cleared.copiedPath)) {
      PickedMediaFileStore.deleteIfInImports(
          this, new File(cleared.copiedPath), PickedMediaFileStore.MediaKind.VIDEO);
    }
    return true;
  }

  public final void recoverPendingTransaction() {
    // The claim may fail, in which case the loaded record is used as is; either way its token and
    // URI are restored so the release below targets the stored grant.
    PickedVideoCopyTxnStore.Txn recovered = PickedVideoCopyTxnStore.loadTxn(txnStore, "short_video_editor");
    if (recovered == null) return;
    PickedVideoCopyTxnStore.Txn claimed = PickedVideoCopyTxnStore.advanceEditing(txnStore, recovered.flowKey, recovered.sourceId,
        claimToken, instanceId);
    currentTxn = claimed == null ? recovered : claimed;
    grantOwnerToken = currentTxn.sourcePath;
    pendingUri = TextUtils.isEmpty(currentTxn.targetPath) ? null : Uri.parse(currentTxn.targetPath);
    pendingUriPermission = currentTxn.ready;
    // A failed clear is only logged; the fields are reset regardless and a new pick starts.
    if (!clearTransaction(true)) {
      LOG.e(TAG, "discard stale video copy transaction failed");
    }
    releasePendingUriGrant();
    currentTxn = null;
    importedFile = null;
    // A new token keeps the next saved grant apart from the discarded one.
    grantOwnerToken = UUID.randomUUID().toString();
    flowState = FlowState.PICKING;
  }

  public final void releasePendingUriGrant() {
    synchronized (StandardPhotoPicker.getGrantLock()) {
      // 回收选取 URI 的临时访问权限。
      boolean ownerFound = true;
      // Fields are cleared before releasing, so a second call sees no permission and does nothing;
      // releaseGrantIfUnused runs even when the owner record did not match.
      Uri uri = pendingUri;
      boolean hadPermission = pendingUriPermission;
      if (hadPermission) ownerFound = StandardPhotoPicker.removeGrantIfMatches(this, grantOwnerToken, uri);
      pendingUri = null;
      pendingUriPermission = false;
      if (hadPermission) StandardPhotoPicker.releaseGrantIfUnused(this, uri);
      if (!ownerFound) {
        LOG.w(TAG, "临时授权记录将在过期清理时重试");
      }
    }
  }

  public final boolean restoreFromTxn(@NonNull Bundle savedInstanceState) {
    PickedVideoCopyTxnStore.Txn token = PickedVideoCopyTxnStore.loadTxn(txnStore, "short_video_editor");
    if (token == null) return false;
    // A claim that fails ends the flow canceled, yet returns true so restoreFromBundle is skipped.
    PickedVideoCopyTxnStore.Txn claimed = PickedVideoCopyTxnStore.advanceEditing(txnStore,
        token.flowKey, token.sourceId, claimToken, instanceId);
    if (claimed == null) {
      LOG.e(TAG, "claim durable video copy transaction failed");
      abortPick();
      return true;
    }
    currentTxn = claimed;
    grantOwnerToken = currentTxn.sourcePath;
    pendingUri = Uri.parse(currentTxn.targetPath);
    pendingUriPermission = currentTxn.ready;
    File imported = TextUtils.isEmpty(currentTxn.copiedPath) ? null : new File(currentTxn.copiedPath);
    // With no copied file the old tag's area is discarded and a new attempt is stored under a
    // fresh tag with state "copying" before the copy restarts from the URI.
    if (imported == null || !imported.isFile()) {
      PickedMediaFileStore.discardTxn(
          this, PickedMediaFileStore.MediaKind.VIDEO, currentTxn.tag);
      flowState = FlowState.COPYING;
      String recoverTag = UUID.randomUUID().toString();
      PickedVideoCopyTxnStore.Txn recoverToken = PickedVideoCopyTxnStore.copyTxn(currentTxn);
      recoverToken.state = "copying";
      recoverToken.tag = recoverTag;
      recoverToken.copiedPath = null;
      if (!PickedVideoCopyTxnStore.touchTxn(
          txnStore, claimed.flowKey, claimed.sourceId, claimed.targetId, claimed.revision, recoverToken)) {
        LOG.e(TAG, "checkpoint recovered video copy attempt failed");
        abortPick();
        return true;
      }
      currentTxn = recoverToken;
      startCopy(pendingUri);
      return true;
    }
    importedFile = imported;
    releasePendingUriGrant();
    // Any stored state other than "editing" counts as COPYING, which always relaunches the editor.
    // Example: stored "editing" but saved KEY_FLOW "COPYING" still relaunches it.
    flowState = "editing".equals(currentTxn.state) ? FlowState.EDITING : FlowState.COPYING;
    // 已在编辑且保存状态也为编辑时不重复启动编辑页
    if (flowState != FlowState.EDITING || !FlowState.EDITING.name().equals(
        savedInstanceState.getString(KEY_FLOW))) {
      launchEditor(importedFile);
    }
    return true;
  }

  public final void restoreFromBundle(Bundle savedInstanceState) {
    // An unknown saved name falls back to PICKING, in which case the picker started by the earlier
    // instance still returns its result to onActivityResult.
    String flowName = savedInstanceState.getString(KEY_FLOW, FlowState.PICKING.name());
    try {
      flowState = FlowState.valueOf(flowName);
    } catch (Exception ignored) {
      flowState = FlowState.PICKING;
    }
    String pending = savedInstanceState.getString(KEY_PENDING_URI);
    if (!TextUtils.isEmpty(pending)) pendingUri = Uri.parse(pending);
    pendingUriPermission = savedInstanceState.getBoolean(KEY_PENDING_URI_PERMISSION, false);
    String owner = savedInstanceState.getString(KEY_GRANT_OWNER_TOKEN);
    if (!TextUtils.isEmpty(owner)) grantOwnerToken = owner;
    String imported = savedInstanceState.getString(KEY_IMPORTED_PATH);
    if (!TextUtils.isEmpty(imported)) importedFile = new File(imported);

    if (flowState == FlowState.PICKING) return;
    // EDITING needs nothing here and waits for the editor's result; COPYING edits an existing
    // copy, otherwise copies again with no transaction, or aborts when no URI survived.
    if (flowState == FlowState.COPYING) {
      if (importedFile != null && importedFile.isFile()) {
        releasePendingUriGrant();
        launchEditor(importedFile);
      } else if (pendingUri != null) {
        startCopy(pendingUri);
      } else {
        abortPick();
      }
    }
  }
}
