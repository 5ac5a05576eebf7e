/*
 * Shows a full-screen pop-up with a title, a name field, OK and cancel buttons and an optional
 * delete button, and reports the user's choice to a PresetDialogListener. The caller passes the
 * listener to newInstance and sets the title, deletable flag and validator before showing the
 * dialog, because onCreateView reads them once. ButterKnife fills the view fields in onCreateView
 * and clears them in onDestroyView. Each button calls the listener and then dismisses; OK does so
 * only when the name passes the validator, and otherwise shows the validator's message as a toast.
 */
package pl.weldevo.bestequalizer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import pl.weldevo.bestequalizer.data.WidgetHelper;

public class PresetsDialogFragment extends AppCompatDialogFragment {

    @BindView(R.id.popUpTitleTextView)
    AppCompatTextView popUpTitleTextView;

    @BindView(R.id.buttonCancel)
    ImageView buttonCancel;

    @BindView(R.id.buttonOk)
    ImageView buttonOk;

    @BindView(R.id.buttonDelete)
    ImageView buttonDelete;

    @BindView(R.id.popUpEditText)
    AppCompatEditText popUpEditText;

    Unbinder unbinder;

    private String title;

    private boolean deletable;

    private PresetNameValidator nameValidator;

    private PresetDialogListener listener;

    public PresetsDialogFragment() {
    }

    /**
     * The listener lives only in a field, so the fragment is retained: a rotation keeps this
     * instance, with its listener, instead of re-creating it through the empty constructor.
     */
    public static PresetsDialogFragment newInstance(PresetDialogListener listener) {
        PresetsDialogFragment fragment = new PresetsDialogFragment();
        fragment.listener = listener;
        fragment.setRetainInstance(true);
        return fragment;
    }

    private boolean isNameValid(String name) {
        // Without a validator, every name is accepted, including an empty one.
        return nameValidator == null || nameValidator.isValid(name);
    }

    private void onDeleteClicked(View view) {
        listener.onDelete();
        dismiss();
    }

    private void onCancelClicked(View view) {
        listener.onCancel();
        dismiss();
    }

    private void onOkClicked(View view) {
        String name = popUpEditText.getText().toString();
        if (isNameValid(name)) {
            listener.onSave(name);
            listener.onSave(popUpEditText.getText().toString());
            dismiss();
        } else {
            // This branch is reached only when a validator rejected the name, so nameValidator is
            // set here.
            WidgetHelper.showToast(getActivity(), nameValidator.getErrorMessage(name));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before the dialog gets content, so it is called right after
            // the dialog is built.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The dialog fills the screen, and the transparent window background lets the layout
            // draw its own frame.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setNameValidator(PresetNameValidator nameValidator) {
        this.nameValidator = nameValidator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pop_up_fragment, container, false);
        // Must run before the fields below are used; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        popUpTitleTextView.setText(title);
        if (deletable) {
            buttonDelete.setOnClickListener(this::onDeleteClicked);
        } else {
            buttonDelete.setVisibility(View.GONE);
        }
        buttonCancel.setOnClickListener(this::onCancelClicked);
        buttonOk.setOnClickListener(this::onOkClicked);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the binding throws if it is unbound a second time.
        unbinder.unbind();
    }

    /**
     * Each callback fires from its button just before the dialog dismisses itself.
     */
    public interface PresetDialogListener {

        void onDelete();

        void onCancel();

        void onSave(String name);
    }

    /**
     * Checked when OK is pressed; getErrorMessage is asked only for a name that isValid rejected.
     */
    public interface PresetNameValidator {

        boolean isValid(String input);

        /**
         * @param name - name for which validation failed
         */
        String getErrorMessage(String name);
    }
}
