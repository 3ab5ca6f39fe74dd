/*
 * Full-screen effect step that hosts an EffectEditorFragment as a child, shows the working bitmap,
 * and turns the editor's callbacks into header and title changes. updatePreview brings in a bitmap
 * and optional parameters, and EditorBitmapListener stores each filtered result the editor reports
 * in filteredBitmap. The editing flag separates two levels: while a single tool is open, apply and
 * cancel commit or drop that edit; otherwise they close the editor and report to the
 * EffectCallback. setApplyCallback must be called before apply or cancel is handled.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.lang.reflect.Field;

public class FilterFragment extends Fragment {

    ImageView imageView;
    /**
     * filteredBitmap stays null until the editor delivers a result after the last updatePreview;
     * myClickHandler uses that null to choose onCancel over onApply.
     */
    Bitmap filteredBitmap, bitmap;
    View headerView;
    EffectEditorFragment editor;
    Context context;
    Activity activity;

    public interface EffectCallback {
        void onCancel();

        void onApply(Bitmap bitmap, EffectParams params);
    }

    EffectCallback applyCallback;
    /**
     * True from a tool selection in the editor until that edit is applied, cancelled or backed out
     * of.
     */
    private boolean editing;
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_effect, container,
                false);

        imageView = view.findViewById(R.id.imageView1);
        headerView = view.findViewById(R.id.full_fragment_apply_filter_header);
        titleText = view.findViewById(R.id.txt_fragment_effect_title);
        showEditor(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields hold the host activity.
        context = getActivity();
        this.activity = getActivity();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * May run before the view exists; then only the bitmap is kept, and onActivityCreated shows
     * it. With the same effect index on both sides, only the source bitmap is swapped and the
     * editor keeps its state. Otherwise, or when either side has no parameters, the editor
     * restarts with setBitmap. Example: editor on effect 3 and params for 3 call
     * replaceSourceBitmap; params for 4 call setBitmap.
     */
    public void updatePreview(Bitmap bitmap, EffectParams effectParams) {
        this.bitmap = bitmap;
        // An earlier filtered result belongs to the old bitmap, so it is dropped.
        filteredBitmap = null;


        if (imageView != null)
            imageView.setImageBitmap(bitmap);

        if (editor != null) {
            if (effectParams == null ||
                    editor.effectParams == null ||
                    effectParams.getEffectIndex() != editor.effectParams.effectIndex) {
                editor.setBitmap(this.bitmap);
            } else {
                editor.replaceSourceBitmap(bitmap);
            }

            if (effectParams != null)
                editor.applyParams(effectParams);
        }

    }

    public void setApplyCallback(EffectCallback callback) {
        this.applyCallback = callback;
    }

    /**
     * Works only while the editor field is null. The tag lookup reuses an editor the child manager
     * already holds instead of adding a second one, and this fragment's arguments are passed on to
     * a new editor.
     */
    void showEditor(boolean enabled) {
        if (editor == null) {
            editor = (EffectEditorFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");

            if (editor == null) {
                editor = new EffectEditorFragment();
                editor.setShowNavigation(false);
                editor.setEnabled(enabled);
                editor.setArguments(getArguments());


                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, editor, "MY_FRAGMENT")
                        .commit();
            } else {
                editor.setEnabled(enabled);
            }

            // The show is committed in both cases, so a found editor that was hidden becomes
            // visible.
            getChildFragmentManager().beginTransaction()
                    .show(editor)
                    .commit();

            // Listeners are attached for both a new and a found editor, so it reports to this
            // instance.
            editor.setIndexSelectListener(new IndexSelectListener() {

                @Override
                public void onIndexSelected(int index) {
                    // Selecting a tool switches the title to that tool's label and makes apply and
                    // cancel act on that single edit.
                    editing = true;
                    titleText.setText(editor.getButtonText(index));
                }
            });
            editor.setBitmapListener(new EditorBitmapListener());
            editor.setVisibilityListener(new HeaderVisibilityListener());
        }
    }

    public interface IndexSelectListener {
        void onIndexSelected(int index);
    }

    /**
     * The header is restored, and the edit ended, only when the editor actually consumed the back
     * press.
     */
    public boolean handleBack() {
        boolean consumed = false;
        if (editor != null) {
            if (editor.isVisible()) {
                consumed = editor.handleBackPressed();
            }
        }
        if (consumed) {
            headerView.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.fragment_effect_title));
            editing = false;
        }
        return consumed;
    }

    class HeaderVisibilityListener implements VisibilityListener {

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the header's space in the layout, so the content below does not
                // shift.
                headerView.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear the library's internal field "mChildFragmentManager" once the view is destroyed
        try {
            // The field is looked up on the library's Fragment class; if it is absent or
            // inaccessible, the teardown fails with a RuntimeException.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the bitmap stored by an updatePreview that ran before the view existed.
        imageView.setImageBitmap(bitmap);
    }

    class EditorBitmapListener implements EffectEditorFragment.BitmapListener {

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            filteredBitmap = bitmap;

        }

    }

    public void myClickHandler(View v) {
        if (v.getId() == R.id.button_apply_filter) {
            // Apply while editing commits the tool's edit and stays on this screen. Otherwise the
            // editor closes and the callback gets onCancel when no filtered bitmap exists, or
            // onApply with the filtered bitmap. The parameters passed are a new EffectParams built
            // from the editor's, not the editor's own instance.
            if (editing) {
                titleText.setText(getString(R.string.fragment_effect_title));
                editor.applyEdit();

                editing = false;
            } else {
                if (filteredBitmap == null) {

                    editor.close();
                    applyCallback.onCancel();
                } else {

                    EffectParams effectParams = new EffectParams(
                            editor.effectParams);


                    editor.close();
                    applyCallback.onApply(filteredBitmap, effectParams);
                }
            }

        } else if (v.getId() == R.id.button_lib_cancel) {
            // Cancel mirrors apply: while editing it drops only the current tool's edit; otherwise
            // it closes the editor and reports onCancel.
            if (editing) {
                titleText.setText(getString(R.string.fragment_effect_title));
                editor.cancelEdit();
                editing = false;
            } else {
                editor.close();
                applyCallback.onCancel();
            }

        } else {
            // Every other id is forwarded to the editor. For the tilt, auto-parameter and reset
            // buttons, the header is made visible first.
            if (headerView == null) {
                headerView = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }
            int id = v.getId();
            if (id == R.id.tilt_ok || id == R.id.tilt_cancel || id == R.id.button_auto_set_parameters || id == R.id.button_filter_reset) {
                headerView.setVisibility(View.VISIBLE);
            }

            editor.myClickHandler(id);
        }
    }
}
