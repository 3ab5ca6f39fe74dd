/*
 * Home screen of the collage app. It loads an interstitial and a banner ad, then wires each home
 * button, mostly through AdGate, to open a gallery fragment, show the image-source menu, list
 * saved collages or open the store. A gallery pick (request 102) or a camera shot (request 54)
 * comes back in onActivityResult, and startSquareArtActivity then opens the editor chosen by the
 * static useFrameActivity flag. On Android M and later, storage permission is checked before each
 * of these actions, which stop after requesting it. Back presses close the select menu, then a
 * visible gallery fragment, then need a second press within two seconds to exit.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.image.ImageDecoder;
import com.bramerel.collage.musically.grid.collage.CollageFactory;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.common.AdGate;
import com.bramerel.collage.musically.grid.common.ImagePicker;
import com.bramerel.collage.musically.grid.common.SelectMenu;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment2;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.bramerel.collage.musically.grid.sticker.StickerUtils;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.io.File;

public class MainCollageActivity extends AppCompatActivity
{

    /**
     * Static, so it outlives the activity instance. The templates button sets it false and the
     * sticker frame view sets it true, and startSquareArtActivity reads it once an image is ready,
     * so the last of these buttons pressed decides which editor opens.
     */
    private static boolean useFrameActivity;
    private AdView adView;

    /**
     * Given to the ImagePicker in initImagePicker; after the picker has resolved a gallery result
     * into selectedImagePath, it continues into loadSelectedImage.
     */
    class ImageReadyListener
            implements ImagePicker.ImagePickerListener
    {

        public void onImagePicked()
        {
            loadSelectedImage();
        }
    }

    /**
     * Posted with a 2000 ms delay by onBackPressed to close the double-press exit window.
     */
    class ExitFlagReset
            implements Runnable
    {

        public void run()
        {
            backPressed = false;
        }
    }


    /**
     * Created anew on each first back press to hold the pending reset.
     */
    private Handler exitHandler;
    private final Runnable exitFlagReset = new ExitFlagReset();
    private InterstitialAd interstitialAd;
    private GalleryFragment2 galleryFragment;
    public ImagePicker imagePicker;
    /**
     * True between a first back press and either the second press or the delayed reset.
     */
    boolean backPressed = false;
    /**
     * Resolved lazily in onBackPressed; the fallback lookup in handleSelection is not stored here.
     */
    View selectImageContainer;
    SelectMenu selectMenu;

    private void loadSelectedImage()
    {
        // Decodes only the size of the picked file, bounded by 1500 dp converted to pixels, then
        // opens the editor.
        Point point = ImageDecoder.decodeSize(new File(imagePicker.selectedImagePath), CollageUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 1500F));
        if(point != null && point.x == -1)
        {
            startSquareArtActivity();
        } else
        {
            startSquareArtActivity();
        }
    }

    /**
     * Fixed capture target pic.jpg in the external storage root. captureImage passes it as
     * EXTRA_OUTPUT and onActivityResult reads the same path back, so both depend on this one
     * location.
     */
    private Uri createCaptureUri()
    {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
    }

    /**
     * Builds the SelectMenu lazily, then either forwards a click inside it or shows it. A null
     * menu view falls back to select_image_container for this call only. Any action other than
     * ACTION_CLICK or ACTION_SHOW does nothing.
     */
    void handleSelection(View menu, View clickedView, int clickedId, int action)
    {
        if(menu == null)
        {
            menu = findViewById(R.id.select_image_container);
        }
        if(selectMenu == null)
        {
            initSelectMenu();
        }
        if(selectMenu != null)
        {
            if(action == SelectMenu.ACTION_CLICK)
            {
                selectMenu.onMenuClick(menu, clickedView, clickedId);
            }
            if(action == SelectMenu.ACTION_SHOW)
            {
                selectMenu.show(menu);
            }
        }
    }

    public void showCollageFragment(boolean collageMode, boolean singleMode)
    {
        // The two flags map to a permission request code: collage only gives 114, single only 115,
        // both 116, neither 112. The My Collages button passes (true, false), giving 114.
        byte requestCode;
        if(collageMode && !singleMode)
        {
            requestCode = 114;
        } else
        if(!collageMode && singleMode)
        {
            requestCode = 115;
        } else
        if(collageMode && singleMode)
        {
            requestCode = 116;
        } else
        {
            requestCode = 112;
        }
        // Without permission, hasStoragePermission has already shown the rationale or sent the
        // request, and no fragment is added on this call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission(requestCode))
        {
            // The container is raised above the home buttons before the fragment is added, so the
            // fragment draws on top.
            findViewById(getFragmentContainerId()).bringToFront();
            CollageFactory.addGalleryFragment(this, getFragmentContainerId(), interstitialAd, true);
            return;
        }
    }

    public void showGalleryFragment(boolean collageMode, boolean singleMode, boolean shapeMode)
    {
        // Same code mapping as showCollageFragment; shapeMode plays no part. The shapes button
        // passes (true, false, true), which gives 114.
        byte requestCode;
        if(collageMode && !singleMode)
        {
            requestCode = 114;
        } else
        if(!collageMode && singleMode)
        {
            requestCode = 115;
        } else
        if(collageMode && singleMode)
        {
            requestCode = 116;
        } else
        {
            requestCode = 112;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission(requestCode))
        {
            findViewById(getFragmentContainerId()).bringToFront();
            galleryFragment = CollageFactory.addGalleryFragment2(this, getFragmentContainerId(), interstitialAd, true);
            // The returned fragment gets all three modes. Multi-selection is capped at
            // GalleryFragment2.MAX_SELECTION unless singleMode is set.
            galleryFragment.setCollageMode(collageMode);
            galleryFragment.setSingleMode(singleMode);
            galleryFragment.setShapeMode(shapeMode);
            if(!singleMode)
            {
                galleryFragment.setMaxSelection(GalleryFragment2.MAX_SELECTION);
            }
            return;
        }
    }

    /**
     * Returns true only when permission is already granted; otherwise it either shows the
     * rationale or fires the system request with requestCode, and returns false so the
     * caller aborts this attempt.
     */
    public boolean hasStoragePermission(int requestCode)
    {
        boolean granted = true;

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionRationale(requestCode);
                granted = false;
            } else
            {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Not cancelable, so the dialog only closes through Ok, which sends the same system request
     * with the caller's code.
     */
    public void showPermissionRationale(final int requestCode)
    {
        (new AlertDialog.Builder(this)).setCancelable(false).setTitle(R.string.permission_education_title).setMessage(R.string.permission_education_message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                ActivityCompat.requestPermissions(MainCollageActivity.this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
            }
        }).show();
    }

    /**
     * requestCode must match what onActivityResult checks; 102 is the gallery code used by
     * myClickHandler.
     */
    public void pickImageFromGallery(int requestCode)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission(requestCode))
        {
            return;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try
        {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        }
        catch(ActivityNotFoundException e)
        {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the camera app to write the full image to createCaptureUri, so the result intent itself
     * is not needed later. Any exception while starting, not only a missing camera app, shows the
     * no-camera toast.
     */
    public void captureImage(int requestCode)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission(requestCode))
        {
            return;
        }
        try
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureUri());
            startActivityForResult(intent, requestCode);
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches the editor for imagePicker.selectedImagePath, so the picker must already hold a
     * path. MAX_SIZE carries 1500 dp in pixels, the same bound used when measuring the file.
     */
    protected void startSquareArtActivity()
    {
        int maxSize = CollageUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 1500F);
        Intent intent;
        if(useFrameActivity)
        {
            // Frame mode opens the class from StickerUtils.getStickerClass, falling back to
            // SquareArtActivity when that is null.
            Class editorClass = StickerUtils.getStickerClass();
            if(editorClass == null)
            {
                editorClass = SquareArtActivity.class;
            }
            intent = new Intent(getApplicationContext(), editorClass);
        } else
        {
            intent = new Intent(getApplicationContext(), SquareArtActivity.class);
        }
        intent.putExtra("selectedImagePath", imagePicker.selectedImagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        // CollageUtils.onEditorLaunch runs just before the editor starts with request code 45.
        CollageUtils.onEditorLaunch(this);
        startActivityForResult(intent, 45);
    }

    /**
     * Tries the Play Store app URI first. If no activity handles it, the web page for the same
     * package is opened, and if that fails too, only a toast is shown.
     */
    void openStore()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((new StringBuilder()).append("market://details?id=").append(getPackageName()).toString())));
        }
        catch(ActivityNotFoundException e)
        {
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(getPackageName()).toString())));
            }
            catch(Exception ex)
            {
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called from onCreate, and again from onActivityResult when the field is null; each call
     * replaces the previous picker and its selected path.
     */
    public void initImagePicker()
    {
        imagePicker = new ImagePicker(this);
        imagePicker.setListener(new ImageReadyListener());
    }

    void initSelectMenu()
    {
        selectMenu = new SelectMenu(this);
    }

    /**
     * Each source button first forwards the click to the select menu, then starts its source with
     * the code that onActivityResult matches: 102 for the gallery, 54 for the camera. A tap on the
     * container only goes to the menu; other ids are ignored.
     */
    public void myClickHandler(View view)
    {
        int id = view.getId();
        if(id == R.id.select_dialog_button_gallery)
        {
            handleSelection(selectImageContainer, view, id, SelectMenu.ACTION_CLICK);
            pickImageFromGallery(102);
        } else
        if(id == R.id.select_dialog_button_camera)
        {
            handleSelection(selectImageContainer, view, id, SelectMenu.ACTION_CLICK);
            captureImage(54);
        } else
        if(id == R.id.select_image_container)
        {
            handleSelection(selectImageContainer, view, id, SelectMenu.ACTION_CLICK);
            return;
        }
    }

    /**
     * With false, onBackPressed finishes on the first unhandled press instead of asking for a
     * second.
     */
    public boolean shouldConfirmExit()
    {
        return true;
    }

    /**
     * The container that both gallery fragments are added to and raised in front of.
     */
    protected int getFragmentContainerId()
    {
        return R.id.montagens_gallery_fragment_container;
    }

    /**
     * The picker may be null if the activity was recreated while the gallery or camera was open,
     * so it is rebuilt before use.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if(imagePicker == null)
        {
            initImagePicker();
        }
        // Gallery results go to the picker, which calls back through ImageReadyListener; a
        // cancelled pick does nothing.
        if(requestCode == 102)
        {
            if(resultCode == RESULT_OK)
            {
                imagePicker.onGalleryResult(intent);
            }
        } else
        if(requestCode == 54 && resultCode == RESULT_OK)
        {
            // Camera results carry no path, so it is taken from the fixed capture Uri. The editor
            // opens only when decodeSize returns a size for that file; otherwise the home screen
            // stays as it is.
            imagePicker.selectedImagePath = createCaptureUri().getPath();
            if(imagePicker.selectedImagePath != null && ImageDecoder.decodeSize(new File(imagePicker.selectedImagePath), CollageUtils.applyDimension(this, TypedValue.COMPLEX_UNIT_DIP, 1500F)) != null)
            {
                startSquareArtActivity();
                return;
            }
        }
    }

    public void onBackPressed()
    {
        if(selectImageContainer == null)
        {
            selectImageContainer = findViewById(R.id.select_image_container);
        }
        if(selectMenu == null)
        {
            initSelectMenu();
        }
        // When hideIfShown returns true, the press ends there.
        if(!selectMenu.hideIfShown(selectImageContainer))
        {
            GalleryFragment2 photoPicker = CollageFactory.findGalleryFragment2(this);
            if(photoPicker != null && photoPicker.isVisible())
            {
                photoPicker.handleBack();
            } else
            {
                GalleryFragment savedCollages = CollageFactory.findGalleryFragment(this);
                if(savedCollages != null && savedCollages.isVisible())
                {
                    savedCollages.handleBack();
                } else
                {
                    if(!shouldConfirmExit())
                    {
                        finish();
                        return;
                    }
                    // Example: the first press sets backPressed and shows the toast. A second
                    // press within 2000 ms finishes, and a press after the reset has run starts
                    // the window again.
                    if(backPressed)
                    {
                        finish();
                        return;
                    }
                    backPressed = true;
                    Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
                    exitHandler = new Handler();
                    exitHandler.postDelayed(exitFlagReset, 2000L);
                    return;
                }
            }
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The layout must be set before any findViewById below. The single interstitial loaded
        // here is shared by every AdGate call and both gallery fragments.
        setContentView(R.layout.fragment_main);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
        interstitialAd.loadAd((new AdRequest.Builder()).build());
        adView = findViewById(R.id.adv_home);
        adView.loadAd((new AdRequest.Builder()).build());
        CollageUtils.styleTitle(this, findViewById(R.id.txt_fragment_main_title));
        // btn_grids and btn_create both open the gallery with all modes off; btn_store and
        // btn_mycollages further down skip the ad gate.
        findViewById(R.id.btn_grids).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                AdGate.runAfterAd(new AdGate.AdAction() {
                            public void onContinue()
                            {
                                showGalleryFragment(false, false, false);
                            }
                        }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutButton");
            }
        });

        findViewById(R.id.btn_templates).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View clickedView)
            {
                AdGate.runAfterAd(new AdGate.AdAction() {
                            public void onContinue()
                            {
                                handleSelection(selectImageContainer, clickedView, clickedView.getId(), SelectMenu.ACTION_SHOW);
                            }
                        }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_SquareButton");
                // Set as soon as the button is clicked, whether AdGate continues at once or later;
                // startSquareArtActivity reads it only after an image has been picked.
                useFrameActivity = false;
            }
        });
        findViewById(R.id.btn_shapes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                AdGate.runAfterAd(new AdGate.AdAction() {
                            public void onContinue()
                            {
                                showGalleryFragment(true, false, true);
                            }
                        }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_ShapeButton");
            }
        });
        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                openStore();
            }
        });
        findViewById(R.id.btn_mycollages).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                showCollageFragment(true, false);
            }
        });
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                AdGate.runAfterAd(new AdGate.AdAction() {
                            public void onContinue()
                            {
                                showGalleryFragment(false, false, false);
                            }
                        }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutCircleButton");
            }
        });
        // The frame button exists only when StickerUtils supplies a view; it shows the same select
        // menu but selects the frame editor.
        View view = StickerUtils.getDefaultView(this);
        if(view != null)
        {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View clickedView)
                {
                    AdGate.runAfterAd(new AdGate.AdAction() {
                                public void onContinue()
                                {
                                    handleSelection(selectImageContainer, clickedView, clickedView.getId(), SelectMenu.ACTION_SHOW);
                                }
                            }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_FrameButton");
                    useFrameActivity = true;
                }
            });
        }
        // The picker must exist before any gallery result can arrive.
        initImagePicker();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        if(adView != null)
        {
            adView.removeAllViews();
            adView.destroy();
        }
    }


}
