/*
 * Fills and clears the five view fields of a PresetsDialogFragment for ButterKnife.bind. The
 * constructor looks each view up by id in the inflated layout and assigns it with its expected
 * type. unbind sets them all back to null and drops its target, so a second unbind throws
 * IllegalStateException.
 */
package pl.weldevo.bestequalizer;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PresetsDialogFragment_ViewBinding implements Unbinder {
  private PresetsDialogFragment target;

  public PresetsDialogFragment_ViewBinding(PresetsDialogFragment target, View source) {
    this.target = target;

    target.popUpTitleTextView = Utils.findRequiredViewAsType(source, R.id.popUpTitleTextView, "field 'popUpTitleTextView'", AppCompatTextView.class);
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.buttonCancel, "field 'buttonCancel'", ImageView.class);
    target.buttonOk = Utils.findRequiredViewAsType(source, R.id.buttonOk, "field 'buttonOk'", ImageView.class);
    target.buttonDelete = Utils.findRequiredViewAsType(source, R.id.buttonDelete, "field 'buttonDelete'", ImageView.class);
    target.popUpEditText = Utils.findRequiredViewAsType(source, R.id.popUpEditText, "field 'popUpEditText'", AppCompatEditText.class);
  }

  @Override
  public void unbind() {
    PresetsDialogFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target before the fields marks this binding as used, so the null check above
    // rejects any repeat call.
    this.target = null;

    target.popUpTitleTextView = null;
    target.buttonCancel = null;
    target.buttonOk = null;
    target.buttonDelete = null;
    target.popUpEditText = null;
  }
}
